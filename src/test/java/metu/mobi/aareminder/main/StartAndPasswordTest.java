/*
 * Tests the app's start screen, password keypad, and night mode through Robolectric. Each test
 * writes the default shared preferences with commit() before building SplashActivity, so the
 * values are on disk when the start screen reads them. Each test then follows the intent the
 * splash started, and on to the next screen where needed. The padFor, press and box helpers let
 * the keypad tests drive the real password screen by button ids and read back its entry boxes.
 */
package metu.mobi.aareminder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import metu.mobi.aareminder.AppTestCase;
import metu.mobi.aareminder.R;

/**
 * Jobs 1 and 2: the start screen asks for the password only when one is set; the keypad opens the
 * main screen on the right four digits, locks for two seconds on wrong ones, and Exit goes home.
 * The night mode setting draws the main screen dark. (The start without a password is AppStart's.)
 */
public class StartAndPasswordTest extends AppTestCase {

    /**
     * The Robolectric application whose default preferences every test writes and whose strings
     * the status checks compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each row is checked in turn, and each pass overwrites both preferences, so no row depends on
     * the one before it.
     */
    @Test
    public void startOpensThePasswordScreenOnlyWhenAPasswordIsSet() {
        // protection, stored password, the screen the start opens
        Object[][] cases = {
                {true, "1234", PasswordEnterActivity.class},
                {true, "0000", ReminderMainActivity.class},
                {false, "1234", ReminderMainActivity.class},
        };
        // The second row expects the main screen even though protection is on, because the stored
        // password there is "0000".
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("password_protection", (Boolean) c[0])
                    .putString("matching_passwords", (String) c[1]).commit();
            // A launcher intent, the kind the home screen sends, so the splash runs as it does on
            // a real start.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The message names the failing row, for example "true 1234", since all three rows
            // share one assertion.
            assertEquals(c[0] + " " + c[1], ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    /**
     * The pad stores the password "1234"; 1, 2, 9, Delete, 3, 4 leaves the entry 1, 2, 3, 4.
     */
    @Test
    public void rightDigitsOpenTheMainScreenAndDeleteTakesBackTheLastDigit() {
        PasswordEnterActivity pad = padFor("1234");
        press(pad, R.id.button1, R.id.button2, R.id.button9);
        // A filled box shows "8" rather than the digit pressed, and this assertion places the
        // third digit in box2.
        assertEquals("8", box(pad, R.id.editext_password_box2));
        press(pad, R.id.buttonDeleteBack);
        // Delete empties only the last filled box; box1 keeps its "8".
        assertEquals("", box(pad, R.id.editext_password_box2));
        assertEquals("8", box(pad, R.id.editext_password_box1));

        // These two digits complete "1234", which matches, so the pad starts the main screen and
        // finishes itself.
        press(pad, R.id.button3, R.id.button4);
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(ReminderMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void wrongDigitsShowWrongAndLockThePadForTwoSeconds() throws Exception {
        PasswordEnterActivity pad = padFor("1234");
        TextView status = pad.findViewById(R.id.statusMessage);
        // The entry "1235" does not match, so the status shows the wrong-password text.
        press(pad, R.id.button1, R.id.button2, R.id.button3, R.id.button5);
        assertEquals(app.getString(R.string.wrong), status.getText().toString());

        // Locked: a digit or Delete a second and a half later changes nothing.
        Thread.sleep(1500);
        idle();
        // These presses come 1.5 s in, inside the two-second lock, so neither may change anything.
        press(pad, R.id.button7, R.id.buttonDeleteBack);
        assertEquals(app.getString(R.string.wrong), status.getText().toString());
        // Box3 still holds the fourth digit, so Delete was ignored; box1 shows the 7 was not
        // entered either.
        assertEquals("8", box(pad, R.id.editext_password_box3));
        assertEquals("8", box(pad, R.id.editext_password_box1));

        // After the lock the boxes are cleared and the pad takes a new entry.
        for (int i = 0; i < 300 && status.getText().length() > 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("", status.getText().toString());
        assertEquals("", box(pad, R.id.editext_password_box3));
        // A fresh correct entry after the lock opens the main screen, proving the pad accepts
        // input again.
        press(pad, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertEquals(ReminderMainActivity.class.getName(),
                shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitGoesToTheHomeScreen() {
        PasswordEnterActivity pad = padFor("1234");
        // Exit works even with a digit already entered; it sends a home-category intent and
        // finishes the pad.
        press(pad, R.id.button1, R.id.buttonExit);
        Intent home = shadowOf(pad).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void nightModeSettingDrawsTheMainScreenDarkAndItsAbsenceLight() {
        // Night mode on, then off; each pass rewrites the preference before a new splash reads it.
        for (boolean night : new boolean[] {true, false}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(ReminderMainActivity.NIGHT_MODE, night).commit();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // The main screen is built from the intent the splash started, as it would be on a
            // real start.
            ActivityController<ReminderMainActivity> controller = Robolectric.buildActivity(ReminderMainActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup();
            Activity main = controller.get();
            // Masks uiMode down to its night bits, so other bits in the configuration do not
            // affect the comparison.
            int uiMode = main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            assertEquals(night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO, uiMode);
            int background = ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor();
            // A luminance under 0.5 counts as dark; the message shows the window colour in hex.
            assertEquals("window " + Integer.toHexString(background), night, Color.luminance(background) < 0.5f);
            // Tears the first main screen down before the second pass builds a new one.
            controller.pause().stop().destroy();
        }
    }

    /** The keypad as the start screen opens it, with protection on and the given password. */
    private PasswordEnterActivity padFor(String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("password_protection", true)
                .putString("matching_passwords", password).commit();
        // No launch intent here, unlike the start tests; the splash is only used for the intent it
        // starts.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(PasswordEnterActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Clicks the buttons in the order given, which is the order the keypad sees the digits.
     */
    private static void press(Activity activity, int... buttons) {
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
    }

    private static String box(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
