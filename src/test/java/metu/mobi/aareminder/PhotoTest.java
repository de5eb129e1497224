package metu.mobi.aareminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import metu.mobi.aareminder.photo.PhotoActivity;
import metu.mobi.aareminder.photo.PhotoViewActivity;

/**
 * Job 17: a camera photo taken from PhotoActivity comes back as a saved file's path, also when the
 * screen was recreated meanwhile, and PhotoViewActivity shows that file.
 */
public class PhotoTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCameraPhotoIsSavedReturnedAndShown() throws Exception {
        // A camera app is installed and the camera permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);

        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class)).setup();
        PhotoActivity activity = screen.get();
        activity.findViewById(R.id.btnStartCamera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        // The camera writes a real 40x30 JPEG through the FileProvider uri it was given.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("metu.mobi.aareminder.fileprovider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The system recreates the screen while the camera app is open.
        activity = screen.recreate().get();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // And again (turned, say) while it shows the new photo.
        activity = screen.recreate().get();
        activity.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("returnkey"));
        assertTrue(saved.length() > 0);
        // The camera's temp file was replaced by the saved one.
        assertEquals(saved.getName(), String.join(",", saved.getParentFile().list()));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("filePath", saved.getPath())).setup().get();
        ImageView photo = viewer.findViewById(R.id.photo_view);
        // Picasso decodes on its own threads and hands results over after 200 ms of Robolectric's
        // clock, so the clock is moved on while waiting for the 40x30 photo (not the 48x48 placeholder).
        for (int i = 0; i < 200 && !isPhoto(photo.getDrawable()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(isPhoto(photo.getDrawable()));
    }

    private static boolean isPhoto(Drawable drawable) {
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap != null && bitmap.getWidth() == 40 && bitmap.getHeight() == 30;
    }
}
