/*
 * Handles a fired reminder alarm. It reads the reminder's fields from the broadcast extras, queues
 * them unchanged to ReminderService, then posts a high-priority notification whose tap opens
 * ReminderDetailActivity over a built back stack, and finally shows a toast. The reminder id,
 * narrowed to int, is both the PendingIntent request code and the notification id, so a later
 * alarm for the same reminder replaces the earlier ones. Below Oreo, sound and vibration are set
 * on each notification from shared preferences.
 */
package metu.mobi.aareminder.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Date;
import java.util.Objects;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.main.ReminderDetailActivity;

public class OnAlarmReceiver extends BroadcastReceiver {

    public OnAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // requireNonNull throws if the intent carries no extras bundle at all; a single missing
        // key instead yields the Bundle default, 0 for long and int and null for strings.
        long extra_id = Objects.requireNonNull(intent.getExtras()).getLong("id");
        String extra_title = intent.getExtras().getString("title");
        String extra_body = intent.getExtras().getString("body");
        long extra_reminderCalendarDateAndTime = intent.getExtras().getLong("remindercalendarDateAndTime");
        int extra_reminder_RepeatPos = intent.getExtras().getInt("repeat_position");
        int extra_alarmStatus = intent.getExtras().getInt("alarm_status");


        // Start the Service
        Intent serviceIntent = new Intent(context, ReminderService.class);
        // The same six keys are written back, so the service sees exactly what the alarm carried.
        serviceIntent.putExtra("id", extra_id);
        serviceIntent.putExtra("title", extra_title);
        serviceIntent.putExtra("body", extra_body);
        serviceIntent.putExtra("remindercalendarDateAndTime", extra_reminderCalendarDateAndTime);
        serviceIntent.putExtra("repeat_position", extra_reminder_RepeatPos);
        serviceIntent.putExtra("alarm_status", extra_alarmStatus);

        // The service work is queued before any notification step, so it still runs if the
        // notification is later skipped for a null builder.
        ReminderService.enqueueWork(context, serviceIntent);

        //Intent for starting the activity from the Alarm Notification
        Intent activityIntent = new Intent(context, ReminderDetailActivity.class);
        // The activity gets the id as an int under its own key, unlike the long "id" extra given
        // to the service.
        activityIntent.putExtra("extraReminderId", ((int) extra_id));
        activityIntent.putExtra(ReminderDetailActivity.EXTRA_REMINDER_VIEW_TYPE_ID, 1);
        // NEW_TASK is required when starting an activity from outside an Activity; SINGLE_TOP
        // reuses the detail screen if it is already on top.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);


        // Used as the request code of the PendingIntent and as the notification id
        int reminderId = (int) extra_id;

        //Implementing TaskStackBuilder to control navigation
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Puts the parent activities declared for ReminderDetailActivity ahead of it, so Back from
        // the opened screen leads into the app.
        taskStackBuilder.addNextIntentWithParentStack(activityIntent);

        PendingIntent resultPendingIntent;
        //All FLAG_IMMUTABLE or FLAG_MUTABLE are required as the PendingIntent must declare its mutability when targeting S(API Level 31)+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // UPDATE_CURRENT keeps any existing PendingIntent for this request code and replaces
            // its extras with the new ones.
            resultPendingIntent = taskStackBuilder.getPendingIntent(reminderId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // CANCEL_CURRENT discards any earlier PendingIntent for this request code and creates
            // a fresh one with the new extras.
            resultPendingIntent = taskStackBuilder.getPendingIntent(reminderId, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        SharedPreferences notificationsPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String channelId = notificationsPreferences.getString("notification_channel_id", "No_ID");


        NotificationCompat.Builder notificationCompatBuilder = null;

        if (channelId != null) {
            notificationCompatBuilder = new NotificationCompat.Builder(context, channelId)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_reminder)
                    .setContentTitle(extra_title)
                    .setContentText(extra_body)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alarm_clock))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(extra_body))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_REMINDER)
                    .setWhen(System.currentTimeMillis())
                    .setLights(Color.WHITE, 1500, 1500);//Lights work for pre-Oreo devices
        }

        if (notificationCompatBuilder != null) {
            // From Oreo on, the channel's own sound setting governs; below Oreo the block that
            // follows may replace this default.
            notificationCompatBuilder.setSound(notificationSound);
        }


        //For pre-Oreo devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Times in milliseconds: the first value is the delay before vibrating, then values
            // alternate between on and off durations.
            long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            // A single zero delay with no on-period, so the device does not vibrate.
            long[] noVibration = {0};

            boolean preferenceForVibration = notificationsPreferences.getBoolean("vibration_status", false);
            String preferenceForSound = notificationsPreferences.getString("notifier_sound", "Silence");


            Uri soundUri = Uri.parse(preferenceForSound);
            if (preferenceForSound != null){
                // The stored value is either the word "Silence" or a sound URI string; "Silence"
                // clears the default sound set earlier.
                if (preferenceForSound.equals("Silence")){
                    if (notificationCompatBuilder != null) {
                        notificationCompatBuilder.setSound(null);
                    }
                } else {
                    if (notificationCompatBuilder != null) {
                        notificationCompatBuilder.setSound(soundUri);
                    }
                }
            }

            if (preferenceForVibration) {
                if (notificationCompatBuilder != null) {
                    notificationCompatBuilder.setVibrate(vibrationPattern);
                }
            } else {
                if (notificationCompatBuilder != null) {
                    notificationCompatBuilder.setVibrate(noVibration);
                }
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationCompatBuilder != null) {
            // Posting under reminderId means repeats of the same reminder overwrite one
            // notification rather than piling up.
            notificationManager.notify(reminderId, notificationCompatBuilder.build());
        }

        Toast.makeText(context, (extra_title + "\n" + extra_body) + "\n" + new Date(System.currentTimeMillis()), Toast.LENGTH_LONG).show();


    }
}
