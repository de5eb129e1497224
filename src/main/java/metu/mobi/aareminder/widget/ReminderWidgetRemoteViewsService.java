/*
 * Gives the widget host a new list factory that is built on the application context; the intent it
 * receives is not read.
 */
package metu.mobi.aareminder.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ReminderWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ReminderWidgetRemoteViewsFactory(this.getApplicationContext());
    }
}
