/*
 * Shared base for the app's screens. onCreate takes the application object, its event bus and its
 * API service into fields, registers with the bus until onDestroy, decides from screen width
 * whether the device is a tablet, and logs one analytics screen view. Location and storage
 * permission requests report back through PermissionCallback; onRequestPermissionsResult passes
 * each system result to whichever request objects exist. Subclasses that override onCreate or
 * onDestroy must call through so bus registration stays paired.
 */
package kr.tordania.android.quotesfix.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.dialogs.TintedAlertDialog;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.utils.AnalyticsHelper;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Simple class name of the concrete subclass, set in onCreate and used by subclasses as a log
	 * tag.
	 */
	protected String screenName;
	protected QNFApplication app;
	protected com.squareup.otto.Bus eventBus;
	protected QnfApi apiService;
	protected boolean isTablet;
	/**
	 * Kept as fields because onRequestPermissionsResult must forward results to the same objects
	 * that made the request; each stays null until its first request.
	 */
	private com.github.kayvannj.permission_utils.PermissionUtil.PermissionRequestObject storagePermissionRequest;
	private com.github.kayvannj.permission_utils.PermissionUtil.PermissionRequestObject locationPermissionRequest;

	/**
	 * Shared counter for the location result handler, which brings it back to 0 after every result
	 * so the next request starts counting from zero.
	 */
	private int grantedPermissionCount = 0;

	/**
	 * Callers receive exactly one of these calls per request, either straight away when the
	 * permission is already held or later from the dialog result.
	 */
	public interface PermissionCallback {
		void onGranted();
		void onDenied();
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = this.getClass().getSimpleName();
		// Casting here assumes the app runs under QNFApplication. Setting the current activity
		// happens on every create, so the most recently created screen is the one recorded.
		app = (QNFApplication) getApplication();
		app.setCurrentActivity(this);
		eventBus = app.getEventBus();
		apiService = app.getApiService();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// For example, 1080 px at density 2.625 gives about 411 dp and counts as a phone; 1600 px
		// at density 2.0 gives 800 dp and counts as a tablet.
		float widthDp = displayMetrics.widthPixels / displayMetrics.density;
		// a width of 600dp or more counts as a tablet
		isTablet = widthDp >= 600;
		// Paired with eventBus.unregister(this) in onDestroy. It runs before initialize and trackScreen.
		eventBus.register(this);
		initialize();
		trackScreen();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override public void finish() {
		super.finish();
	}

	/**
	 * Maps the concrete class to a fixed moment label by comparing simple class names, then sends
	 * both names to analytics. A class with no branch of its own is logged with "-".
	 */
	private void trackScreen() {
		String name = this.getClass().getSimpleName();
		String momentName;
		if (this.getClass().getSimpleName().equals(AccountActivity.class.getSimpleName())) {
			momentName = "설정 > account";
		} else if (this.getClass().getSimpleName().equals(AddVehicleActivity.class.getSimpleName())) {
			momentName = "자차 등록 페이지";
		} else if (this.getClass().getSimpleName().equals(ChangePasswordActivity.class.getSimpleName())) {
			momentName = "비밀번호 변경 페이지";
		} else if (this.getClass().getSimpleName().equals(ChooseServiceActivity.class.getSimpleName())) {
			momentName = "견적서 쓰기 마지막 단계 페이지";
		} else if (this.getClass().getSimpleName().equals(GetAQuoteActivity.class.getSimpleName())) {
			momentName = "견적서 쓰기 첫 단계 페이지";
		} else if (this.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
			momentName = "로긴, 회원가입 페이지";
		} else if (this.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
			momentName = "메인 페이지(자차정보 + 견적서리스트)";
		} else if (this.getClass().getSimpleName().equals(MyCarDetailActivity.class.getSimpleName())) {
			momentName = "자차 상세 페이지";
		} else if (this.getClass().getSimpleName().equals(MyLocationActivity.class.getSimpleName())) {
			momentName = "-";
		} else if (this.getClass().getSimpleName().equals(ReceivedActivity.class.getSimpleName())) {
			momentName = "업체들로 부터 견적서를 받은 페이지 status = 1";
		} else if (this.getClass().getSimpleName().equals(ReviewDetailActivity.class.getSimpleName())) {
			momentName = "리뷰 상세 페이지";
		} else if (this.getClass().getSimpleName().equals(SelectVehicleActivity.class.getSimpleName())) {
			momentName = "견적서 작성 자차 선택 페이지";
		} else if (this.getClass().getSimpleName().equals(ServiceHistoryActivity.class.getSimpleName())) {
			momentName = "자차 서비스 히스토리 페이지";
		} else if (this.getClass().getSimpleName().equals(UpComingAppointmentActivity.class.getSimpleName())) {
			momentName = "업체 선택이 완료된 페이지 status = 2";
		} else if (this.getClass().getSimpleName().equals(UpComingAppointmentDetailActivity.class.getSimpleName())) {
			momentName = "업체 선택이 완료된 상세 페이지 status = 2";
		} else if (this.getClass().getSimpleName().equals(YourAppointmentActivity.class.getSimpleName())) {
			momentName = "업체들로 부터 견적서를 받고 서비스 가능 시간을 선택하는 페이지 status = 1";
		} else if (this.getClass().getSimpleName().equals(YourRequestActivity.class.getSimpleName())) {
			momentName = "견적을 요청한 페이지 status = 0";
		} else if (this.getClass().getSimpleName().equals(YourReviewActivity.class.getSimpleName())) {
			momentName = "모든 서비스가 완료되고 리뷰를 기다리는 페이지 status = 3";
		} else if (this.getClass().getSimpleName().equals(ChangePhoneNumberActivity.class.getSimpleName())) {
			momentName = "등록 된 전화번호를 변경";
		} else if (this.getClass().getSimpleName().equals(PaymentMethodsActivity.class.getSimpleName())) {
			momentName = "견적서 결제 페이지";
		} else if (this.getClass().getSimpleName().equals(AddCreditCardActivity.class.getSimpleName())) {
			momentName = "카드 등록 페이지";
		} else if (this.getClass().getSimpleName().equals(SelectVehicleMakerActivity.class.getSimpleName())) {
			momentName = "메이커 선택 페이지";
		} else if (this.getClass().getSimpleName().equals(PaymentErrorActivity.class.getSimpleName())) {
			momentName = "페이먼트 에러시 강제로 보내는 페이지";
		} else if (this.getClass().getSimpleName().equals(AdjustmentActivity.class.getSimpleName())) {
			momentName = "견적 변경 페이지";
		} else if (this.getClass().getSimpleName().equals(WebActivity.class.getSimpleName())) {
			return;
		}else {
			momentName = "-";
		}

		// The name logged here is the same simple class name that is stored in screenName.
		AnalyticsHelper.getInstance(app).logScreenView(name, momentName);
	}

	private void initialize() {
	}

	/**
	 * Both fine and coarse location must be granted for onGranted. If either is missing, both are
	 * requested together under request code 1.
	 */
	public void requestLocationPermission(PermissionCallback callback) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
			// You can use the API that requires the permission.
			if (callback != null) {
				callback.onGranted();
			}
		} else {
			// You can directly ask for the permission.
			locationPermissionRequest = com.github.kayvannj.permission_utils.PermissionUtil.with(this)
					.request(Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION)
					.onResult(new com.github.kayvannj.permission_utils.Func2() {
						@Override protected void call(int requestCode, String[] permissions,
												   int[] results) {
							// Counts granted entries in the result arrays. If both are granted,
							// the count is 2, which equals the length of 2, so onGranted runs. If
							// only coarse is granted, the count is 1, so onDenied runs.
							for (int i = 0; i < permissions.length; i++) {
								if (results[i] == PackageManager.PERMISSION_GRANTED) {
									grantedPermissionCount++;
								}
							}

							if (grantedPermissionCount == permissions.length) {
								if (callback != null) {
									callback.onGranted();
								}
							} else {
								if (callback != null) {
									callback.onDenied();
								}
							}
							// Reset after answering, so a later request does not add onto this
							// result's count.
							grantedPermissionCount = 0;
						}
					})
					.ask(1); // request code
		}
	}

	/**
	 * Asks for external storage write access under request code 2 only when it is not yet held.
	 * The library's all-granted and any-denied hooks map straight onto the callback.
	 */
	public void requestStoragePermission(PermissionCallback callback) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			storagePermissionRequest = com.github.kayvannj.permission_utils.PermissionUtil.with(this)
					.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.onAllGranted(new com.github.kayvannj.permission_utils.Func() {
						@Override protected void call() {
							if (callback != null) {
								callback.onGranted();
							}
						}
					})
					.onAnyDenied(new com.github.kayvannj.permission_utils.Func() {
						@Override protected void call() {
							if (callback != null) {
								callback.onDenied();
							}
						}
					})
					.ask(2);
		} else {
			if (callback != null) {
				callback.onGranted();
			}
		}
	}

	/**
	 * Every result goes to both request objects whenever both exist; the different request codes,
	 * 1 and 2, are what tell the two requests apart.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (locationPermissionRequest != null) {
			locationPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		if (storagePermissionRequest != null) {
			storagePermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Builds a dialog with the given message and one "TRY AGAIN" button that only dismisses it; it
	 * does not repeat any action.
	 */
	public void showErrorDialog(String message) {
		// NON-NLS
		new TintedAlertDialog.Builder(this).setMessage(message)
				.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveText("TRY AGAIN")
				.setPositiveColor(ContextCompat.getColor(this, R.color.greenBlue)).build();
	}

}
