/*
 * Schedules reminder alarms that fire a fixed interval before an appointment time, and posts the
 * notification shown when they fire. Each schedule method builds a broadcast intent to its own
 * receiver class carrying the quote id, then setAlarm turns the appointment time into a trigger
 * time and registers it with AlarmManager. When the alarm fires, the receiver calls
 * showNotification, which builds a notification that opens MainActivity with a PushVO. Receivers
 * reach this code through the lazily created shared instance.
 */
package kr.tordania.android.quotesfix.utils.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;

import kr.tordania.android.quotesfix.R;
import kr.tordania.android.quotesfix.activities.MainActivity;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.PushVO;
import kr.tordania.android.quotesfix.utils.Logger;

public class AlarmUtils {
    private static AlarmUtils instance;
    public static AlarmUtils getInstance() {
        if(instance == null) {
            instance = new AlarmUtils();
        }
        return instance;
    }

    /**
     * 클라이언트 알림을 위한 Reminder 알람 등록 (예약일 12Hours 전)
     */
    public void scheduleTwelveHourAlarm(Context context, long quoteId, long scheduledAt) {
        Logger.error("AlarmUtils", "12 알람실행");

        Intent intent = new Intent(context, TwelveHoursAlarmBroadcastReceiver.class);
        intent.putExtra("EXTRA_KEY_ALARM", quoteId);
        // The request code is the quote id cast to int, so ids outside int range wrap. The
        // receiver class also differs between the two schedule methods, so each quote can hold a
        // 12-hour and a 3-hour alarm at the same time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) quoteId, intent, PendingIntent.FLAG_ONE_SHOT);
        setAlarm(context, pendingIntent, scheduledAt, 12 * 60 * 60 * 1000L);
    }

    /**
     * 클라이언트 알림을 위한 Reminder 알람 등록 (예약일 3Hours 전)
     */
    public void scheduleThreeHourAlarm(Context context, long quoteId, long scheduledAt) {
        Logger.error("AlarmUtils", "3 알람실행");

        Intent intent = new Intent(context, ThreeHoursAlarmBroadcastReceiver.class);
        intent.putExtra("EXTRA_KEY_ALARM", quoteId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) quoteId, intent, PendingIntent.FLAG_ONE_SHOT);
        setAlarm(context, pendingIntent, scheduledAt, 3 * 60 * 60 * 1000L);
    }
    
    private void setAlarm(Context context, PendingIntent pendingIntent, long scheduledAt, long intervalMillis) {
        // scheduledAt is compared with System.currentTimeMillis, so it must be wall-clock epoch
        // milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd. hh:mm:ss");
        long currMillis = System.currentTimeMillis();
        // Alarm time
        long timeGap = scheduledAt - intervalMillis;	// 알람 시간
        timeGap -= currMillis;	// 현재 시간과의 간격 계산
        // Adding and then subtracting currMillis cancels out, so the trigger is simply scheduledAt
        // minus intervalMillis. For example, 1,000,000,000 minus 43,200,000 for 12 hours gives
        // 956,800,000. A trigger time that has already passed makes AlarmManager deliver the alarm
        // at once.
        long triggerTime = currMillis + timeGap; // 알람 등록

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Use the most precise alarm API the platform offers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From KitKat on, plain set may be deferred. setExactAndAllowWhileIdle also fires
            // while the device is in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    public void showNotification(Context context, boolean is3Hours, long quoteId) {
        Logger.error("AlarmUtils", "sendNotification alarm");

        String pushMessage = "You have an appointment in 12hours.";
        if(is3Hours) {
            pushMessage = "You have an appointment in 3hours.";
        }

        Intent intent = new Intent(context, MainActivity.class);
        PushVO push = new PushVO(PushVO.PUSH_TYPE_ALARM, quoteId, pushMessage);
        intent.putExtra("ARG_PUSH", push);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code comes from the current time, so each notification gets a separate
        // content PendingIntent and is not merged with an earlier one's extras.
        PendingIntent pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notiBuilder;
        notiBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_status_qnf)
                .setColor(ContextCompat.getColor(context, R.color.noti_color))
                .setContentTitle("Quote N Fix")
                .setContentText(push.getPushMessage())
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pending);

        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is the quote id, so the second reminder for a quote replaces the
        // first in the tray.
        notiManager.notify((int) push.getQuoteId() /* ID of notification */, notiBuilder.build());
    }
}
