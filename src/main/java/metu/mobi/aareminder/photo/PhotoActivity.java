/*
 * Lets the user attach one photo, picked from the gallery or taken with the camera, and shows it
 * in a zoomable view. On Android M and later both buttons first check runtime permissions. If any
 * are missing, they are requested, and onRequestPermissionsResult resumes the pick or capture once
 * they are granted, or shows a rationale dialog or error toast. Pick and capture results come back
 * through onActivityResult, which turns them into a file path in mPhotoPath and displays it
 * through processAndSetImage. mPhotoPath and the camera's temp path survive recreation through
 * onSaveInstanceState, and finish returns mPhotoPath to the caller under "returnkey".
 */
package metu.mobi.aareminder.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import metu.mobi.aareminder.R;

public class PhotoActivity extends AppCompatActivity {
    /**
     * The activity itself, kept for permission checks, toasts, content-resolver queries and file
     * paths.
     */
    private Context mContext;
    private PhotoView mImageView;
    /**
     * Path of the photo now shown. It starts from the "filePath" extra, is replaced by each pick
     * or capture, and is what finish hands back, null included.
     */
    private String mPhotoPath;
    /**
     * File the camera app writes into. launchCamera sets it and the capture result reads and
     * deletes it.
     */
    private String mTempPhotoPath = null;
    /**
     * Captured image as returned by BitmapUtils, held only until it is saved to a permanent file.
     */
    private Bitmap mResultsBitmap;

    /**
     * Must equal the authority of the FileProvider declared in the manifest; otherwise
     * FileProvider.getUriForFile throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "metu.mobi.aareminder.fileprovider";
    /**
     * Permission codes 2 and 6 tell the camera request from the gallery request in
     * onRequestPermissionsResult. Codes 1 and 3 tell a capture from a pick in onActivityResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY = 6;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int PICK_PHOTO_CODE = 3;

    /**
     * Replaced with a new attacher every time an image is loaded, so zoom works on the current
     * picture.
     */
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mContext = this;
        mImageView = findViewById(R.id.image_view);

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Text size is stored as a string (default "18") and parsed as a float for both buttons. A
        // value that is not a number makes parseFloat throw NumberFormatException.
        String textSize = mSharedPrefs.getString(getString(R.string.pref_text_size_key), "18");

        Intent intent = getIntent();
        if(intent != null) {
            // Path of a photo already attached to the reminder, if the caller passed one.
            mPhotoPath = intent.getStringExtra("filePath");
        }
        // A screen recreated by the system keeps the chosen photo and the camera's temp file.
        if(savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("filePath");
            mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
        }

        // A null or empty path loads nothing here, so the view keeps whatever the layout shows.
        if(mPhotoPath != null && mPhotoPath.length() > 0) {
            processAndSetImage(mPhotoPath);
        }

