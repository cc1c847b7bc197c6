/*
 * Handles FCM token refresh. When Firebase calls onTokenRefresh, the service reads the current
 * token, logs it and forwards it to FcmTokenSender. The token is forwarded only while the
 * application's user session holds an account that reports itself logged in.
 */
package kr.tordania.android.quotesfix.infrastructure.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.utils.Logger;

//summary FCM 토큰 갱신 처리 서비스. (FirebaseInstanceIdService 클래스 extend)
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override public void onTokenRefresh() {
    //summary FCM 토큰을 받아옴.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Logger.error("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

    //summary FCM 등록 및 서버 토큰 send 시작.
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
    Logger.error("MyFirebaseIIDService", "onTokenRefresh sendRegistrationToServer = " + token);
    // The null check has to come first, or isLoggedIn would throw when the session has no account.
    // A token refreshed while logged out is not sent or kept here.
    if ( ((QNFApplication)getApplication() ).getUserSession().getAccount() != null &&
        ((QNFApplication)getApplication() ).getUserSession().getAccount().isLoggedIn() ) {
      FcmTokenSender.sendRegistrationToServer((QNFApplication) getApplication(), token);
    }
  }
}
