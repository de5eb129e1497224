/*
 * Relays a fired reminder alarm by reading the id, title and date/time extras from the alarm
 * intent. It then takes a static wake lock, shows the title and time in a toast, and forwards the
 * same three extras to ReminderService.
 */
package metu.mobi.aareminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class OnAlarmReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	long rowid = intent.getExtras().getLong("_id");
    	String reminder_name = intent.getExtras().getString("title");
    	// This is a formatted display string, not the stored millisecond value.
    	String date_time = intent.getExtras().getString("reminder_date_time");
    
    	WakeReminderIntentService.acquireStaticLock(context);
        Intent i = new Intent(context, ReminderService.class);
        i.putExtra("_id", rowid);
        i.putExtra("title", reminder_name);
        i.putExtra("reminder_date_time", date_time);
    	Toast.makeText(context, reminder_name + "\n"+date_time, Toast.LENGTH_LONG).show();
        context.startService(i);
    }
}
