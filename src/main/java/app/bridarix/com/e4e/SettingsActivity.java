/*
 * Hosts the settings screen, with a language spinner, a version label and a tap target that
 * reloads tags and branch data. onCreate binds the views, sets up the toolbar and
 * SettingsFragment, and selects the spinner entry that matches the stored "lang" preference.
 * Choosing another entry saves its code and restarts the activity. A tap on the refresh row chains
 * two Retrofit calls, tags first and then branches, and each writes its result into AppConfig.
 * onDestroy cancels whichever call is still held.
 */
package app.bridarix.com.e4e;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.NewAboutUs.AboutUsResponse;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.SettingsFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.notification.NamedItem;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    @BindView(R.id.version_number_textview)
    TextView versionNumberTv;

    /**
     * Held in a field so onDestroy can cancel it while it is still pending; refreshTags replaces
     * it on every tap.
     */
    Call<List<NamedItem>> tagsCall;
    /**
     * Set by refreshBranchesData and cancelled in onDestroy, like tagsCall.
     */
    private Call<List<AboutUsResponse>> branchesCall;

    @BindView(R.id.version_number_layout)
    RelativeLayout versionNumberLayout;

    @BindView(R.id.refresh_tags_layout)
    RelativeLayout refreshTagsLayout;

    /**
     * Spinner position of the language now in force; onItemSelected compares against it to decide
     * whether a restart is needed.
     */
    private int selectedLanguageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must come before setupRefreshListener, which uses refreshTagsLayout; that field stays
        // null until the bind runs.
        ButterKnife.bind(this);
        setupRefreshListener();

        LangUtils.applyLanguage(this);

        //Setting up the toolbar
        ToolbarUtils.setupToolbarWithBackButton(this, getResources().getString(R.string.settings), true);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();

        Spinner spinner = findViewById(R.id.language_spinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.lang, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // The listener is attached before the initial setSelection below. That is why
        // selectedLanguageIndex is set to the same position: the callback then sees no change.
        spinner.setOnItemSelectedListener(this);

        // The labels are matched in any of three spellings, so the preselection works whichever
        // locale supplied the array. If nothing matches, the spinner and selectedLanguageIndex
        // stay at 0.
        final String[] array = getResources().getStringArray(R.array.lang);

        //Setting the spinner default selected item
        if(AppUtils.getAppPreferences(SettingsActivity.this).getString("lang",App.language).equals("ar")){
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals("Arabic") || array[i].equals("Arabisch") || array[i].equals("اللغة العربية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        }else if(AppUtils.getAppPreferences(SettingsActivity.this).getString("lang",App.language).equals("en")){
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals("English") || array[i].equals("Englisch") || array[i].equals("اللغة الانجليزية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        }else if(AppUtils.getAppPreferences(SettingsActivity.this).getString("lang",App.language).equals("de")){
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals("German") || array[i].equals("Deutsche") || array[i].equals("اللغة الالمانية")) {
                    spinner.setSelection(i);
                    selectedLanguageIndex = i;
                    break;
                }
            }
        }


        // The layout is forced visible and filled with a fixed version string rather than one read
        // from the package.
        versionNumberLayout.setVisibility(View.VISIBLE);
        versionNumberTv.setText("6.0.06");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check if the OAUTH token has been in use for six days or more
        if ((System.currentTimeMillis() - AppUtils.getAppPreferences(this).getLong("OAUTHStartDate", 0)) >= 518400000L) {
            // Start regular launch intent for access token request
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing removes this screen, so returning from SplashActivity does not land here.
            finish();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button opens MainActivity and finishes this screen instead of popping the
        // back stack. Every branch returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);
                finish();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        // Works from the label at the chosen position rather than the position itself, so the
        // mapping holds whatever order the array uses.
        String selectedLanguage = getResources().getStringArray(R.array.lang)[position];

        switch (selectedLanguage) {

            case "English":
            case "Englisch":
            case "اللغة الانجليزية":
                // apply() writes the preference asynchronously, but the in-memory value is already
                // updated for applyLanguage and for the restarted activity.
                AppUtils.getAppPreferences(SettingsActivity.this).edit().putString("lang","en").apply();
                
                LangUtils.applyLanguage(this);
                break;

            case "German":
            case "Deutsche":
            case "اللغة الالمانية":
                AppUtils.getAppPreferences(SettingsActivity.this).edit().putString("lang","de").apply();
                LangUtils.applyLanguage(this);
                break;

            case "Arabic":
            case "Arabisch":
            case "اللغة العربية":
                AppUtils.getAppPreferences(SettingsActivity.this).edit().putString("lang","ar").apply();
                LangUtils.applyLanguage(this);
                break;


        }



         // Restarts only on a real change. Example: 0 is recorded and the user picks 1, so 1 is
         // stored and the activity restarts. The new instance's preselection then also records 1,
         // and no further restart follows.
         if(selectedLanguageIndex!=position){
             selectedLanguageIndex = position;
             restartActivity();
         }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void restartActivity() {
        // Reuses the launching intent, so the fresh instance has the same extras and rebuilds its
        // views under the newly applied language.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity, whatever screen opened this one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void setupRefreshListener () {
        // Each tap starts a new tags call and overwrites tagsCall; an earlier request is not
        // cancelled.
        refreshTagsLayout.setOnClickListener(view -> refreshTags());
    }
    //refreshTags
    private void refreshTags () {
        Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
        tagsCall =
                App.getSecondaryService().getTags(AppConfig.currentStudent.getSchoolId(), AppConfig.accessToken);
        tagsCall.enqueue(new Callback<List<NamedItem>>() {
            @Override
            public void onResponse(Call<List<NamedItem>> call, Response<List<NamedItem>> response) {
                // These two checks only log where the response came from; both can be non-null
                // when a cached response was revalidated over the network.
                if (response.raw().cacheResponse() != null)
                    Timber.d("RESPONSE FROM CACHE: refreshLocalData");
                if(response.raw().networkResponse() != null)
                    Timber.d("RESPONSE FROM SERVER: refreshLocalData");

                if ( response.isSuccessful() ) {
                    Timber.i("refreshLocalData success!");
                    // Set the data
                    AppConfig.tags = response.body();
                    refreshBranchesData();
                }
            }

            @Override
            public void onFailure(Call<List<NamedItem>> call, Throwable t) {
                Timber.e("ERROR: refreshLocalData, error mssg: " + (t != null ? t.getMessage() : ""));
                if ( t != null ) {
                    Toast.makeText(SettingsActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void refreshBranchesData() {
        // The finally block makes sure the branches call is still issued even if stopServices
        // throws; the exception still propagates afterwards.
        try {
            App.stopServices();
        } finally {
            branchesCall =
                    App.getSecondaryService().getBranchesData(getString(R.string.accountID));
            branchesCall.enqueue(new Callback<List<AboutUsResponse>>() {
                @Override
                public void onResponse(Call<List<AboutUsResponse>> call, Response<List<AboutUsResponse>> response) {
                    if (response.raw().cacheResponse() != null)
                        Timber.d("RESPONSE FROM CACHE: refreshAccountData");
                    if (response.raw().networkResponse() != null)
                        Timber.d("RESPONSE FROM SERVER: refreshAccountData");

                    if (response.isSuccessful()) {
                        Timber.i("refreshAccountData success!");
                        // Set the data
                        List<AboutUsResponse> branchItems = response.body();
                        // Only the first entry's about-us list goes into AppConfig.branches, and a
                        // null list leaves the old value in place.
                        AboutUsResponse aboutItem = branchItems.isEmpty() ? null : branchItems.get(0);
                        if (aboutItem != null && aboutItem.getAboutUsList()!=null){
                            AppConfig.branches = aboutItem.getAboutUsList();
                        }
                        int i;
                        // An empty list leaves branchCount and menuItems untouched. Otherwise both
                        // are rebuilt with one Branch per entry; for example, 3 entries give
                        // branchCount 3 and three menu items.
                        if (branchItems.size() > 0){
                            AppConfig.branchCount = branchItems.size();
                            AppConfig.menuItems = new ArrayList<>();
                            for ( i = 0; i< branchItems.size(); i++){
                                AboutUsResponse item = branchItems.get(i);
                                Branch b = new Branch.Builder()
                                        .withBranchName(item.getName())
                                        .withContact(item.getContactUs())
                                        .withImages(item.getGalleryList())
                                        .withAboutUsList(item.getAboutUsList())
                                        .build();
                                AppConfig.menuItems.add(b);
                            }
                        }
                        // The success toast is shown even when the list was empty and no AppConfig
                        // values changed.
                        Toast.makeText(SettingsActivity.this, "Data has Been updated", Toast.LENGTH_SHORT).show();
                    } else {
                        // On an error status only a log line is written and the user sees no
                        // toast.
                        Timber.e("ERROR: refreshAccountData, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    }
                }

                @Override
                public void onFailure(Call<List<AboutUsResponse>> call, Throwable t) {
                    Timber.e("ERROR: refreshAccountData, error mssg: " + (t != null ? t.getMessage() : ""));
                    if (t != null) {
                        Toast.makeText(SettingsActivity.this, "Network Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        //Canceling the tags and branches data call also
        if ( tagsCall != null ) {
            // Cancelling stops pending callbacks from touching this finished activity. Nulling the
            // fields drops the references to the calls.
            tagsCall.cancel();
            tagsCall = null;
        }
        if ( branchesCall != null ) {
            branchesCall.cancel();
            branchesCall = null;
        }
        super.onDestroy();
    }


}
