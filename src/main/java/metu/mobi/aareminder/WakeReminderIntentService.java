package metu.mobi.aareminder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from the alarm broadcast until the subclass has done its work. The receiver
 * takes the lock with acquireStaticLock before starting the service; onHandleIntent releases it.
 */
public abstract class WakeReminderIntentService extends IntentService {
	private static final String LOCK_NAME_STATIC = "metu.mobi.aareminder.Static";
	private static PowerManager.WakeLock lockStatic = null;

	abstract void doReminderWork(Intent intent);

	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			// Counted, so each acquire is matched by one release.
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public WakeReminderIntentService(String name) {
		super(name);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doReminderWork(intent);
		} finally {
			// A service restarted without the receiver holds no lock of its own to release.
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
