/*
 * Runs the app's launch screen, which does two jobs. It shows an intro pager of feature slides
 * over a scrolling two-image background, with the slides chosen by integer resource flags. If a
 * student session is stored, it also runs an async chain: refreshAccessToken gets a refresh token
 * from the saved username and password, fetchAccessToken exchanges it for a bearer token,
 * checkValidity confirms the account, loadReports fetches reports and loadTags fetches tags, and
 * only then openMainActivity leaves the screen. The steps share one BlockingLoadingDialog and the
 * global AppConfig state. Each step starts the next from its success callback, and any failure
 * ends in showErrorDialog, whose RETRY restarts the chain from the top.
 */
package app.bridarix.com.e4e;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.NewAboutUs.AboutUsResponse;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.BlockingLoadingDialog;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.subscription.Subscription;
import app.bridarix.com.e4e.notification.NamedItem;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.StorageUtils;

import com.crashlytics.android.Crashlytics;
import com.bridarix.roboto.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.util.Logger;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity behind the launch screen. Each Retrofit call is kept in a field so onDestroy can cancel
 * any request still in flight.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Last tags request started by loadTags. It is held only so onDestroy can cancel it.
     */
    private Call<List<NamedItem>> tagsCall;
    /**
     * Last reports request started by loadReports, cancelled in onDestroy.
     */
    private Call<List<Subscription>> reportsCall;
    /**
     * Request that exchanges a refresh token for an access token, cancelled in onDestroy.
     */
    private Call<AuthToken> accessTokenCall;
    /**
     * Request that trades the stored username and password for a refresh token, cancelled in
     * onDestroy.
     */
    private Call<AuthToken> refreshTokenCall;
    /**
     * Account validity request started by checkValidity, cancelled in onDestroy.
     */
    private Call<Void> validityCall;

    /**
     * One loading dialog shared by the whole token chain. refreshAccessToken always replaces it,
     * while the later steps reuse it and show it only if it is not already showing. Error paths
     * dismiss it before showing an error dialog.
     */
    BlockingLoadingDialog dialog;

    private ViewPager viewPager;
    private CoordinatorLayout contentLayout;
    /**
     * Set to this in onCreate. The RETRY button in showErrorDialog and openMainActivity run
     * against this reference.
     */
    private Activity activity;

    private SplashPagerAdapter pagerAdapter;
    private ImageButton nextButton;
    private ImageView skipButton;
    /**
     * Number of optional feature slides switched on by resource flags. The Notification slide is
     * always present, so the pager has slideCount + 1 pages and the last index equals slideCount.
     */
    private int slideCount = 0;
    /**
     * Index of the page on screen. onPageSelected keeps it in sync with swipes, and the next and
     * skip buttons step it by one.
     */
    private int currentPage = 0;

    /**
     * Static, so SlideFragment (a static nested class) can read it. Index i holds the key of the
     * slide at pager position i, and each fragment picks its layout from this list. The list must
     * be filled in onCreate before the pager creates any fragment.
     */
    public static ArrayList<String> pageTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set locale language
        if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("ar")) {
            LangUtils.setArabicLocale(this);
        } else if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("en")) {
            LangUtils.setEnglishLocale(this);
        } else if (AppUtils.getActivityPreferences(this).getString("lang", App.language).equals("de")) {
            LangUtils.setGermanLocale(this);
        }
        Logger.info("System language saved", "onCreate: " + App.language);
        Logger.info("App language", "onCreate: " + LangUtils.getLanguage(this));
        loadMacAddress();
        activity = this;

        // Restores the current student and the students list from storage. The code below relies
        // on AppConfig.currentStudent to decide whether a session exists.
        AppUtils.loadCurrentStudent(this);
        AppUtils.loadStudentsList(this);

        if (TextUtils.isEmpty(AppUtils.getActivityPreferences(activity).getString("username", null)) ||
                TextUtils.isEmpty(AppUtils.getActivityPreferences(activity).getString("password", null))) {
            AppConfig.preferences.edit().clear().putString("lang", AppConfig.preferences.getString("lang", App.language)).apply();
            AppConfig.currentStudent = null;
            AppConfig.students = null;
        }

        // Starts the branch and about-us request. It runs on its own and the token chain never
        // waits for it.
        loadAccountData();

        // A stored student means a session exists. The user is tagged in Crashlytics and the token
        // chain starts; without a student only storage is cleared and the intro slides stay on
        // screen.
        if (AppConfig.currentStudent != null) {
            Crashlytics.setUserIdentifier(AppConfig.currentStudent.getId().toString());
            Crashlytics.setUserName(AppConfig.currentStudent.getUsername());
            String lang;
            // Chooses the language reported to Crashlytics: the stored preference first, then
            // App.language, then the device locale. That same value is written back if the chain
            // cannot start.
            if (AppConfig.preferences != null) {
                lang = AppConfig.preferences.getString("lang", App.language);
            } else {
                if (!TextUtils.isEmpty(App.language)) {
                    lang = App.language;
                } else {
                    lang = Locale.getDefault().getLanguage();
                }
            }
            Crashlytics.setString("Language", lang);
            // refreshAccessToken only queues its request, so network errors come back later
            // through the callbacks. This catch sees only exceptions thrown while showing the
            // dialog or building the call. On that path it clears storage and preferences, sets
            // LAST_STUDENT_ID to -1 and keeps the language chosen above.
            try {
                refreshAccessToken(activity);
            } catch (Exception e) {
                StorageUtils.clearStorage(this);
                AppConfig.preferences = AppUtils.getActivityPreferences(activity);
                AppConfig.preferences.edit().clear().apply();
                AppConfig.preferences.edit().putInt("LAST_STUDENT_ID", -1).apply();
                AppConfig.preferences.edit().putString("lang", lang).apply();
            }
        } else {
            StorageUtils.clearStorage(this);
        }

        setContentView(R.layout.activity_pager);

        // Two stacked background images scroll together. progress runs from 1 to 0 every 40
        // seconds. With a width of 1080 and progress 0.5, image one sits at 540 and image two at
        // -540, so image two always sits exactly one width to the left of image one. When the
        // animation repeats, image one snaps back to a translation of 1080 and image two to 0.
        final ImageView imageViewOne = findViewById(R.id.background_one);
        final ImageView imageViewTwo = findViewById(R.id.background_two);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(40000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                final float width = imageViewOne.getWidth();
                final float translationX = width * progress;
                imageViewOne.setTranslationX(translationX);
                imageViewTwo.setTranslationX(translationX - width);
            }
        });
        // A failure to start the animation is only printed. The rest of the screen is still set up
        // without the moving background.
        try {
            animator.start();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Builds the slide list in a fixed order, with Notification always first. Each enabled
        // resource flag appends its key and bumps slideCount. For example, with only classview and
        // dailyReport set to 1, the list is [Notification, CV, DR], slideCount is 2 and the pager
        // has 3 pages.
        pageTitles = new ArrayList<>();
        pageTitles.add("Notification");
        if (getResources().getInteger(R.integer.classview) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("CV");
        }

        if (getResources().getInteger(R.integer.dailyReport) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("DR");
        }

        if (getResources().getInteger(R.integer.chatting) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("Chat");
        }

        if (getResources().getInteger(R.integer.foodmenu) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("FM");
        }

        if (getResources().getInteger(R.integer.medicalCare) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("MC");
        }

        if (getResources().getInteger(R.integer.bustracker) == 1){
            slideCount = slideCount + 1;
            pageTitles.add("BusTracker");
        }

        // Change status bar color to a translucent one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decor = window.getDecorView();
            // Lets the layout extend under the status bar and gives the bar a translucent black
            // color. The bar color call exists only from Lollipop on, hence the version check.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }

        pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager());

        nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        // The next button is made visible here only when there are at least two pages; otherwise
        // it keeps the visibility from the layout.
        if (pageTitles.size() > 1) {
            nextButton.setVisibility(View.VISIBLE);
        }
        // On Lollipop and older, the chevron drawable is tinted white in code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            nextButton.setImageDrawable(AppUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_24dp), Color.WHITE));
        }
        skipButton = (ImageButton) findViewById(R.id.intro_btn_skip);
        contentLayout = findViewById(R.id.main_content);

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // Parallax effect for the slide images
        viewPager.setPageTransformer(
                true, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        // position is the page's offset from the centre in page widths: 0 on
                        // screen and ±1 one full page away. Pages beyond ±1 only get alpha 1,
                        // while pages inside that range move their img1 to img6 layers by
                        // different fractions of pageWidth, which gives the parallax depth.
                        int pageWidth = page.getWidth();

                        if (position < -1) { // [-Infinity,-1)
                            // This page is way off-screen to the left.
                            page.setAlpha(1);
                        } else if (position <= 1) { // [-1,1]
                            ImageView main1 = page.findViewById(R.id.img1);
                            ImageView main2 = page.findViewById(R.id.img2);
                            ImageView main3 = page.findViewById(R.id.img3);
                            ImageView main4 = page.findViewById(R.id.img4);
                            ImageView main5 = page.findViewById(R.id.img5);
                            ImageView main6 = page.findViewById(R.id.img6);
                            // The root id of the page tells which slide layout is being moved, and
                            // each layout has its own set of speed factors. pageWidth is an int,
                            // so pageWidth / 2 uses integer division before the multiply. With a
                            // width of 1080 at position 0.5, img1 moves 540, img2 270 and img4
                            // 135.
                            if (page.getId() == R.id.mainOne) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 2 * position);
                                main3.setTranslationX(pageWidth / 2 * position);

                                main4.setTranslationX(pageWidth / 4 * position);

                                main5.setTranslationX(pageWidth / 5 * position);

                                main6.setTranslationX(pageWidth / 6 * position);
                            } else if (page.getId() == R.id.mainTwo) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 1 * position);

                                // Dividing by 1.5f switches to float math. With a width of 1080 at
                                // position 0.5, these two layers move 360.
                                main3.setTranslationX(pageWidth / 1.5f * position);
                                main4.setTranslationX(pageWidth / 1.5f * position);

                                main5.setTranslationX(pageWidth / 2 * position);
                                main6.setTranslationX(pageWidth / 2 * position);

                            } else if (page.getId() == R.id.mainThree) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 1 * position);

                                main3.setTranslationX(pageWidth / 2 * position);
                                main4.setTranslationX(pageWidth / 2 * position);

                                main5.setTranslationX(pageWidth / 3 * position);
                                main6.setTranslationX(pageWidth / 3 * position);
                            } else if (page.getId() == R.id.mainFour) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 1 * position);

                                main3.setTranslationX(pageWidth / 2 * position);
                                main4.setTranslationX(pageWidth / 2 * position);

                                main5.setTranslationX(pageWidth / 5 * position);

                                main6.setTranslationX(pageWidth / 6 * position);
                            } else if (page.getId() == R.id.mainFive) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 2 * position);

                                main3.setTranslationX(pageWidth / 3 * position);

                                // This layer moves on the Y axis with the same 1/4 factor that
                                // other slides apply on X.
                                main4.setTranslationY(pageWidth / 4 * position);

                                main5.setTranslationX(pageWidth / 5 * position);

                                main6.setTranslationX(pageWidth / 6 * position);
                            } else if (page.getId() == R.id.mainSix) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 2 * position);

                                main3.setTranslationX(pageWidth / 3 * position);

                                main4.setTranslationY(pageWidth / 4 * position);

                                main5.setTranslationX(pageWidth / 5 * position);

                                main6.setTranslationX(pageWidth / 6 * position);
                            } else if (page.getId() == R.id.mainSeven) {
                                main1.setTranslationX(pageWidth * position);

                                main2.setTranslationX(pageWidth / 2 * position);

                                main3.setTranslationX(pageWidth / 3 * position);

                                main4.setTranslationY(pageWidth / 4 * position);

                                main5.setTranslationX(pageWidth / 5 * position);

                                main6.setTranslationX(pageWidth / 6 * position);
                            }
                        } else { // (1,+Infinity]
                            // This page is way off-screen to the right.
                            page.setAlpha(1);
                        }
                    }
                }
        );

        // Ties the dot indicator to the pager, so there is one dot per page from getCount.
        CircleIndicator indicator = findViewById(R.id.indicator);

        indicator.setViewPager(viewPager);
        // Starts on the first page, because currentPage is still 0 here.
        viewPager.setCurrentItem(currentPage);

        // Set the right background to the right slide when is pressed one of the buttons or a swipe gesture is happened
        final int color1 = ContextCompat.getColor(this, R.color.splash1);
        final int color2 = ContextCompat.getColor(this, R.color.splash2);
        final int color3 = ContextCompat.getColor(this, R.color.splash3);
        final int color4 = ContextCompat.getColor(this, R.color.splash4);
        final int color5 = ContextCompat.getColor(this, R.color.splash5);
        final int color6 = ContextCompat.getColor(this, R.color.splash6);
        final int color7 = ContextCompat.getColor(this, R.color.splash7);

        // One background color per pager position, seven in all. That covers the largest possible
        // pager: Notification plus six optional slides.
        final int[] colors = {color1, color2, color3, color4, color5, color6, color7};

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the current page's color toward the next page's color by how far the
                // swipe has gone. At position 1 with offset 0.25, the color is 25% of the way from
                // color2 to color3. On the last page, position equals slideCount and both ends use
                // the same color.
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colors[position], colors[position == slideCount ? position : position + 1]);
                viewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes as well as button taps. On settling, it
                // sets the page's solid color so no rounding from the blend remains.
                currentPage = position;
                switch (position) {
                    case 0:
                        viewPager.setBackgroundColor(color1);
                        break;
                    case 1:
                        viewPager.setBackgroundColor(color2);
                        break;
                    case 2:
                        viewPager.setBackgroundColor(color3);
                        break;
                    case 3:
                        viewPager.setBackgroundColor(color4);
                        break;
                    case 4:
                        viewPager.setBackgroundColor(color5);
                        break;
                    case 5:
                        viewPager.setBackgroundColor(color6);
                        break;
                    case 6:
                        viewPager.setBackgroundColor(color7);
                        break;
                }
                // The next button hides on the last page and the skip button on the first, so the
                // buttons cannot move past either end.
                nextButton.setVisibility(position == slideCount ? View.GONE : View.VISIBLE);
                skipButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Next button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page forward with a smooth scroll. onPageSelected then stores the same
                // index again.
                currentPage = currentPage + 1;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

        // Skip button listener
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button moves back one page, despite its name.
                currentPage = currentPage - 1;
                viewPager.setCurrentItem(currentPage, true);
            }
        });

    }

    /**
     * Fetches the about-us data for the account id in string resources. The first response item's
     * about-us list becomes AppConfig.branches. Every item becomes a Branch built from its name,
     * contact, gallery and about-us list, and is stored in AppConfig.menuItems with
     * AppConfig.branchCount set to the item count. An empty list leaves all three untouched, and
     * errors are only logged.
     */
    private void loadAccountData() {
        App.getSecondaryService().getBranchesData(getString(R.string.accountID)).enqueue(new Callback<List<AboutUsResponse>>() {
            @Override
            public void onResponse(
                    Call<List<AboutUsResponse>> call, Response<List<AboutUsResponse>> response
            ) {
                // Just for clarifying the fact that the response came from the cache
                okhttp3.Response cacheResponse = response.raw().cacheResponse();
                if (cacheResponse != null) {
                    Logger.debug("RESPONSE FROM CACHE: getAccountData");
                }

                okhttp3.Response networkResponse = response.raw().networkResponse();
                if (networkResponse != null) {
                    Logger.debug("RESPONSE FROM SERVER: getAccountData");
                }
                if (response.isSuccessful()) {
                    Logger.info("Account data retrieved successfully!");

                    List<AboutUsResponse> aboutUsResponse = response.body();

                    // Guards get(0) against an empty list.
                    AboutUsResponse aboutItem = aboutUsResponse.isEmpty() ? null : aboutUsResponse.get(0);

                    if (aboutItem != null && aboutItem.getAboutUsList() != null) {
                        AppConfig.branches = aboutItem.getAboutUsList();
                    }

                    if (aboutUsResponse.size() > 0) {
                        AppConfig.branchCount = aboutUsResponse.size();

                        // menuItems is replaced, not appended to, so repeated loads do not
                        // duplicate branches.
                        AppConfig.menuItems = new ArrayList<>();
                        //**************** Adding pages
                        for (int i = 0; i < aboutUsResponse.size(); i++) {
                            AboutUsResponse f = aboutUsResponse.get(i);
                            Branch menu = new Branch.Builder()
                                    .withBranchName(f.getName())
                                    .withContact(f.getContactUs())
                                    .withImages(f.getGalleryList())
                                    .withAboutUsList(f.getAboutUsList())
                                    .build();

                            AppConfig.menuItems.add(menu);
                        }
                        //**************** End Adding Pages
                    }
                } else {
                    Logger.error("Error: getAccountData, " + "error mssg: " +
                            (response.errorBody() != null ? response.errorBody().toString() : ""));
                }
            }

            @Override
            public void onFailure(
                    Call<List<AboutUsResponse>> call, Throwable t
            ) {
                Logger.error("Error: getAccountData, " + "error mssg: " + (t != null ? t.getMessage() : ""));
            }
        });
    }

    /**
     * Third step of the chain: asks the server whether the account is still valid, using the
     * bearer token set by fetchAccessToken. A stored parentId of -1 means a student login and
     * sends the current student's id. Otherwise it sends "parent" with parentId. Success records
     * "valid" = true and moves on to loadReports.
     */
    public void checkValidity(final Activity activity) {

        // Reuses the dialog left by the earlier steps and shows it only if it is hidden, so two
        // loading dialogs are never stacked.
        if (dialog == null) {
            dialog = new BlockingLoadingDialog(activity);

        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        AppConfig.preferences = AppUtils.getActivityPreferences(activity);
        int parentId = AppConfig.preferences.getInt("parentId", -1);
        String userType;
        String id;
        if (parentId == -1) {
            userType = "student";
            id = String.valueOf(AppConfig.currentStudent.getId());
        } else {
            userType = "parent";
            id = String.valueOf(parentId);
        }

        validityCall = App.getPrimaryService().checkValidity(userType, id, AppConfig.accessToken);
        validityCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(
                    Call<Void> call, Response<Void> response
            ) {
                // Just for clarifying the fact that the response came from the cache
                okhttp3.Response cacheResponse = response.raw().cacheResponse();
                if (cacheResponse != null) {
                    Logger.debug("RESPONSE FROM CACHE: checkValidity");
                }

                okhttp3.Response networkResponse = response.raw().networkResponse();
                if (networkResponse != null) {
                    Logger.debug("RESPONSE FROM SERVER: checkValidity");
                }

                if (response.isSuccessful()) {
                    AppUtils.getActivityPreferences(activity).edit().putBoolean("valid",
                            true).apply();

                    loadReports();

                } else {
                    // Only the body's toString() is logged here, and that does not read the
                    // stream. string() below can therefore still read the text, which OkHttp
                    // allows only once.
                    Logger.error("ERROR: checkValidity, error mssg: " +
                            (response.errorBody() != null ? response.errorBody().toString() : ""));

                    if (!isFinishing())
                        dialog.dismiss();
                    if (response.errorBody() != null) {
                        String json = null;
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // An error body containing "Invalid" means the account was deactivated or
                        // deleted. Any other error, or one with no body, is shown as an internal
                        // server error.
                        if (json != null && json.contains("Invalid")) {
                            showErrorDialog(getString(R.string.inactive_deleted_account_error_mssg));
                        } else {
                            showErrorDialog(getString(R.string.internal_server_error));
                        }
                    } else {
                        showErrorDialog(getString(R.string.internal_server_error));
                    }
                }
            }

            @Override
            public void onFailure(
                    Call<Void> call, Throwable t
            ) {
                Logger.error("ERROR: checkValidity, " + "error mssg: " + (t != null ? t.getMessage() : ""));

                if (!isFinishing())
                    dialog.dismiss();

                // Picks a message from the failure text. "Invalid" maps to the inactive-account
                // message. A hostname lookup failure lets an account that passed validation before
                // carry on offline into loadReports, and shows the no-internet message otherwise.
                // Everything else is a server error.
                if (t != null && t.getMessage() != null && t.getMessage().contains("Invalid")) {
                    showErrorDialog(getString(R.string.inactive_deleted_account_error_mssg));
                } else if (t != null && t.getMessage() != null && t.getMessage().
                        contains("No address associated with hostname")) {
                    boolean isValid = AppUtils.getActivityPreferences(activity).getBoolean("valid", false);
                    if (isValid) {
                        loadReports();
                    } else {
                        showErrorDialog(getString(R.string.no_internet));
                    }
                } else {
                    showErrorDialog(getString(R.string.internal_server_error));
                }
            }
        });
    }

    /**
     * First step of the chain, and the target of the RETRY button. It shows a new loading dialog
     * and sends the stored username and password (empty strings if missing) to get a refresh
     * token. A response carrying a refresh token value goes to fetchAccessToken; any other outcome
     * dismisses the dialog and shows the generic error.
     */
    public void refreshAccessToken(final Activity activity) {
        dialog = new BlockingLoadingDialog(activity);
        dialog.show();

        AppConfig.preferences = AppUtils.getActivityPreferences(activity);

        refreshTokenCall = App.getSecondaryService().getRefreshToken(
                AppConfig.preferences.getString("username", ""),
                AppConfig.preferences.getString("password", ""));
        refreshTokenCall.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: getAccessToken");
                }

                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: getAccessToken");
                }
                if (response.isSuccessful()) {
                    Logger.info("Access token retrieved successfully!");

                    AuthToken refreshTokenResponse = response.body();
                    // A successful response whose refresh token is missing or has no value counts
                    // as an error, because the next step needs that value.
                    if (refreshTokenResponse.getRefreshToken() != null && refreshTokenResponse.
                            getRefreshToken().getValue() != null) {
                        fetchAccessToken(refreshTokenResponse, activity);
                    } else {
                        // The dialog is dismissed only while the activity is not finishing, to
                        // avoid touching a dialog whose window is going away.
                        if (!isFinishing())
                            dialog.dismiss();
                        showErrorDialog(getResources().getString(R.string.error));
                    }
                } else {
                    Logger.error("ERROR: getAccessToken, " + "error mssg: " +
                            (response.errorBody() != null ? response.errorBody().toString() : ""));
                    if (!isFinishing())
                        dialog.dismiss();
                    showErrorDialog(getResources().getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                Logger.error("ERROR: getAccessToken, " + "error mssg: " + (t != null ? t.getMessage() : ""));
                if (!isFinishing())
                    dialog.dismiss();
                showErrorDialog(getResources().getString(R.string.error));
            }
        });
    }

    /**
     * Second step: exchanges the refresh token's value for an access token. The token is kept in
     * AppConfig.accessToken as "bearer " followed by its value. It is also saved under "OAUTH"
     * with the current epoch milliseconds in "OAUTHStartDate", and then checkValidity runs. A
     * missing value, an HTTP error and a transport failure all end in the same no-internet dialog.
     */
    private void fetchAccessToken(AuthToken refreshTokenResponse, final Activity activity) {
        // Covers a call that arrives without going through refreshAccessToken, which would leave
        // no dialog yet.
        if (dialog == null) {
            dialog = new BlockingLoadingDialog(activity);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }

        accessTokenCall = App.getSecondaryService().getAccessToken(refreshTokenResponse.
                getRefreshToken().getValue());
        accessTokenCall.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: getAccessToken");
                }

                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: getAccessToken");
                }

                if (response.isSuccessful()) {
                    Logger.info("Access token retrieved successfully!");

                    AuthToken accessTokenResponse = response.body();
                    if (accessTokenResponse.getValue() != null) {
                        AppConfig.accessToken = "bearer " + accessTokenResponse.getValue();

                        AppUtils.getActivityPreferences(activity).edit().putString("OAUTH",
                                AppConfig.accessToken).apply();
                        AppUtils.getActivityPreferences(activity).edit().
                                putLong("OAUTHStartDate", System.currentTimeMillis()).apply();
                        checkValidity(activity);
                    } else {
                        Logger.error("ERROR: getAccessToken, " +
                                "error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                        if (!isFinishing())
                            dialog.dismiss();
                        showErrorDialog("No internet connection");
                    }
                } else {
                    if (!isFinishing())
                        dialog.dismiss();
                    showErrorDialog("No internet connection");
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                Logger.error("ERROR: getAccessToken, " + "error mssg: " + (t != null ? t.getMessage() : ""));
                if (!isFinishing())
                    dialog.dismiss();
                showErrorDialog("No internet connection");
            }
        });
    }

    /**
     * Starts the main screen and finishes this one, so Back does not return to the splash. A null
     * activity does nothing.
     */
    private void openMainActivity(final Activity activity) {
        if (activity != null) {
            activity.startActivity(MainActivity.createIntent(activity));
            activity.finish();
        }
    }

    /**
     * Takes a View parameter, the signature a layout's android:onClick handler needs. It opens the
     * login screen on top of this one without finishing it.
     */
    public void Login(View view) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * Click handler that opens the access code screen.
     */
    public void Register(View view) {
        Intent i = new Intent(SplashActivity.this, AccessCodeActivity.class);
        startActivity(i);
    }

    /**
     * Click handler that opens the tour screen.
     */
    public void takeATour(View view) {
        Intent i = new Intent(SplashActivity.this, TakeATourActivity.class);
        startActivity(i);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter. Its page count comes from slideCount, and the fragment for each position is
     * looked up through pageTitles.
     */
    public class SplashPagerAdapter extends FragmentPagerAdapter {

        public SplashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes a 1-based section number; SlideFragment subtracts 1 to index pageTitles.
            // Position 2 gives section 3, which reads pageTitles.get(2).
            return SlideFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // One page per optional slide plus the always-present Notification slide.
            return slideCount + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels for positions 0 to 5. Any other position has no title and returns null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
                case 4:
                    return "SECTION 5";
                case 5:
                    return "SECTION 6";
            }
            return null;
        }
    }

    /**
     * Static fragment for one intro slide. It carries only its section number in its arguments,
     * and reads the shared static pageTitles to pick its layout and texts.
     */
    public static class SlideFragment extends Fragment {
        // New fragment is being created
        public static SlideFragment newInstance(int sectionNumber) {
            SlideFragment fragment = new SlideFragment();
            Bundle args = new Bundle();
            // The section number is stored in the arguments bundle, which Android keeps when it
            // recreates the fragment.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState
        ) {
            // Generate the appropriate layout
            return createSlideView(pageTitles.get(getArguments().getInt("section_number") - 1), inflater, container);
        }

        // Create the view
        private View createSlideView(String pageTitle, LayoutInflater inflater, ViewGroup container) {
            // Maps a slide key to its layout (fragment_pager1 to 7) and its title and description
            // strings. A string is set only if it is non-empty, so an empty resource keeps the
            // layout's own text. A key not listed here returns null.
            switch (pageTitle) {
                case "Notification": {
                    View rootView = inflater.inflate(R.layout.fragment_pager1, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_Notification);
                    final String slideDescription = getResources().getString(R.string.splash_description_Notification);
                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "CV": {
                    View rootView = inflater.inflate(R.layout.fragment_pager2, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_CV);
                    final String slideDescription = getResources().getString(R.string.splash_description_CV);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "DR": {
                    View rootView = inflater.inflate(R.layout.fragment_pager3, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_DR);
                    final String slideDescription = getResources().getString(R.string.splash_description_DR);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "Chat": {
                    View rootView = inflater.inflate(R.layout.fragment_pager4, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_Chat);
                    final String slideDescription = getResources().getString(R.string.splash_description_Chat);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "FM": {
                    View rootView = inflater.inflate(R.layout.fragment_pager5, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_FM);
                    final String slideDescription = getResources().getString(R.string.splash_description_FM);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "MC": {
                    View rootView = inflater.inflate(R.layout.fragment_pager6, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_MC);
                    final String slideDescription = getResources().getString(R.string.splash_description_MC);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
                case "BusTracker": {
                    View rootView = inflater.inflate(R.layout.fragment_pager7, container, false);

                    final String slideTitle = getResources().getString(R.string.splash_title_BT);
                    final String slideDescription = getResources().getString(R.string.splash_description_BT);

                    if (slideTitle.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section_label);
                        textView.setText(slideTitle);
                    }
                    if (slideDescription.length() > 0) {
                        TextView textView = rootView.findViewById(R.id.section2_label);
                        textView.setText(slideDescription);
                    }
                    return rootView;
                }
            }
            return null;
        }
    }

    /**
     * Modal error dialog that cannot be cancelled by back or an outside tap. OK only closes it and
     * leaves the user on the splash. RETRY runs refreshAccessToken again, which restarts the whole
     * chain from the saved credentials.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).
                setCancelable(false).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshAccessToken(activity);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores whatever MAC string the current Wi-Fi connection info reports into
     * AppConfig.macAddress for use elsewhere.
     */
    private void loadMacAddress() {
        //get mac address
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        AppConfig.macAddress = info.getMacAddress();
    }

    /**
     * Fourth step: fetches reports for the numeric account id in string resources. A non-numeric
     * value would make parseInt throw. Reports are optional: success stores them in
     * AppConfig.customReports, and success, HTTP error and failure all go on to loadTags.
     */
    private void loadReports() {
        Integer accountId = Integer.parseInt(getResources().getString(R.string.accountID));
        reportsCall = App.getSecondaryService().getReports(accountId);
        reportsCall.enqueue(new Callback<List<Subscription>>() {
            @Override
            public void onResponse(Call<List<Subscription>> call, Response<List<Subscription>> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: getReports");
                }
                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: getReports");
                }
                if (response.isSuccessful()) {
                    Logger.info("Reports retrieved successfully!");

                    AppConfig.customReports = response.body();
                    Logger.debug(response.body().toString());
                } else {
                    Logger.error("ERROR: getReports, " +
                            "error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                }

                loadTags(SplashActivity.this);
            }

            @Override
            public void onFailure(Call<List<Subscription>> call, Throwable t) {
                Logger.error("ERROR: getReports, " + "error mssg: " + (t != null ? t.getMessage() : ""));
                loadTags(SplashActivity.this);
            }
        });
    }

    /**
     * Last step before leaving: fetches the tags for the current student's school with the bearer
     * token. A successful response opens the main screen. AppConfig.tags is replaced only by a
     * non-empty list, so an empty reply keeps any earlier tags. An HTTP error shows the generic
     * error with RETRY.
     */
    public void loadTags(final Context context) {
        final SharedPreferences preferences = AppUtils.getActivityPreferences(context);
        tagsCall = App.getSecondaryService().getTags(AppConfig.currentStudent.getSchoolId(), AppConfig.accessToken);
        tagsCall.enqueue(new Callback<List<NamedItem>>() {
            @Override
            public void onResponse(Call<List<NamedItem>> call, Response<List<NamedItem>> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: getTagsRetrofit");
                }
                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: getTagsRetrofit");
                }
                if (response.isSuccessful()) {
                    Logger.info("Tags retrieved successfully!");

                    if (response.body().size() > 0) {
                        AppConfig.tags = response.body();
                    }

                    openMainActivity(activity);
                } else {
                    Logger.error("ERROR: getTagsRetrofit, " +
                            "error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    if (!isFinishing())
                        dialog.dismiss();
                    showErrorDialog(getResources().getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<List<NamedItem>> call, Throwable t) {
                Logger.error("ERROR: getTagsRetrofit, " + "error mssg: " + (t != null ? t.getMessage() : ""));

                // On a transport failure with a throwable, the saved "SchoolTags" entry and its
                // "tagsStartDate" timestamp are reset before the error dialog is shown.
                if (t != null) {
                    Logger.debug(t);
                    preferences.edit().putString("SchoolTags", null).apply();
                    preferences.edit().putLong("tagsStartDate", 0).apply();
                    if (!isFinishing())
                        dialog.dismiss();
                    showErrorDialog(getResources().getString(R.string.error));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The loading dialog is dismissed whenever the screen loses focus, including when
        // openMainActivity starts the next activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cancels every request that may still be running and drops the references, so no request
        // from this screen stays in flight after it is destroyed.
        if (accessTokenCall != null) {
            accessTokenCall.cancel();
            accessTokenCall = null;
        }
        if (refreshTokenCall != null) {
            refreshTokenCall.cancel();
            refreshTokenCall = null;
        }
        if (reportsCall != null) {
            reportsCall.cancel();
            reportsCall = null;
        }
        if (validityCall != null) {
            validityCall.cancel();
            validityCall = null;
        }
        if (tagsCall != null) {
            tagsCall.cancel();
            tagsCall = null;
        }
        super.onDestroy();
    }
}
