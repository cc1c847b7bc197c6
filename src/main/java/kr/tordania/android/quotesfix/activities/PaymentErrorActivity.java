/*
 * Shows the payment screen after a failed charge or a failed authorization and lets the user retry
 * with a chosen card. The launch extras set the mode: an adjustment extra means an authorize
 * error, otherwise a charge error. buildPaymentItems turns the payment-failure record, passed in
 * or fetched, into one mixed list of header strings, card rows and an add-card row, plus a price
 * summary and service rows for charges. paymentAdapter renders that list by view type and lets one
 * card be checked. The bottom button sends either a charge or an estimate-sheet adjustment with
 * the checked card, then returns to MainActivity, and Otto bus events reload the cards or move to
 * another payment screen.
 */
package kr.tordania.android.quotesfix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.UploadDialog;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.objects.type.AddPaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.OverallPriceType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.PaymentType;
import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.AdjustmentVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.CardVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.EntryVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PaymentFailVO;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PaymentVO;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.views.QuoteAdapter;

public class PaymentErrorActivity extends BasePaymentActivity {
	
	/**
	 * Set from the launch extra or replaced by each reload; the card binder reads its invalid card
	 * id and the charge call reads its quote id.
	 */
	private PaymentFailVO paymentFail;
	// 0 = charge error, 1 = authorize error
	private int errorType;
	/**
	 * Non-null only in authorize mode, where it supplies the quote and estimate sheet ids for the
	 * adjustment call.
	 */
	private AdjustmentVO adjustment;
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		
		paymentFail = getIntent().getParcelableExtra("EXTRA_PAYMENTFAIL");
		adjustment = getIntent().getParcelableExtra("EXTRA_ADJUSTMENT");
		
		// The mode depends only on whether the adjustment extra is present; a payment-fail extra
		// alone selects charge mode.
		if(adjustment != null) {
			Logger.warning(screenName, "type = TYPE_AUTHORIZE_ERROR");
			errorType = 1;
		} else {
			Logger.warning(screenName, "type = TYPE_CHARGE_ERROR");
			errorType = 0;
		}
		
		setToolbarTitle("PAYMENT");
		setBottomButton(errorType == 0 ? "PAY NOW" : "ACCEPT", payButtonListener);
		setAdapter(paymentAdapter);
		