        Button fromGallery = findViewById(R.id.btnFromGallery);
        fromGallery.setTextSize(Float.parseFloat(textSize));
        fromGallery.setOnClickListener(v -> {
            // Below Android M permissions are granted at install time, so the gallery opens
            // directly. Otherwise checkAndRequestPermissions_Gallery either returns true at once
            // or starts a request that continues in onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PickPhotoIntent();
            } else {
                if(checkAndRequestPermissions_Gallery()) {
                    PickPhotoIntent();
                }
            }
        });


        Button fromCamera = findViewById(R.id.btnStartCamera);
        fromCamera.setTextSize(Float.parseFloat(textSize));
        // When no app handles image capture, the camera button shows an error text and gets no
        // listener.
        setBtnListenerOrDisable(fromCamera, mTakePicOnClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves through finish, which also returns the current path as the result.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the gallery picker for external images. If no activity can handle ACTION_PICK, nothing
     * happens and the user gets no feedback.
     */
    private void PickPhotoIntent(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Ensure that there's an activity to handle the pick intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Start the gallery intent to pick a photo
            startActivityForResult(intent, PICK_PHOTO_CODE);
        }
    }

    /**
     * Same permission gate as the gallery button, but using the camera permission set and request
     * code.
     */
    private final View.OnClickListener mTakePicOnClickListener = v -> {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchCamera();
        } else {
            if (checkAndRequestPermissions()) {
                launchCamera();
            }
        }
    };

    /**
     * True when at least one activity handles ACTION_IMAGE_CAPTURE with the default category. The
     * result decides once, in onCreate, whether the camera button works.
     */
    private static boolean isIntentAvailable(Context context) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void setBtnListenerOrDisable(Button btn, View.OnClickListener onClickListener) {
        if (isIntentAvailable(mContext)) {
            btn.setOnClickListener(onClickListener);
        } else {
            btn.setText(getString(R.string.error_could_not_take_photo));
            // No listener was attached, so taps on the disabled button do nothing.
            btn.setClickable(false);
        }
    }

    /**
     * Returns true only when nothing is missing. Otherwise it starts one request for all missing
     * permissions and returns false, so the caller does not launch the camera and
     * onRequestPermissionsResult takes over. Below Android R write storage is needed as well as
     * the camera.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (externalPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        int cameraPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Below R it asks for write storage, and from TIRAMISU for READ_MEDIA_IMAGES. On R through S
     * (API 30–32) the list stays empty, so it returns true without any request.
     */
    private boolean checkAndRequestPermissions_Gallery() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        int externalPermission;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (externalPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES);

            if (externalPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    // Below R both storage and camera must be granted before the camera launches.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        int externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int cameraPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);

                        if ((externalPermission == PackageManager.PERMISSION_GRANTED) && (cameraPermission == PackageManager.PERMISSION_GRANTED)) {
                            Toast.makeText(mContext, getString(R.string.camera_permission_granted), Toast.LENGTH_LONG).show();
                            launchCamera();
                        } else {
                            // When the system says a rationale should be shown for either
                            // permission, a dialog offers to ask again. Otherwise only an error
                            // toast appears and the user stays on this screen.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                                showDialogOK(getText(R.string.warningPhotoPermission).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Retry starts a fresh request, whose answer comes
                                                    // back through this same method.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Cancel leaves the screen through the back action.
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // From R on only the camera permission is checked, matching what
                        // checkAndRequestPermissions asked for.
                        int cameraPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);

                        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, getString(R.string.camera_permission_granted), Toast.LENGTH_LONG).show();
                            launchCamera();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                                showDialogOK(getText(R.string.warningPhotoPermission).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // The gallery answer is handled like the camera one but opens the picker on success,
            // and a retry re-runs the gallery check.
            case REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY:
                if (grantResults.length > 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        int externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (externalPermission == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, getString(R.string.camera_permission_granted), Toast.LENGTH_LONG).show();
                            PickPhotoIntent();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDialogOK(getText(R.string.warningPhotoPermission).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions_Gallery();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        int externalPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES);

                        if (externalPermission == PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mContext, getString(R.string.camera_permission_granted), Toast.LENGTH_LONG).show();
                            PickPhotoIntent();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                                showDialogOK(getText(R.string.warningPhotoPermission).toString(),
                                        (dialog, which) -> {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions_Gallery();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    onBackPressed();
                                                    break;
                                            }
                                        });
                            } else {
                                Toast.makeText(mContext, getString(R.string.errorPhotoPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument (positive or
     * negative).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PhotoActivity.this)
                .setMessage(message)
                .setPositiveButton(
                        getString(R.string.errorButton),
                        okListener)
                .setNegativeButton(getString(R.string.cancel_btn), okListener)
                .create()
                .show();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a capture or pick that finishes after the system recreates the screen still
        // finds the temp file and current photo.
        outState.putString("filePath", mPhotoPath);
        outState.putString("tempPhotoPath", mTempPhotoPath);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("returnkey", mPhotoPath);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Creates an empty temp file and wraps it in a FileProvider content URI. It grants read and
     * write on that URI to every app that can take the picture, then passes the URI as
     * EXTRA_OUTPUT so the full-size image is written there. If the file cannot be created, no
     * camera is started.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = BitmapUtils.createTempImageFile(this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // Saved before launching, because the result only says whether capture succeeded
                // and the image must be read back from this file.
                mTempPhotoPath = photoFile.getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile);

                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // Each candidate camera app gets the grant, since the user may pick any of them in
                // the chooser.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mContext.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick first reads the MediaStore DATA column for a file path. If the cursor is null or
        // empty, mPhotoPath keeps its previous value.
        if (requestCode == PICK_PHOTO_CODE) {
            if (data != null && resultCode == RESULT_OK) {
                Uri photoUri = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor mImageCursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                if (mImageCursor != null) {
                    if (mImageCursor.moveToFirst()) {
                        int columnIndex = mImageCursor.getColumnIndex(filePathColumn[0]);
                        mPhotoPath = mImageCursor.getString(columnIndex);
                    }
                    mImageCursor.close();
                }

                // Only on API 30–32 is the DATA path replaced by a private copy. For example, API
                // 31 copies the file, while API 29 and API 33 keep the DATA path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // A failed copy yields null, and processAndSetImage then shows the
                        // placeholder.
                        mPhotoPath = copyFileToInternalStorage(photoUri);
                    }
                }

                processAndSetImage(mPhotoPath);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    // If decoding throws, a toast is shown, the temp file is deleted and the
                    // method returns, leaving the previous photo in place.
                    mResultsBitmap = BitmapUtils.handleSamplingAndRotationBitmap(this, Uri.fromFile(new File(mTempPhotoPath)));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
                    BitmapUtils.deleteImageFile(mContext, mTempPhotoPath);
                    return;
                }

                // The temp file is no longer needed once the bitmap is in memory. saveImage writes
                // the permanent copy whose path becomes the result.
                BitmapUtils.deleteImageFile(mContext, mTempPhotoPath);
                mPhotoPath = BitmapUtils.saveImage(mContext, mResultsBitmap);
                processAndSetImage(mPhotoPath);
            } else {
                // A cancelled or failed capture still removes the empty temp file that
                // launchCamera created.
                BitmapUtils.deleteImageFile(this, mTempPhotoPath);
            }
        }
    }

    private void processAndSetImage(String photoPath) {
        // A file path loads through Picasso with empty_photo as placeholder and error image, so a
        // missing file shows the placeholder. A null or empty path loads the placeholder directly.
        if (photoPath != null && photoPath.length() > 0) {
            File imgFile = new File(photoPath);
            Picasso.get()
                    .load(imgFile)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(mImageView);
        } else {
            Picasso.get()
                    .load(R.drawable.empty_photo)
                    .into(mImageView);
        }

        photoViewAttacher = new PhotoViewAttacher(mImageView);
    }

    /**
     * Copies a content URI to filesDir/Reminder/<current millis>_<display name> and returns that
     * path, or null if the copy throws. Only the last segment of the display name is kept, so
     * "a/b.jpg" becomes "<millis>_b.jpg".
     */
    private String copyFileToInternalStorage(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        // Only the display name is read from the cursor, and it names the copy.
        Cursor returnCursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        String name = null;

        if(returnCursor != null) {
            int nameIndex = returnCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (returnCursor.moveToFirst()) {
                name = returnCursor.getString(nameIndex);
            }
            returnCursor.close();

            if (name != null) {
                name = new File(name).getName();
            }
        }

        // Creates one folder level under filesDir. mkdir's result is not checked, so a failure
        // shows up only when the output stream below throws.
        File file = new File(mContext.getFilesDir() + "/Reminder");

        if (!file.exists()) {
            file.mkdir();
        }

        // The timestamp prefix keeps repeated picks of the same name apart. A null name turns into
        // the text "null", as in "<millis>_null".
        File photoFile = new File(mContext.getFilesDir() + "/Reminder/" + System.currentTimeMillis() + "_" + name);

        try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(photoFile)) {
            int read;
            byte[] buffers = new byte[1024];

            // A null input stream leaves an empty file whose path is still returned.
            if (inputStream != null) {
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((read = inputStream.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, read);
                }
            }
        } catch (Exception e) {
            // Any exception while opening or copying returns null instead of a path.
            return null;
        }

        return photoFile.getPath();
    }
}
