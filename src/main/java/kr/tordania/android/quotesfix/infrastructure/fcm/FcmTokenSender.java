/*
 * Sends an FCM registration token to the app's server through the API service held by the
 * application object, logging the token before the request and the server's result field once it
 * succeeds.
 */
package kr.tordania.android.quotesfix.infrastructure.fcm;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.QnfApi;
import kr.tordania.android.quotesfix.infrastructure.BaseCallback;
import kr.tordania.android.quotesfix.utils.Logger;

//summary FCM token을 서버에 등록하는 유틸.
public class FcmTokenSender {
  public static void sendRegistrationToServer(final QNFApplication qnfApplication, String token) {
    Logger.error("FCMUtil", "sendRegistrationToServer = " + token);
    // The request is enqueued rather than run in place, so this method returns before the server
    // answers. Only onSuccess is overridden here.
    qnfApplication.getApiService().registerDeviceToken(token).enqueue(new BaseCallback<QnfApi.DeviceTokenResponse>() {
      @Override protected void onSuccess(QnfApi.DeviceTokenResponse fcmTokenResponse) {
        Logger.error("FCMUtil", "fcmTokenResponse = " + fcmTokenResponse.result);
      }
    });
  }
}
