/*
 * Builds and refreshes a home-screen widget that lists reminders. onUpdate sets up each widget
 * instance in three ways: tapping the title opens the main screen, the list rows come from a
 * RemoteViewsService, and tapping a row opens the detail screen through one shared template intent
 * that each row fills in. sendRefreshBroadcast sends an update action to this provider. onReceive
 * catches that action, tells the manager the list data changed for every instance, and then passes
 * the intent to the base class for its usual dispatch.
 */
package metu.mobi.aareminder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.main.ReminderDetailActivity;
import metu.mobi.aareminder.main.ReminderMainActivity;

public class ReminderWidgetProvider extends AppWidgetProvider {

    /**
     * The title flag starts at 0 and the list flag at FLAG_UPDATE_CURRENT. onUpdate replaces both
     * on Android 12 and later, and the static values then stay replaced for later calls.
     */
    private static int PENDING_FLAG_TITLE;
    private static int PENDING_FLAG_LIST = PendingIntent.FLAG_UPDATE_CURRENT;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId: appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.reminder_collection_widget);

            // From Android 12 (S), every PendingIntent must declare whether it is mutable. The
            // list template has to be mutable so each row's fill-in extras can be merged into it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PENDING_FLAG_TITLE = PendingIntent.FLAG_MUTABLE;
                PENDING_FLAG_LIST = PendingIntent.FLAG_MUTABLE;
            }

            Intent mainActivityIntent = new Intent(context, ReminderMainActivity.class);
            PendingIntent pendingIntentTitle = PendingIntent.getActivity(context,
                    0, mainActivityIntent, PENDING_FLAG_TITLE);
            views.setOnClickPendingIntent(R.id.widgetTitleLabel, pendingIntentTitle);

            //An intent to that specific service,
            // and extra info that carries the ID of the widget.
            Intent intent = new Intent(context, ReminderWidgetRemoteViewsService.class);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The host binds to the service through this intent and asks it for row views. The
            // empty view is shown whenever the adapter reports zero items.
            views.setRemoteAdapter(R.id.widgetListView, intent);
            views.setEmptyView(R.id.widgetListView, R.id.empty_view);

            Intent appIntent = new Intent(context, ReminderDetailActivity.class);

            // The detail activity is launched with its declared parent stack, so pressing Back
            // leads to that parent rather than leaving the app. Each row click merges that row's
            // "extraReminderId" extra into this template.
            PendingIntent appPendingIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(appIntent)
                    .getPendingIntent(0, PENDING_FLAG_LIST);
            views.setPendingIntentTemplate(R.id.widgetListView, appPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Call this after reminder data changes, so the widget list reloads.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, ReminderWidgetProvider.class));
        context.sendBroadcast(intent);

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();


        if (action != null) {

            // Only the update action reloads data. notifyAppWidgetViewDataChanged makes the
            // factory's onDataSetChanged run for each widget id found.
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, ReminderWidgetProvider.class);
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widgetListView);
            }
        }

        // Always forwarded, so the base class can still route the standard widget actions to their
        // callbacks.
        super.onReceive(context, intent);
    }

}
