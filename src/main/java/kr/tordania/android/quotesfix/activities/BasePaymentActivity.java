/*
 * Base for payment screens: a toolbar with a back arrow, a vertical list filled by a QuoteAdapter,
 * and a bottom button that stays hidden until setBottomButton is called. Subclasses fill in the
 * content in initContent and refresh the list in reloadPaymentMethods. The shared dialogs cover a
 * missing payment method, failed appointments and payments, and card deletion. Card deletion calls
 * the API and, on success, reloads the payment methods.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PaymentType;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public abstract class BasePaymentActivity extends BaseActivity {
	protected Toolbar toolbar;
	protected TextView titleView;
	protected RecyclerView recyclerView;
	protected TextView bottomButton;

	// called after a card was deleted
	protected abstract void reloadPaymentMethods();

	/**
	 * Runs after the views are bound, so implementations can use toolbar, titleView, recyclerView
	 * and bottomButton.
	 */
	protected abstract void initContent(Bundle savedInstanceState);

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity.onCreate has already registered with the bus and logged the screen before
		// this layout is set, so its hooks cannot touch these views.
		setContentView(R.layout.activity_base_payment);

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
		recyclerView = (RecyclerView) findViewById(R.id.activity_base_payment_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		bottomButton = (TextView) findViewById(R.id.activity_base_payment_bottomButton);
	}

	public void setToolbarTitle(String title) {
		titleView.setText(title);
	}

	public void setAdapter(QuoteAdapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Shows the button and replaces any earlier text and listener.
	 */
	public void setBottomButton(String text, View.OnClickListener listener) {
		bottomButton.setVisibility(View.VISIBLE);
		bottomButton.setText(text);
		bottomButton.setOnClickListener(listener);
	}

	/**
	 * Returns the first PaymentType marked checked, in adapter order. Items of other types are
	 * skipped. Returns null for a null or empty adapter, or when nothing is checked.
	 */
	public PaymentType getSelectedPaymentType(QuoteAdapter adapter) {
		if (adapter == null || adapter.getItemCount() == 0) {
			return null;
		}

		for (Object item : adapter.getItems()) {
			if (item instanceof PaymentType) {
				PaymentType paymentType = (PaymentType) item;
				if (paymentType.isChecked()) {
					return paymentType;
				}
			}
		}
		return null;
	}

	public void showAddPaymentMethodDialog() {
		new TintedAlertDialog.Builder(this).setMessage("Add your payment method first.")
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveText("TRY AGAIN")
				.setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue)).build();
	}

	public void showAppointmentError() {
		// NON-NLS
		showErrorDialog("Can’t make an appointment. Please try again.");
	}

	/**
	 * Logs under screenName before showing the message as a titled dialog with an OK button.
	 */
	public void showPaymentError(String error) {
		Logger.error(screenName, "showPaymentErrorDialog");
		new TintedAlertDialog.Builder(this).setTitle("PAYMENT ERROR")
				.setMessage(error)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
				.setPositiveText("OK")
				.setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue)).build();
	}

	/**
	 * Asks for a YES or NO answer. YES sends a delete request for this card, using the signed-in
	 * user's id, so a logged-in session is required.
	 */
	public void confirmDeleteCard(final PaymentType paymentType) {
		// NON-NLS
		new TintedAlertDialog.Builder(this).setMessage("Do you really\nwant to delete this Card?")
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog belongs to this activity, not to the confirmation
						// dialog, so it outlives the confirmation dialog dismissed below.
						final UploadDialog uploadDialog = new UploadDialog(BasePaymentActivity.this);
						uploadDialog.showMessage("Waiting...");
						apiService.deleteCard(app.getUserSession().getUser().getId(),
								paymentType.getType(),
								paymentType.getCard_id())
								.enqueue(
										new BaseCallback<QnfApi.CardDeleteResponse>() {
											@Override
											protected void onSuccess(QnfApi.CardDeleteResponse response) {
												// On success it shows done, asks the subclass to
												// reload its list, and closes the progress dialog
												// after 1000 ms.
												uploadDialog.showDone();
												reloadPaymentMethods();
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														uploadDialog.close();
													}
												}, 1000);
											}
										}.setErrorListener(
												new BaseCallback.ErrorListener() {
													@Override
													public void onError(QnfApi.QnfError qnfError) {
														// On failure the progress dialog closes at once and
														// a retry message is shown. The list is not
														// reloaded.
														uploadDialog.close();
														new TintedAlertDialog.Builder(
																BasePaymentActivity.this)
																// NON-NLS
																.setMessage(
																		"Can't delete your credit card. Please try again.")
																.setPositiveListener(
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				dialog.dismiss();
																			}
																		})
																// NON-NLS
																.setPositiveText("TRY AGAIN")
																.setPositiveColor(
																		ContextCompat.getColor(
																				BasePaymentActivity.this,
																				R.color.greenBlue))
																.build();
													}
												}));
						// Runs right after the request is queued, without waiting for its result.
						dialog.dismiss();
					}
				})
				// NON-NLS
				.setPositiveText("YES")
				.setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue))
				.setNegativeListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				// NON-NLS
				.setNegativeText("NO")
				.setNegativeColor(ContextCompat.getColor(this, R.color.greenBlue))
				.build();
	}
}
