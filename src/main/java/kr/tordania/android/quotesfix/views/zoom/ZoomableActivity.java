/*
 * Full-screen host for a ZoomableView: onCreate reads the image URL from the launching intent's
 * "ZOOM_URL_KEY" extra, registers itself as the view's listener, fades the view in and then loads
 * the URL. Whenever the view hides itself (tap, upward swipe or a click on the fallback image),
 * the onZoomableHide callback closes the activity.
 */
package kr.tordania.android.quotesfix.views.zoom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.utils.Logger;

public class ZoomableActivity extends AppCompatActivity implements ZoomableView.ZoomableListener
{
    private ZoomableView zoomableView;
    private String imageUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomable);

        // A missing extra gives null here; Uri.parse throws NullPointerException for null, so
        // setImageURL falls back to its default image.
        imageUrl = getIntent().getStringExtra("ZOOM_URL_KEY");

        // id로 zoomview 불러오기
        zoomableView = (ZoomableView) findViewById(R.id.activity_zoomable_zoomableView);
        // 리스너 등록
        zoomableView.setOnZoomableListener(this);
        // 액티비티가 생성되자 마자 zoomableView show + url
        zoomableView.show();
        zoomableView.setImageURL(imageUrl);

    }

    @Override
    public void onZoomableShow()
    {
        Logger.error("ZoomableActivity", "showZoomable");
    }

    @Override
    public void onZoomableHide()
    {
        Logger.error("ZoomableActivity", "hideZoomable");
        // Finishing here ties the activity's lifetime to the view, so every hide path ends the
        // screen.
        finish();
    }
}
