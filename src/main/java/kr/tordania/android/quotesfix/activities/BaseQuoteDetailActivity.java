/*
 * Base for quote detail screens. It reads the quote passed in the launching intent, binds a
 * toolbar, a list and a bottom button, and keeps a full-screen zoom view hidden until showImage is
 * called. While the zoom view is visible, the back button closes it instead of leaving the screen.
 * Subclasses build their content in initContent.
 */
package kr.tordania.android.quotesfix.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;
import kr.tordania.android.quotesfix.views.QuoteAdapter;
import kr.tordania.android.quotesfix.views.zoom.ZoomableView;

public abstract class BaseQuoteDetailActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView titleView;
	private RecyclerView recyclerView;
	private TextView bottomButton;
	private QuotesVO quote;
	private ZoomableView zoomView;

	protected abstract void initContent(Bundle savedInstanceState);

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_quote_detail);
		// Read before initContent runs, so subclasses can call getQuote there. It is null if the
		// intent carries no "QUOTE_KEY" extra.
		quote = getIntent().getParcelableExtra("QUOTE_KEY");
		initViews();
		initContent(savedInstanceState);

	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.include_toolbar);
		titleView = (TextView) findViewById(R.id.include_toolbar_title);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		toolbar.inflateMenu(R.menu.blank_menu);
		recyclerView = (RecyclerView) findViewById(R.id.activity_quote_detail_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		bottomButton = (TextView) findViewById(R.id.activity_quote_detail_bottomButton);
		zoomView = (ZoomableView) findViewById(R.id.activity_quote_detail_zoomableView);
		// Hidden at start; only showImage makes it visible.
		zoomView.setVisibility(View.GONE);

	}

	public void setToolbarTitle(String title) {
		titleView.setText(title);
	}

	public void setAdapter(QuoteAdapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public QuotesVO getQuote() {
		return quote;
	}

	public void setBottomButton(String text, View.OnClickListener listener) {
		bottomButton.setVisibility(View.VISIBLE);
		bottomButton.setText(text);
		bottomButton.setOnClickListener(listener);
	}

	/**
	 * Requires a logged-in user session. Not named getUserId: the host's android-all has a hidden
	 * ContextWrapper.getUserId() returning int.
	 */
	public long getSignedInUserId() {
		return app.getUserSession().getUser().getId();
	}

	/**
	 * Requires a quote in the launching intent.
	 */
	public long getQuoteId() {
		return quote.getQuotesId();
	}

	/**
	 * The view is shown before its image URL is set.
	 */
	public void showImage(String imageUrl) {
		zoomView.show();
		zoomView.setImageURL(imageUrl);

	}

	public void resetZoom() {
		zoomView.hide();
	}

	/**
	 * Back first closes an open zoomed image; only a second press leaves the screen.
	 */
	@Override public void onBackPressed() {
		if (zoomView.getVisibility() == View.VISIBLE) {
			resetZoom();
		} else {
			super.onBackPressed();
		}
	}

}
