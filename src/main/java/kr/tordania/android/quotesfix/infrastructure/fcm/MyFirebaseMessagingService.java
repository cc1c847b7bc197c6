package kr.tordania.android.quotesfix.infrastructure.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.infrastructure.QNFApplication;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Push;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PushVO;
import kr.tordania.android.quotesfix.utils.Logger;

//summary FCM push notification service. (메시지를 받았을 때 어떤식으로 수행할 것인지)
public class MyFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Messages with an empty data map are dropped. So is every message while no logged-in account
   * exists, and nothing is kept for later.
   */
  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    // 데이터가 있는 메시지만 처리한다.
    if(remoteMessage.getData().size() != 0) {
      Logger.error("MyFirebaseMsgService", "onMessageReceived remoteMessage.getData() = " + remoteMessage.getData());
      //만약 이 단말이 정상적으로 로그인을 성공한 상태이면, 푸시를 받는다.(Push알람을 받으려면 계정이 필요하다.)
      if ( ((QNFApplication)getApplication() ).getUserSession().getAccount() != null &&
          ((QNFApplication)getApplication() ).getUserSession().getAccount().isLoggedIn() ) {
        //summary gson으로 data를 Push 객체로 변환
        Push push = new Gson().fromJson(remoteMessage.getData().toString(), Push.class);
        Logger.error("MyFirebaseMsgService", "onMessageReceived push = " + push);
        sendNotification(push);//summary 메시지 성공적으로 받았을 때, 상태바에 보여줌
      }
    }
  }

  /**
   * Builds and posts the status-bar notification. Tapping it opens MainActivity with the push
   * attached as ARG_PUSH.
   */
  private void sendNotification(Push push) {
    Logger.error("MyFirebaseMsgService", "sendNotification");
    //summary 푸시를 타고날 main Activity
    Intent intent = new Intent(this, MainActivity.class);
    PushVO pushVO = new PushVO(push);
    Logger.error("MyFirebaseMsgService", "pushVO = " + pushVO);
    intent.putExtra("ARG_PUSH", pushVO);// 인텐트에 푸시 데이터를 싣는다.
    // 대상 액티비티 위에 쌓인 액티비티들을 정리한다.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The request code is the current time cut to int, so each notification gets its own
    // PendingIntent and keeps its own ARG_PUSH extra. FLAG_ONE_SHOT lets it fire once.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT);

    // 기본 알림음
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The title is fixed and the text comes from the push. Auto-cancel removes the notification
    // when it is tapped.
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_status_qnf)
            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.noti_color))
            .setContentTitle("Quote N Fix")
            .setContentText(pushVO.getPushMessage())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(pushVO.getPushMessage()))
            .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // A push with the same quote id replaces the earlier notification, so only the latest one per
    // quote stays shown. The id is narrowed to int.
    notificationManager.notify((int) pushVO.getQuoteId() /* ID of notification */,
        notificationBuilder.build());
    //quoteId별로 알림을 구별한다.
  }
}
