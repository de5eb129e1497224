/*
 * Robolectric test with native graphics, so the drawing below yields real pixels; it asserts only
 * that the splash screen starts the main activity, and the rest produces output. printTexts walks
 * the drawn view tree depth first.
 */
package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import metu.mobi.aareminder.main.ReminderMainActivity;
import metu.mobi.aareminder.main.SplashActivity;

/**
 * The app's start in its host: launches SplashActivity as a tap on the launcher icon does,
 * follows it to the screen it opens, saves that screen as target/start-screen.png and prints
 * the texts it shows. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The intent the splash activity started during setup; if it started none, next is null
        // and the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReminderMainActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the activity's window, and idling the main looper runs what was
        // posted during setup before the screen is drawn.
        Activity screen = Robolectric.buildActivity(ReminderMainActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        // Measuring and placing the tree at exactly the bitmap's size makes the drawing fill the
        // 1080 by 1920 canvas.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with non-empty text prints it; otherwise its content description, if any, prints
        // in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
