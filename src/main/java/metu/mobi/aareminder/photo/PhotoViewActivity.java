/*
 * Shows one saved photo full-screen with pinch zoom, read-only. The path comes from the "filePath"
 * extra and is loaded with Picasso, with empty_photo as placeholder and error image. A missing or
 * empty path shows only the placeholder, and the Up button closes the screen.
 */
package metu.mobi.aareminder.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

import java.io.File;

import metu.mobi.aareminder.R;

public class PhotoViewActivity extends AppCompatActivity {
    private String mPhotoPath;

    /**
     * Created after the image request so zoom and pan work on this view.
     */
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PhotoView mImageView = findViewById(R.id.photo_view);

        Intent intent = getIntent();
        if(intent != null) {
            mPhotoPath = intent.getStringExtra("filePath");
        }

        // A path to a file that no longer exists still goes through Picasso and ends on the error
        // image, not a crash.
        if(mPhotoPath != null && mPhotoPath.length() > 0) {
            File imgFile = new File(mPhotoPath);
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

        // A new attacher is made right after the load request starts, not when loading finishes.
        photoViewAttacher = new PhotoViewAttacher(mImageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just closes the screen. Unlike PhotoActivity, this one returns no result.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
