/*
 * Common base for the reminder receivers; it copies the quote id extra into quoteId, which is 0
 * when the extra is absent.
 */
package kr.tordania.android.quotesfix.utils.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class TimedAlarmReceiver extends BroadcastReceiver {

    private Context context;
    public long quoteId;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        quoteId = intent.getLongExtra("EXTRA_KEY_ALARM", 0L);
    }
}
