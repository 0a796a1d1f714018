/*
 * Shows a list of image URLs full screen in a swipeable pager with an underline indicator,
 * starting at the POSITION extra. The gallery menu item opens GalleryActivity with the same list
 * and the current page under POS. A RESULT_OK reply carrying POSITION moves the pager to that
 * page. onCreate also requests both storage permissions when either one is missing.
 */
package app.bridarix.com.e4e;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.bridarix.com.e4e.adapters.UrlPagerAdapter;

import com.bridarix.roboto.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class FullScreenGalleryPagerActivity extends AppCompatActivity {

  private ViewPager viewPager;

  /**
   * Request code that ties the GalleryActivity result back to onActivityResult.
   */
  private static int galleryRequestCode = 11;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.full_screen_gallery_pager_activity);

    // Locate the ViewPager
    viewPager = findViewById(R.id.pager);
    // Set the ViewPagerAdapter into ViewPager
    viewPager.setOffscreenPageLimit(1);
    viewPager.setAdapter(new UrlPagerAdapter(getSupportFragmentManager(), getIntent().getStringArrayListExtra("IMAGES"), this));
    // Falls back to the first page when no POSITION extra is given.
    viewPager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));

    UnderlinePageIndicator indicator = findViewById(R.id.titles);
    indicator.setViewPager(viewPager);


    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("Gallery");
    if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
      // Requests both permissions only when no rationale is due for either, for example on first
      // launch; once either rationale flag is true, no request is made here.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
      }
    }


  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.gallerymenu, menu);
       return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId()==R.id.gallery) {
      Intent intent = new Intent(this, GalleryActivity.class);
      intent.putStringArrayListExtra("IMAGES", getIntent().getStringArrayListExtra("IMAGES"));
      // The outgoing key is POS, while the reply is read under POSITION.
      intent.putExtra("POS", viewPager.getCurrentItem());
      startActivityForResult(intent, galleryRequestCode);
    }
    if (item.getItemId()==android.R.id.home) {
      finish();
    }
    return false;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
      // Passing false jumps straight to the chosen page without a scroll animation.
      viewPager.setCurrentItem(data.getIntExtra("POSITION", 0), false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String permissions[],
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case 20:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
          int grantResult = grantResults[0];
        }
    }
  }
}
