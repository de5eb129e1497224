package metu.mobi.aareminder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;

/**
 * Job 14: FirebaseBackupActivity exports the reminders, lists the backup and restores it with its
 * alarms. Nobody is signed in here, so the screen works under "ANONYMOUS".
 */
public class CloudBackupTest extends AppTestCase {

    @Test
    public void exportListAndRestoreWithAlarms() throws Exception {
        BackupTest.Saved saved = new BackupTest.Saved();
        FirebaseBackupActivity activity = Robolectric.buildActivity(FirebaseBackupActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The connection check sees Robolectric's network, so the banner is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        activity.findViewById(R.id.btnExportRealDatabase).performClick();

        saved.replaceRows();

        activity.findViewById(R.id.btnImportRealDatabase).performClick();
        idle();
        ListView backups = ShadowDialog.getLatestDialog().findViewById(R.id.lv_backup);
        assertEquals(1, backups.getCount());
        assertTrue(((String) backups.getItemAtPosition(0)).startsWith("AAReminder_"));
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        idle();

        saved.assertRestored();

        // A later export (this minute's, so over the restored backup) neither lists nor restores again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.btnExportRealDatabase).performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.backup_success), toast.getText().toString());
    }
}
