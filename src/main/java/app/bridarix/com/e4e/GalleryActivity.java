/*
 * Shows a list of image strings from the launching intent as a two-column, vertically scrolling
 * staggered grid. onCreate reads the "IMAGES" list and the "POS" index from the intent. It hands
 * the list to ImageSelectAdapter together with this activity, and sets up a toolbar whose up arrow
 * closes the screen.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.bridarix.com.e4e.adapters.ImageSelectAdapter;

import com.bridarix.roboto.R;

public class GalleryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageSelectAdapter(getIntent().getStringArrayListExtra("IMAGES"),GalleryActivity.this);
        recyclerView.setAdapter(adapter);
        // POS defaults to 0, so a launch without it opens at the top of the grid.
        recyclerView.scrollToPosition(getIntent().getIntExtra("POS",0));
        setSupportActionBar((Toolbar)  findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the up arrow but returns false for every item, including that one.
        if(item.getItemId() == android.R.id.home) finish();
        return false;
    }
}
