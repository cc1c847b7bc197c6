/*
 * Handles the 12-hour reminder broadcast. super runs first so that quoteId is filled before the
 * 12-hour notification is shown.
 */
package kr.tordania.android.quotesfix.utils.alarm;

import android.content.Context;
import android.content.Intent;

import kr.tordania.android.quotesfix.utils.Logger;

public class TwelveHoursAlarmBroadcastReceiver extends TimedAlarmReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Logger.error("TwelveHoursAlarmBroadcastReceiver", "TwelveHoursAlarmBroadcastReceiver");

        AlarmUtils.getInstance().showNotification(context, false, quoteId);
    }
}