		// Only charge mode with a passed-in paymentFail skips the network; authorize mode always
		// fetches, replacing any passed-in value.
		if(errorType == 0) {
			if(paymentFail != null) {
				buildPaymentItems(paymentFail);
			} else {
				reloadPaymentMethods();
			}
		} else {
			reloadPaymentMethods();
		}
	}
	
	@Override
	protected void reloadPaymentMethods() {
		// Asks the server for the current failure record, sending 2013 in charge mode and 2014 in
		// authorize mode; on success the result becomes paymentFail before the list is rebuilt
		// from it.
		apiService.getPaymentFail(app.getUserSession().getUser().getId(),
				errorType == 0 ? 2013 : 2014
			).enqueue(new BaseCallback<QnfApi.PaymentFailResponse>() {
				@Override
				protected void onSuccess(QnfApi.PaymentFailResponse result) {
					paymentFail = new PaymentFailVO(result.paymentFail);
					buildPaymentItems(paymentFail);
				}
			});
	}
	
	/**
	 * Rebuilds the adapter list from scratch in display order. For example, one payment entry with
	 * cards A and B whose default is B gives: PAYMENT METHODS, A unchecked, B checked, ADD PAYMENT
	 * METHOD, the add row, then in charge mode CHOOSE TYPE OF SERVICE, the price summary and one
	 * row per entry.
	 */
	private void buildPaymentItems(PaymentFailVO paymentFailVO) {
		ArrayList<Object> items = new ArrayList<>();
		
		List<PaymentVO> paymentVOS = paymentFailVO.getPaymentVOList();
		if(paymentVOS.size() != 0) {
			PaymentType paymentItem;
			for(PaymentVO paymentVO : paymentVOS) {
				if(paymentVO.getCardVOList() != null) {
					List<CardVO> cardVOS = paymentVO.getCardVOList();
					for(CardVO cardVO : cardVOS) {
						// The header goes before the first card of each payment entry that has
						// cards, so several such entries give several headers.
						if(cardVOS.indexOf(cardVO) == 0) {
							items.add("PAYMENT METHODS");
						}
						
						paymentItem = new PaymentType();
						paymentItem.setType(paymentVO.getType());
						paymentItem.setCard_id(cardVO.getCard_id());
						paymentItem.setBrand(cardVO.getBrand());
						paymentItem.setLast4CardNumber(cardVO.getLast4());
						// Checked state is reset from the server default on every rebuild, so a
						// reload returns the check to the default card; card ids must be non-null
						// for this comparison.
						if(cardVO.getCard_id().equals(paymentVO.getDefault())) {
							paymentItem.setChecked(true);
						} else {
							paymentItem.setChecked(false);
						}
						
						items.add(paymentItem);
					}
				}
			}
		}
		
		// The add-card header and row are added even when there are no cards, so the list always
		// has at least these two items.
		items.add("ADD PAYMENT METHOD");
		items.add(new AddPaymentType());
		
		if(errorType == 0) {
			items.add("CHOOSE TYPE OF SERVICE");
			OverallPriceType priceType = new OverallPriceType();
			// The dollar sign is added here for the summary, whereas service rows get theirs at
			// bind time.
			priceType.setPrice("$" + paymentFailVO.getQuoteTotalPrice());
			priceType.setTitle(paymentFailVO.getQuoteShopName());
			items.add(priceType);
			
			List<EntryVO> entries = paymentFailVO.getEntryVOList();
			ServiceItemType serviceItem;
			for(EntryVO entry : entries) {
				serviceItem = new ServiceItemType();
				serviceItem.setName(entry.getService_type_string());
				serviceItem.setDescription(entry.getMain_desc());
				serviceItem.setPrice(entry.getPrice_str());
				
				items.add(serviceItem);
			}
		}
		
		paymentAdapter.setItems(items);
	}
	
	/**
	 * With no checked card, showAddPaymentMethodDialog() runs and nothing is sent. The charge path reads
	 * paymentFail's quote id. The authorize path reads the estimate sheet from the adjustment
	 * extra.
	 */
	private View.OnClickListener payButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns the checked PaymentType from the adapter, or null when none is checked.
			PaymentType selectedItem = getSelectedPaymentType(paymentAdapter);
			
			// card not select
			if(selectedItem == null) {
				showAddPaymentMethodDialog();
				Logger.error(screenName, "card not select");
			} else {
				Logger.error(screenName, "card ok");
				
				// Charge mode retries the failed quote; the dialog stays in its uploading state
				// until the call succeeds or fails.
				if(errorType == 0) {
					final UploadDialog dialog = new UploadDialog(PaymentErrorActivity.this);
					dialog.showUploading();
					
					apiService.chargePayment(app.getUserSession().getUser().getId(),
							selectedItem.getType(),
							selectedItem.getCard_id(),
							paymentFail.getQuoteId()
						).enqueue(new BaseCallback<QnfApi.PaymentChargeResponse>() {
							@Override
							protected void onSuccess(QnfApi.PaymentChargeResponse result) {
								dialog.showDone();
								
								// Holds the done state for 1000 ms before closing the dialog and
								// opening MainActivity; this path finishes only this activity.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog.close();
										Intent intent = new Intent(PaymentErrorActivity.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
								}, 1000);
							}
						}.setErrorListener(new BaseCallback.ErrorListener() {
							@Override
							public void onError(QnfApi.QnfError error) {
								dialog.close();
							}
						})
					);
				} else {
					final UploadDialog dialog = new UploadDialog(PaymentErrorActivity.this);
					dialog.showUploading();
					
					// Authorize mode sends the adjustment extra's quote and estimate sheet ids
					// with the fixed value 7 and the chosen card's type and id.
					apiService.adjustEstimateSheetWithPayment(app.getUserSession().getUser().getId(),
							adjustment.getEstimateSheetVO().getQuote_id(),
							adjustment.getEstimateSheetVO().getEstimate_sheet_id(),
							7,
							selectedItem.getType(),
							selectedItem.getCard_id()
						).enqueue(new BaseCallback<QnfApi.EstimateSheetResponse>() {
							@Override
							protected void onSuccess(QnfApi.EstimateSheetResponse result) {
								dialog.showDone();
								
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog.close();
										Intent intent = new Intent(PaymentErrorActivity.this, MainActivity.class);
										startActivity(intent);
										// finishAffinity finishes this activity and those below it
										// with the same affinity, unlike the plain finish() of the
										// charge path.
										finishAffinity();
									}
								}, 1000);
							}
						}.setErrorListener(new BaseCallback.ErrorListener() {
							@Override
							public void onError(QnfApi.QnfError error) {
								dialog.close();
							}
						})
					);
				}
			}
		}
	};
	
	
	/**
	 * Binds rows by view type: 0 header string, 1 service row, 5 price summary, 8 card row, 9
	 * add-card row.
	 */
	private QuoteAdapter paymentAdapter = new QuoteAdapter(this) {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			
			switch (getItemViewType(position)) {
				case 0:
					TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
					String title = (String) paymentAdapter.getItems().get(position);
					if(!TextUtils.isEmpty(title)) {
						titleViewHolder.titleText.setText(title);
					}
					// Only the PAYMENT METHODS header shows its error marker; other headers hide
					// it, since recycled holders keep their old visibility.
					if(!TextUtils.isEmpty(title) && title.equals("PAYMENT METHODS")) {
						((TitleViewHolder) holder).errorView.setVisibility(View.VISIBLE);
					} else {
						((TitleViewHolder) holder).errorView.setVisibility(View.GONE);
					}
					break;
				
				case 1:
					SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
					ServiceItemType serviceItem = (ServiceItemType) paymentAdapter.getItems().get(position);
					
					if(serviceItem != null) {
						selectViewHolder.leftIcon.setImageDrawable(ContextCompat.getDrawable(
								PaymentErrorActivity.this,
								R.drawable.ic_list_service));
						selectViewHolder.rightIcon.setVisibility(View.GONE);
						selectViewHolder.rightText.setVisibility(View.VISIBLE);
						selectViewHolder.rightText.setText("$" + serviceItem.getPrice());
						selectViewHolder.titleText.setText(serviceItem.getName());
						
						// A null or empty description hides the subtitle; any other value shows
						// it, resetting visibility for reused holders.
						if(serviceItem.getDescription() == null || serviceItem.getDescription().equals("")) {
							selectViewHolder.subtitleText.setVisibility(View.GONE);
						} else {
							selectViewHolder.subtitleText.setVisibility(View.VISIBLE);
							selectViewHolder.subtitleText.setText(serviceItem.getDescription());
						}
					}
					break;
				
				case 5:
					OverallPriceViewHolder overallPriceViewHolder = (OverallPriceViewHolder) holder;
					OverallPriceType overallPriceType = (OverallPriceType) paymentAdapter.getItems().get(position);
					
					overallPriceViewHolder.priceText.setText(overallPriceType.getPrice());
					overallPriceViewHolder.titleText.setVisibility(View.VISIBLE);
					overallPriceViewHolder.titleText.setText(overallPriceType.getTitle());
					break;
				
				case 8:
					final PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
					final PaymentType paymentType = (PaymentType) paymentAdapter.getItems().get(position);
					
					paymentViewHolder.leftIcon.setImageDrawable(AddCreditCardActivity.getCardIcon(PaymentErrorActivity.this, paymentType.getBrand()));
					paymentViewHolder.cardText.setText("*" + paymentType.getLast4CardNumber());
					paymentViewHolder.rightIcon.setVisibility(View.VISIBLE);
					paymentViewHolder.rightIcon.setSelected(((PaymentType) getItems().get(position)).isChecked());
					// Items are set only through buildPaymentItems, which runs after paymentFail
					// is assigned, so paymentFail is non-null here; the card matching its invalid
					// card id gets the error marker.
					if(paymentType.getCard_id().equals(paymentFail.getNotaVaildCreaditCardId())) {
						paymentViewHolder.errorView.setVisibility(View.VISIBLE);
					} else {
						paymentViewHolder.errorView.setVisibility(View.GONE);
					}
					
					paymentViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Single choice: the tapped position becomes checked and every other
							// card unchecked, e.g. tapping the card at position 2 clears the one
							// at 1; notifyDataSetChanged then rebinds all rows so the selection
							// icons update.
							for(int i = 0; i < getItems().size(); i++) {
								if(getItems().get(i) instanceof PaymentType) {
									if(i == position) {
										((PaymentType) getItems().get(i)).setChecked(true);
									} else {
										((PaymentType) getItems().get(i)).setChecked(false);
									}
								}
							}
							notifyDataSetChanged();
						}
					});
					paymentViewHolder.itemButton.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							confirmDeleteCard(paymentType);
							return false;
						}
					});
					break;
				
				case 9:
					final AddPaymentViewHolder addPaymentViewHolder = (AddPaymentViewHolder) holder;
					AddPaymentType addPaymentType = (AddPaymentType) paymentAdapter.getItems().get(position);
					
					// Opens the card form; this list changes only when reloadPaymentMethods
					// rebuilds it, as onCardRefresh does.
					addPaymentViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.error(screenName, "ADD_PAYMENT_TYPE");
							Intent intent = new Intent(PaymentErrorActivity.this, AddCreditCardActivity.class);
							startActivity(intent);
						}
					});
					break;
			}
		}
	};
	
	/**
	 * Any EmptyOption posted on the bus refetches the failure record and rebuilds the list.
	 */
	@Subscribe
	public void onCardRefresh(DialogModels.EmptyOption option) {
		Logger.error(screenName, "EventBus onCardRefresh");
		
		reloadPaymentMethods();
	}
	
	/**
	 * On a ConfirmOption event, fetches the charge-error record (2013). If one exists, it starts a
	 * new charge-mode instance of this screen with the record as extra, so that instance skips its
	 * own fetch, and the app's current activity finishes its affinity. On error only
	 * finishAffinity runs; a null record does nothing.
	 */
	@Subscribe
	public void onChargeError(DialogModels.ConfirmOption option) {
		apiService.getPaymentFail(app.getUserSession().getUser().getId(), 2013
			).enqueue(new BaseCallback<QnfApi.PaymentFailResponse>() {
				@Override
				protected void onSuccess(QnfApi.PaymentFailResponse result) {
					if(result.paymentFail != null) {
						PaymentFailVO paymentFail = new PaymentFailVO(result.paymentFail);
						Intent intent = new Intent(PaymentErrorActivity.this, PaymentErrorActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("EXTRA_PAYMENTFAIL", paymentFail);
						startActivity(intent);
						app.getCurrentActivity().finishAffinity();
					}
				}
			}.setErrorListener(new BaseCallback.ErrorListener() {
				@Override
				public void onError(QnfApi.QnfError error) {
					app.getCurrentActivity().finishAffinity();
				}
			})
		);
	}
	
	@Subscribe
	public void onAdjustment(DialogModels.CancelOption option) {
		// finishAffinity runs before the request is sent, then again after success or failure;
		// AdjustmentActivity starts only when the server returns an adjustment.
		app.getCurrentActivity().finishAffinity();
		apiService.getAdjustment(app.getUserSession().getUser().getId()
				).enqueue(new BaseCallback<QnfApi.AdjustmentResponse>() {
					@Override
					protected void onSuccess(QnfApi.AdjustmentResponse result) {
						if(result.adjustment != null) {
							AdjustmentVO adjustmentVO = new AdjustmentVO(result.adjustment);
							Intent intent = new Intent(PaymentErrorActivity.this,
									AdjustmentActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("EXTRA_ADJUSTMENT", adjustmentVO);
							startActivity(intent);
							app.getCurrentActivity().finishAffinity();
						}
					}
				}.setErrorListener(new BaseCallback.ErrorListener() {
					@Override
					public void onError(QnfApi.QnfError error) {
						app.getCurrentActivity().finishAffinity();
					}
				})
		);
	}
}
