/*
 * Shows one image full screen in a zoomable PhotoView and lets the user save or share it. The
 * source is the imageURL extra with its imageName, or, when that extra is absent, the imageRes
 * GalleryImage, whose URL also yields a generated file name. Picasso draws the image while a
 * separate Ion download fills the bitmap field, which the download and share menu actions need.
 * onDestroy cancels the Picasso request and clears the fields.
 */
package app.bridarix.com.e4e;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.ShareHelper;
import app.bridarix.com.e4e.utils.StorageUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import logging.util.Logger;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class FullScreenViewActivity extends AppCompatActivity {

  // Bitmap object
  private Bitmap bitmap;

  PhotoView photoView;
  /**
   * Set only when the image comes from the imageRes extra.
   */
  GalleryImage imageResource;

  private String imageName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fullscreen_image);
    LangUtils.applyLanguage(FullScreenViewActivity.this);
    ButterKnife.bind(this);
    ToolbarUtils.setupToolbar(this, getString(R.string.full_screen),
                              getResources().getColor(android.R.color.black), getResources().getColor(R.color.white));
    photoView = findViewById(R.id.imgDisplay);
    // Receive data

    Intent intent = getIntent();
    String imagePath = intent.getExtras().getString("imageURL");
    if (imagePath == null) {
      imageResource = intent.getExtras().getParcelable("imageRes");
      if (imageResource != null) {
        // NO_CACHE skips Picasso's memory cache for this load.
        Picasso.with(this).load(imageResource.getImgUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoView);
        imageName = StringUtils.generateFileName(imageResource.getImgUrl(), this);
        // The bitmap arrives separately from the displayed image; until this callback runs, or if
        // the download fails and result is null, download and share do nothing.
        Ion.with(this).load(imageResource.getImgUrl()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
          @Override
          public void onCompleted(Exception e, Bitmap result) {
            bitmap = result;
          }
        });
      }
    } else {
      imageName = intent.getExtras().getString("imageName");
      Picasso.with(this).load(imagePath).placeholder(R.drawable.loading_page).into(photoView);
      Ion.with(this).load(imagePath).asBitmap().setCallback(new FutureCallback<Bitmap>() {
        @Override
        public void onCompleted(Exception e, Bitmap result) {
          bitmap = result;
        }
      });
    }
    Logger.info("imageName", "onCompleted: " + imageName);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_download_image, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_download) {
      // The file name is resolved under AppConfig.downloadDirectory; an existing file is only
      // rescanned, not saved again.
      File file = new File(AppConfig.downloadDirectory + "/" + imageName);
      if (file.exists()) {
        Logger.info("imageName", "exists: " + imageName);
        AppUtils.scanMediaFile(FullScreenViewActivity.this, AppConfig.downloadDirectory + "/" + imageName);
      } else {
        // Saving needs both a name and a downloaded bitmap; the path that StorageUtils returns is
        // what gets rescanned.
        if (imageName != null && bitmap != null) {
          String path = StorageUtils.saveBitmap(bitmap, imageName);
          AppUtils.scanMediaFile(FullScreenViewActivity.this, path);
          Logger.info("imageName", "exists: " + imageName);
        }
      }
      // Returning true marks the item handled even when nothing was saved.
      return true;
    }
    if (id == R.id.menu_share) {
      // Sharing is skipped silently while the bitmap is still null.
      if (bitmap != null) {
        ShareHelper.share(FullScreenViewActivity.this, AppConfig.imageMime, null, bitmap, imageName,
                          0);
        Logger.info("Image", "onCompleted: share" + bitmap.toString());
      }
      return true;
    }
    return false;
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops Picasso from loading into the view after the screen is gone.
    Picasso.with(this).cancelRequest(photoView);
    imageName = null;
    bitmap = null;
    photoView = null;
    imageResource = null;
  }
}
