/*
 * Runs the main screen after sign-in: a navigation drawer whose account header lists each student
 * in AppConfig.students and whose items swap fragments into frame_container. onCreate loads the
 * students, requests the health policy, builds the header and the drawer, and then calls
 * refreshDrawerItems. That method rebuilds the items from the current student's features and hands
 * off to showTheRightFragment, which opens the screen named by a pending push in GcmIntentService,
 * or else clicks the item at position 1. Unread badge counts live on AppConfig.currentStudent and
 * on its entry in AppConfig.students, and opening a screen clears and saves both. A collapsible
 * tag bar filters notifications, and two chained background tasks register the device for push
 * messages.
 */
package app.bridarix.com.e4e;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.NewAboutUs.GalleryMainFragment;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.database.MessageDbAdapter;
import app.bridarix.com.e4e.dialog.ActionDialog;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.BusTrackerFragment;
import app.bridarix.com.e4e.fragments.ChannelBookMainFragment;
import app.bridarix.com.e4e.fragments.ChatFragment;
import app.bridarix.com.e4e.fragments.ClassViewFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.fragments.FoodMenuMainFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMainFragment;
import app.bridarix.com.e4e.fragments.NotificationsFragment;
import app.bridarix.com.e4e.fragments.PermissionNoteFragment;
import app.bridarix.com.e4e.fragments.SendFeedbackFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.checkup.CheckupSettings;
import app.bridarix.com.e4e.notification.NamedItem;
import app.bridarix.com.e4e.student.Feature;
import app.bridarix.com.e4e.subscription.Subscription;
import app.bridarix.com.e4e.service.GcmIntentService;
import app.bridarix.com.e4e.tasks.BaseTask;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.AuthUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.MyCoordinatorLayout;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StorageUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import butterknife.BindView;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;
import timber.log.Timber;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.bridarix.roboto.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Set as the support action bar in onCreate. Its height is also the reference for telling when
     * the app bar is fully collapsed.
     */
    Toolbar toolbar;
    /**
     * Both activity and context point at this instance from the middle of onCreate on. Once the
     * network check passes, context is replaced by the application context, and the drawer item
     * titles and the Ion download read it.
     */
    private Activity activity;
    private Context context;
    /**
     * Shared with GcmRegistrationTask, which creates the instance itself if this is still null
     * when it runs.
     */
    private com.google.android.gms.gcm.GoogleCloudMessaging gcmInstance;
    private GcmRegistrationTask gcmRegistrationTask;
    long selectedStudentId;
    private AccountHeader accountHeader = null;
    private Drawer drawer = null;
    private BroadcastReceiver badgeReceiver;
    /**
     * Identifier of the drawer item whose screen is showing. The click listener does nothing for
     * an item whose identifier equals this value, and 0 means no screen, so the next click always
     * acts.
     */
    int currentFragmentId;
    /**
     * Host of every fragment placed by the drawer and the show helpers. It is made visible on the
     * first transaction from the click listener.
     */
    @BindView(R.id.frame_container)
    CoordinatorLayout frame_container;
    /**
     * Read from preferences in onCreate or written by GcmRegistrationTask, then read by
     * ServerRegistrationTask when it builds the request body.
     */
    private String registrationId;

    @BindView(R.id.subtitle_tag)
    TextView tagSubtitle;
    @BindView(R.id.tags_container_layout)
    FlowLayout tagsContainer;
    @BindView(R.id.AppBarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.main_coordinator)
    MyCoordinatorLayout mainCorCoordinatorLayout;
    @BindView(R.id.tags_linear_layout_container)
    LinearLayout tagsLayoutContainer;
    @BindView(R.id.select_tag_button)
    RelativeLayout selectTagButton;
    @BindView(R.id.date_picker_arrow)
    ImageView arrow;

    /**
     * Kept so onDestroy can drop the reference to the logout confirmation.
     */
    ActionDialog logoutDialog;
    private LayoutInflater inflater;
    /**
     * Static and true only after setupTags has found at least one tag. The offset listener,
     * showTagSelector and the subtitle updates all check it.
     */
    public static boolean tagsAvailable = false;
    /**
     * Static, so it outlives a single instance until onDestroy resets it. The value -1 stands for
     * the All Tags chip. Any other value is the id of the chosen tag and is passed to
     * NotificationsFragment.
     */
    private static int selectedTagId = -1;
    /**
     * True while the tag chips are shown. collapseTags clears it at once, but expandTags sets it
     * only after its 300 ms delay, through showTags.
     */
    private boolean tagsExpanded = false;
    ServerRegistrationTask serverRegistrationTask;
    /**
     * Both calls are kept in fields so onDestroy can cancel any that are still in flight.
     */
    private Call<List<Subscription>> reportsCall;
    private Call<CheckupSettings> healthPolicyCall;

    /**
     * A header profile whose drawer identifier equals this value makes onProfileChanged append a
     * new profile.
     */
    int addProfileItemId = 2;

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.mainActivityVisible = true;
        // Registered only while the activity is in the foreground, and unregistered in onPause.
        // Badge broadcasts that arrive while the screen is hidden are therefore not handled here.
        // refreshDrawerItems reads the saved counts again when it next runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter("com.bridarix.app.MainActivty"));
        // The stored language takes precedence over App.language. A value other than ar, en or de
        // leaves the current locale and layout direction unchanged. Only Arabic switches to
        // right-to-left.
        if (AppUtils.getActivityPreferences(this)
                .getString("lang", App.language)
                .equals("ar")) {
            LangUtils.setArabicLocale(this);
            LangUtils.setRtlLayout(this);
        } else if (AppUtils.getActivityPreferences(this)
                .getString("lang", App.language)
                .equals("en")) {
            LangUtils.setEnglishLocale(this);
            LangUtils.setLtrLayout(this);
        } else if (AppUtils.getActivityPreferences(this)
                .getString("lang", App.language)
                .equals("de")) {
            LangUtils.setGermanLocale(this);
            LangUtils.setLtrLayout(this);
        }
        // When a push has arrived, rebuilding the drawer also runs showTheRightFragment, which
        // opens the screen the push names.
        if (GcmIntentService.gcmReceived) {
            refreshDrawerItems();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // check that user's token validity (OAUTH)
        long duration = System.currentTimeMillis() - AppUtils.getActivityPreferences(this)
                .getLong("OAUTHStartDate", 0);
        // One hour is 1 * 60 * 60 * 1000 = 3,600,000 ms, and times 24 * 6 that gives 518,400,000
        // ms, or six days. A missing OAUTHStartDate reads as 0, so the duration becomes the whole
        // epoch time and the user is always sent back to the splash screen.
        if (duration >= (1 * 60 * 60 * 1000) * 24 * 6) { // oauth expired
            // re-login
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing removes this screen from the back stack, so returning from the splash
            // screen does not land on a session that has expired.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static visibility flag is set true in onResume and false here and in onDestroy.
        AppConfig.mainActivityVisible = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.mainActivityVisible = false;
        // Resetting the static tag choice means the next instance starts on All Tags.
        selectedTagId = -1;
        if (gcmInstance != null)
            gcmInstance = null;
        if (context != null)
            context = null;
        if (registrationId != null)
            registrationId = null;
        if (activity != null)
            activity = null;
        if (accountHeader != null)
            accountHeader = null;
        if (drawer != null)
            drawer = null;
        if (badgeReceiver != null)
            badgeReceiver = null;
        if (logoutDialog != null)
            logoutDialog = null;
        // Stops the registration tasks and any pending Retrofit calls that belong to this
        // instance.
        if (gcmRegistrationTask != null) {
            gcmRegistrationTask.cancel(true);
            gcmRegistrationTask = null;
        }
        if (serverRegistrationTask != null) {
            serverRegistrationTask.cancel(true);
            serverRegistrationTask = null;
        }
        if (healthPolicyCall != null) {
            healthPolicyCall.cancel();
            healthPolicyCall = null;
        }
        if (reportsCall != null) {
            reportsCall.cancel();
            reportsCall = null;
        }
        // Clears the pending push, so a later instance does not open a screen for a push that has
        // already been seen.
        GcmIntentService.gcmReceived = false;
        GcmIntentService.featureType = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Crash reports get the current student's id and username. For Language the order is: the
        // saved lang preference when AppConfig.preferences exists, else App.language if it is not
        // empty, else the device locale's language, for example de on a German device with no
        // stored choice.
        if (AppConfig.currentStudent != null) {
            Crashlytics.setUserIdentifier(AppConfig.currentStudent.getId().toString());
            Crashlytics.setUserName(AppConfig.currentStudent.getUsername());
            Crashlytics.setString(
                    "Language",
                    AppConfig.preferences != null ? AppConfig.preferences.getString("lang",
                            App.language) : !TextUtils.isEmpty(App.language) ? App.language : Locale
                            .getDefault().getLanguage());
        }

        // Binding has to happen before any @BindView field is used. The offset listener and
        // setupTags below both use those fields.
        ButterKnife.bind(this);
        // The students list and the current student must be loaded before the header loop and
        // refreshDrawerItems read AppConfig.students and AppConfig.currentStudent.
        AppUtils.loadStudentsList(this);
        AppUtils.loadCurrentStudent(this);
        // Nammu must be initialised before the health policy callback can call askForPermission.
        Nammu.init(this);


        if (AppConfig.syncing)
            AuthUtils.refreshAccessToken(this);
        // Header profiles whose icon is given as a URL (the imageUrl branch below) are loaded
        // through Picasso with the library's placeholder. cancel drops a pending Picasso request
        // for a view when the drawer library asks for it.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.with(imageView.getContext())
                        .load(uri)
                        .placeholder(placeholder)
                        .into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });

        // The health policy is only requested when the medicalCare resource flag is 1.
        if (getResources().getInteger(R.integer.medicalCare) == 1) {
            // Path of the earlier copy of the policy, built from the download directory and the
            // health_policy string, with no extension.
            File healthPolicyFile = new File(AppConfig.downloadDirectory + "/"
                    + getResources().getString(R.string.health_policy));
            // Sent with the account id resource and the current access token.
            healthPolicyCall = App.getPrimaryService().getAccountHealthPolicy(getString(R.string.accountID),
                    AppConfig.accessToken);
            healthPolicyCall.enqueue(new retrofit2.Callback<CheckupSettings>() {
                @Override
                public void onResponse(Call<CheckupSettings> call, Response<CheckupSettings> response) {
                    // A response that is successful and has a body stores has_health_policy true
                    // and the policy serialised to JSON with Gson, and only then deletes the old
                    // file and starts the download.
                    if (response.isSuccessful() && response.body() != null) {
                        Timber.d("Health policy received!");
                        AppUtils.getActivityPreferences(getApplicationContext())
                                .edit()
                                .putBoolean("has_health_policy", true)
                                .apply();
                        String json = new Gson().toJson(response.body());
                        AppUtils.getActivityPreferences(getApplicationContext())
                                .edit()
                                .putString("health_policy", json)
                                .apply();

                        // remove the previous copy before downloading the new policy
                        if (healthPolicyFile.exists())
                            Timber.d(
                                    "Old health policy file deletion status: ",
                                    healthPolicyFile.delete());
                        // From Android M on, write access to external storage is a runtime
                        // permission. If the user refuses, nothing is downloaded, but the flag and
                        // the JSON saved above stay. On older versions the permission is granted
                        // at install, so the download starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // activity is assigned later in onCreate. Retrofit delivers this
                            // callback on the main thread after onCreate has returned, so the
                            // field is set by the time it is read here.
                            if (ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                downloadHealthPolicy(response.body()
                                        .getHealthPolicyUrl());
                            } else {
                                Nammu.askForPermission(
                                        activity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        new PermissionCallback() {
                                            @Override
                                            public void permissionGranted() {
                                                downloadHealthPolicy(response.body()
                                                        .getHealthPolicyUrl());
                                            }

                                            // A refusal leaves the policy metadata saved and the
                                            // file not downloaded.
                                            @Override
                                            public void permissionRefused() {
                                            }
                                        });
                            }
                        } else {
                            downloadHealthPolicy(response.body()
                                    .getHealthPolicyUrl());
                        }
                    } else {
                        // Only the boolean is overwritten on a failed or empty response. Any
                        // health_policy JSON saved by an earlier success stays in preferences.
                        AppUtils.getActivityPreferences(getApplicationContext())
                                .edit()
                                .putBoolean("has_health_policy", false)
                                .apply();
                        Timber.e("Failed to get health policy, error mssg:"
                                + (response.errorBody() != null ? response.errorBody().toString()
                                : ""));
                    }
                }

                @Override
                public void onFailure(Call<CheckupSettings> call, Throwable t) {
                    // A transport failure is handled like an unsuccessful response: the flag
                    // becomes false and the cached JSON is left as it was.
                    AppUtils.getActivityPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("has_health_policy", false)
                            .apply();
                    Timber.e("Failed to get health policy, error mssg:"
                            + (t != null ? t.getMessage() : ""));
                }
            });
        }


        this.context = this;
        this.activity = this;
        // addTag inflates each chip with this inflater, so it must be set before setupTags runs.
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The app bar counts as fully collapsed when verticalOffset equals minus the collapsing
        // layout's height plus the toolbar's height. With heights of 300 and 56 that is -244: the
        // arrow turns back to 0 and scrolling of the coordinator is switched off.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (tagsAvailable)
                    if (verticalOffset == -mCollapsingToolbarLayout.getHeight()
                            + toolbar.getHeight()) {
                        //close
                        tagsExpanded = false;
                        ViewCompat.animate(arrow).rotation(0).start();
                        mainCorCoordinatorLayout.setAllowForScroll(false);
                    } else {
                        // Any other offset counts as expanded. The flag makes the arrow turn and
                        // the scroll switch run once per expansion, not on every pixel of
                        // movement.
                        if (!tagsExpanded) {
                            //expand
                            tagsExpanded = true;
                            mainCorCoordinatorLayout.setAllowForScroll(true);
                            ViewCompat.animate(arrow).rotation(180).start();
                        }
                    }
            }
        });
        // The collapsing layout draws no title of its own, so titles go through setToolbarTitle to
        // the action bar or the toolbar_title view.
        this.mCollapsingToolbarLayout.setTitleEnabled(false);
        // The chips are built after inflater is set and the views are bound. With no tags the
        // selector is hidden for good.
        setupTags();


        // Every broadcast on this action must carry a TYPE string extra. Each type refreshes the
        // badge of the drawer item with the same number used in refreshDrawerItems (1
        // notifications, 4 chat, 6 permissions, 2 daily report, 8 medical care). The count comes
        // from what is already stored on currentStudent; the broadcast carries no count itself.
        badgeReceiver = new BroadcastReceiver() {

            // The student counts shown here are the ones already saved on
            // AppConfig.currentStudent. A TYPE that matches none of the five values leaves every
            // badge unchanged.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("TYPE").equals("notification")) {
                    drawer.updateBadge(1L, new StringHolder(Integer.toString(AppConfig.currentStudent
                            .getNotificationsCount())));
                    SnackbarHelper.showSnackbar("New Notification !", activity);
                } else if (intent.getStringExtra("TYPE").equals("msg")) {
                    drawer.updateBadge(4L, new StringHolder(Integer.toString(AppConfig.currentStudent
                            .getChatCount())));
                    SnackbarHelper.showSnackbar("New chat message !", activity);
                } else if (intent.getStringExtra("TYPE").equals("permission")) {
                    drawer.updateBadge(6L, new StringHolder(Integer.toString(AppConfig.currentStudent
                            .getPermissionsCount())));
                    SnackbarHelper.showSnackbar("New Permission note !", activity);
                } else if (intent.getStringExtra("TYPE").equals("dailyreport")) {
                    drawer.updateBadge(2L, new StringHolder(AppConfig.currentStudent.getDailyReportBadge()));
                    SnackbarHelper.showSnackbar("New daily report !", activity);
                } else if (intent.getStringExtra("TYPE").equals("MedicalCare")) {
                    drawer.updateBadge(8L, new StringHolder(Integer.toString(AppConfig.currentStudent
                            .getMedicalCareCount())));
                    SnackbarHelper.showSnackbar("New medical care notification !", activity);
                }
            }
        };


        // The toolbar is passed to both setSupportActionBar and the drawer builder, so the drawer
        // toggle is drawn in it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A folder named after the app on external storage. It is created if missing, and the
        // header loop looks in it for each student's photo.
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getResources().getString(R.string.app_name);
        File dirFile = new File(fullPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // The header is built before the drawer, because DrawerBuilder takes it through
        // withAccountHeader.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view,
                                                    IProfile profile, boolean current) {
                        boolean ret = false;

                        // A profile counts as the add entry only when it is a drawer item whose
                        // identifier equals addProfileItemId, which is 2.
                        boolean newProfileItemSelected =
                                (profile instanceof IDrawerItem) && ((IDrawerItem) profile)
                                        .getIdentifier() == addProfileItemId;
                        if (newProfileItemSelected) {
                            // The new identifier is the profile count plus 101. With 4 profiles it
                            // is 105, and the profile is inserted at index 4 - 2 = 2.
                            int profileId = accountHeader.getProfiles().size() + 100 + 1;
                            IProfile<ProfileDrawerItem> lastProfile = new ProfileDrawerItem()
                                    .withNameShown(true)
                                    .withName("Batman" + profileId)
                                    .withEmail("batman" + profileId + "@gmail.com")
                                    .withIcon(R.drawable.profile5)
                                    .withIdentifier((long) profileId);
                            // With no profile list the new profile is added alone, through
                            // addProfiles.
                            if (accountHeader.getProfiles() != null) {
                                accountHeader.addProfile(lastProfile,
                                        accountHeader.getProfiles()
                                                .size() - 2);
                            } else {
                                accountHeader.addProfiles(new IProfile[]{
                                        lastProfile
                                });
                            }
                        }

                        // Tapping the student who is already active opens UserProfileActivity.
                        // Both SDK branches start the same activity.
                        if ((profile instanceof IDrawerItem) && ((IDrawerItem) profile)
                                .getIdentifier() == selectedStudentId) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent(MainActivity.this,
                                        UserProfileActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this,
                                        UserProfileActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // Switching student updates AppConfig.currentStudent through AppUtils,
                            // records the new id, and clears stored data with StorageUtils before
                            // rebuilding the drawer for the new student's features and badges.
                            AppUtils.setCurrentStudentById(profile.getIdentifier(),
                                    context);
                            selectedStudentId = profile.getIdentifier();
                            StorageUtils.clearStorage(activity);
                            // Setting 0 before the rebuild matters. When no push is pending,
                            // refreshDrawerItems fires a click on position 1, and the listener
                            // would ignore that click if currentFragmentId already matched the
                            // item.
                            currentFragmentId = 0;
                            refreshDrawerItems();
                            // Passing false moves the highlight to item 1 without firing the click
                            // listener. The next line then records 1 as the current screen.
                            drawer.setSelection(1L, false);
                            currentFragmentId = 1;
                        }


                        return ret;
                    }

                })
                .withSavedInstance(savedInstanceState)
                .build();

        // One header profile is built per entry in AppConfig.students, inserted at its list index
        // and keyed by the student id. The picture comes from the local PNG first, then the image
        // URL, then the default avatar.
        for (int i = 0; i < AppConfig.students.size(); i++) {
            // The photo file is named after the student id. Id 42, for example, looks for 42.png
            // in dirFile.
            String imageName = Integer.toString(AppConfig.students.get(i)
                    .getId().intValue()) + ".png";
            File file = new File(dirFile, imageName);
            // A local photo is used first. Otherwise the image URL is used, and when that is empty
            // too, the default avatar.
            if (file.exists()) {
                System.gc();
                String stage = null;
                String section = null;
                // The label is added only when both stage name and section exist. Stage Grade 3
                // with section B gives " (Grade 3 - B) " after the name. If either is missing, the
                // label is empty.
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getStage() != null
                        && AppConfig.students.get(i).getEnrollment().getStage().getName() != null)
                    stage = AppConfig.students.get(i).getEnrollment().getStage().getName();
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getSection() != null) {
                    section = AppConfig.students.get(i).getEnrollment().getSection();
                }
                String enrollmentLabel = "";
                if (stage != null && section != null) {
                    enrollmentLabel = " (" + stage + " - " + section + ") ";
                }

                // The stored photo is decoded straight into a bitmap. The identifier is the
                // student id narrowed to int and widened back to long, and the listener and
                // setActiveProfile compare against it.
                IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem()
                        .withName(AppConfig.students.get(i)
                                .getName() + enrollmentLabel)
                        .withIcon(BitmapFactory.decodeFile(file.getAbsolutePath()))
                        .withIdentifier((long) AppConfig.students.get(i).getId().intValue());
                // A non-empty subtitle is shown in the profile's email line.
                if (!StringUtils.isEmpty(AppConfig.students.get(i).getSubtitle())) {
                    profile.withEmail(AppConfig.students.get(i).getSubtitle());
                }
                // Inserting at index i keeps the header in the same order as AppConfig.students.
                accountHeader.addProfile(profile, i);

            } else if (!StringUtils.isEmpty(AppConfig.students.get(i).getImageUrl())) {
                // Here the icon is the image URL, which the DrawerImageLoader set up above loads
                // through Picasso.
                String stage = null;
                String section = null;
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getStage() != null
                        && AppConfig.students.get(i).getEnrollment().getStage().getName() != null)
                    stage = AppConfig.students.get(i).getEnrollment().getStage().getName();
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getSection() != null) {
                    section = AppConfig.students.get(i).getEnrollment().getSection();
                }
                String enrollmentLabel = "";
                if (stage != null && section != null) {
                    enrollmentLabel = " (" + stage + " - " + section + ") ";
                }
                IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem()
                        .withName(AppConfig.students.get(i)
                                .getName() + enrollmentLabel)
                        .withIcon(AppConfig.students.get(i).getImageUrl())
                        .withIdentifier((long) AppConfig.students.get(i).getId().intValue());
                if (!StringUtils.isEmpty(AppConfig.students.get(i).getSubtitle())) {
                    profile.withEmail(AppConfig.students.get(i).getSubtitle());
                }
                accountHeader.addProfile(profile, i);

            } else {
                // Neither a local file nor a URL exists, so the bundled avatar drawable is used.
                String stage = null;
                String section = null;
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getStage() != null
                        && AppConfig.students.get(i).getEnrollment().getStage().getName() != null)
                    stage = AppConfig.students.get(i).getEnrollment().getStage().getName();
                if (AppConfig.students.get(i).getEnrollment() != null
                        && AppConfig.students.get(i).getEnrollment().getSection() != null) {
                    section = AppConfig.students.get(i).getEnrollment().getSection();
                }
                String enrollmentLabel = "";
                if (stage != null && section != null) {
                    enrollmentLabel = " (" + stage + " - " + section + ") ";
                }
                IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem()
                        .withName(AppConfig.students.get(i)
                                .getName() + enrollmentLabel)
                        .withIcon(R.drawable.avatar)
                        .withIdentifier((long) AppConfig.students.get(i).getId().intValue());
                if (!StringUtils.isEmpty(AppConfig.students.get(i).getSubtitle())) {
                    profile.withEmail(AppConfig.students.get(i).getSubtitle());
                }
                accountHeader.addProfile(profile, i);

            }

        }
        // selectedStudentId holds the selected student's id. The header listener compares against
        // it to tell a tap on the current profile from a switch to another one.
        accountHeader.setActiveProfile(AppConfig.currentStudent.getId().intValue());
        // The drawer is built after the header and after selectedStudentId is set, because its
        // listener reads both.
        selectedStudentId = AppConfig.currentStudent.getId().intValue();
        drawer =
                new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(accountHeader)
                .withStickyHeader(R.layout.stickyheader)
                .withStickyHeaderShadow(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view,
                                               int position,
                                               IDrawerItem iDrawerItem) {

                        // Each branch assigns fragment and screenTitle only when the item's
                        // identifier differs from currentFragmentId. A second click on the item
                        // already showing leaves both null, so no transaction runs.
                        if (iDrawerItem != null) {
                            Fragment fragment = null;
                            String screenTitle = null;


                            // Notifications open filtered by the tag chosen in the tag bar, with
                            // -1 for all tags.
                            if (iDrawerItem.getIdentifier() == 1) {
                                if (currentFragmentId != 1) {
                                    currentFragmentId = 1;
                                    fragment = NotificationsFragment.newInstance(selectedTagId);
                                    screenTitle = context.getString(R.string.notification);
                                    // set notifications count to zero
                                    drawer.updateBadge(1L, new StringHolder(""));
                                    // Opening a screen with a badge zeroes the count in three
                                    // places: the drawer, currentStudent and the matching entry in
                                    // AppConfig.students. Both are then saved, so the count stays
                                    // cleared after a restart or a student switch. The loop stops
                                    // at the first entry with the same id.
                                    AppConfig.currentStudent.setNotificationsCount(0);
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                    for (int i = 0; i < AppConfig.students.size(); i++) {
                                        if (AppConfig.currentStudent.getId().equals(
                                                AppConfig.students.get(i).getId())) {
                                            AppConfig.students.get(i).setNotificationsCount(0);
                                            break;
                                        }
                                    }
                                    AppUtils.saveStudentsList(AppConfig.students);
                                }


                            } else if (iDrawerItem.getIdentifier() == 2) {
                                if (currentFragmentId != 2) {
                                    currentFragmentId = 2;

                                    // The built-in daily report is passed as a Subscription object
                                    // made by getDefaultDailyReport, so it shares
                                    // ChannelBookMainFragment with the custom reports.
                                    fragment = ChannelBookMainFragment.newInstance(getDefaultDailyReport());
                                    // The title follows the same dailyReportcomments resource flag
                                    // that refreshDrawerItems uses when it names this item.
                                    if (activity.getResources()
                                            .getInteger(R.integer.dailyReportcomments) == 1) {
                                        screenTitle = context.getString(R.string.channelbook);
                                    } else {
                                        screenTitle = context.getString(R.string.daily_report);
                                    }
                                    // The daily report badge is stored as text, not as a count, so
                                    // clearing it means writing an empty string on the drawer
                                    // item, on currentStudent and on the list entry.
                                    drawer.updateBadge(2L, new StringHolder(""));
                                    AppConfig.currentStudent.setDailyReportBadge("");
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                    for (int i = 0; i < AppConfig.students.size(); i++) {
                                        if (AppConfig.currentStudent.getId().equals(
                                                AppConfig.students.get(i).getId())) {
                                            AppConfig.students.get(i).setDailyReportBadge("");
                                            break;
                                        }
                                    }
                                    AppUtils.saveStudentsList(AppConfig.students);
                                }
                            } else if (iDrawerItem.getIdentifier() == 3) {
                                if (currentFragmentId != 3) {
                                    currentFragmentId = 3;

                                    fragment = new FoodMenuMainFragment();
                                    screenTitle = context.getString(R.string.food_menu);

                                }
                            } else if (iDrawerItem.getIdentifier() == 4) {
                                if (currentFragmentId != 4) {
                                    currentFragmentId = 4;

                                    fragment = new ChatFragment();
                                    screenTitle = context.getString(R.string.chatting);
                                    // set chatting count to zero
                                    drawer.updateBadge(4L, new StringHolder(""));
                                    AppConfig.currentStudent.setChatCount(0);
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                    for (int i = 0; i < AppConfig.students.size(); i++) {
                                        if (AppConfig.currentStudent.getId().equals(
                                                AppConfig.students.get(i).getId())) {
                                            AppConfig.students.get(i).setChatCount(0);
                                            break;
                                        }
                                    }
                                    AppUtils.saveStudentsList(AppConfig.students);
                                }
                            } else if (iDrawerItem.getIdentifier() == 5) {
                                if (currentFragmentId != 5) {
                                    currentFragmentId = 5;

                                    fragment = new ClassViewFragment();
                                    screenTitle = context.getString(R.string.class_view);

                                }
                            } else if (iDrawerItem.getIdentifier() == 6) {
                                if (currentFragmentId != 6) {
                                    currentFragmentId = 6;

                                    fragment = new PermissionNoteFragment();
                                    screenTitle = context.getString(R.string.permissions);
                                    // set Permission count to zero
                                    drawer.updateBadge(6L, new StringHolder(""));
                                    AppConfig.currentStudent.setPermissionsCount(0);
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                    for (int i = 0; i < AppConfig.students.size(); i++) {
                                        if (AppConfig.currentStudent.getId().equals(
                                                AppConfig.students.get(i).getId())) {
                                            AppConfig.students.get(i).setPermissionsCount(0);
                                            break;
                                        }
                                    }
                                    AppUtils.saveStudentsList(AppConfig.students);
                                }
                            } else if (iDrawerItem.getIdentifier() == 7) {
                                // The newsletter item is not selectable: it opens its own screen
                                // over this one.
                                startActivity(new Intent(MainActivity.this, NewsletterActivity.class));
                            } else if (iDrawerItem.getIdentifier() == 8) {
                                if (currentFragmentId != 8) {
                                    currentFragmentId = 8;

                                    fragment = new MedicalCareMainFragment();
                                    screenTitle = context.getString(R.string.medical_care);
                                    // set MedicalCare count to zero
                                    drawer.updateBadge(8L, new StringHolder(""));
                                    AppConfig.currentStudent.setMedicalCareCount(0);
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                    for (int i = 0; i < AppConfig.students.size(); i++) {
                                        if (AppConfig.currentStudent.getId().equals(
                                                AppConfig.students.get(i).getId())) {
                                            AppConfig.students.get(i).setMedicalCareCount(0);
                                            break;
                                        }
                                    }
                                    AppUtils.saveStudentsList(AppConfig.students);
                                }
                            } else if (iDrawerItem.getIdentifier() == 9) {
                                if (currentFragmentId != 9) {
                                    currentFragmentId = 9;

                                    fragment = new BusTrackerFragment();
                                    screenTitle = context.getString(R.string.bustracker);
                                    // The bus tracker badge is only blanked on the drawer. The
                                    // current student is saved, but no counter on it changes.
                                    drawer.updateBadge(9L, new StringHolder(""));
                                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                }
                            } else if (iDrawerItem.getIdentifier() == 20) {
                                if (currentFragmentId != 20) {
                                    currentFragmentId = 20;

                                    fragment = new AboutUsFragment();
                                    screenTitle = context.getString(R.string.about_us);

                                }
                            } else if (iDrawerItem.getIdentifier() == 21) {
                                if (currentFragmentId != 21) {
                                    currentFragmentId = 21;

                                    fragment = new ContactUsFragment();
                                    screenTitle = context.getString(R.string.contact_us);

                                }
                            } else if (iDrawerItem.getIdentifier() == 22) {
                                if (currentFragmentId != 22) {
                                    currentFragmentId = 22;

                                    fragment = new GalleryMainFragment();
                                    screenTitle = context.getString(R.string.gallery);

                                }
                            } else if (iDrawerItem.getIdentifier() == 23) {
                                // Settings replaces this activity: it is started and this one
                                // finishes. fragment stays null, so no transaction runs.
                                if (currentFragmentId != 23) {
                                    currentFragmentId = 23;

                                    Intent intent = new Intent(MainActivity.this,
                                            SettingsActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    fragment = null;
                                }
                            } else if (iDrawerItem.getIdentifier() == 24) {
                                if (currentFragmentId != 24) {
                                    currentFragmentId = 24;

                                    fragment = new SendFeedbackFragment();
                                    screenTitle = context.getString(R.string.etFeedback);

                                }
                            } else if (iDrawerItem.getIdentifier() == 25) {
                                // Runs only when the user confirms in the logout dialog built
                                // below.
                                View.OnClickListener onPositive =
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppConfig.preferences = AppUtils.getActivityPreferences(activity);
                                                int oldId = AppConfig.currentStudent.getId();
                                                // lang is read before the preferences are cleared,
                                                // so the language choice survives logout.
                                                String lang =
                                                        AppConfig.preferences.getString(
                                                                "lang",
                                                                App.language);
                                                // Clearing wipes every stored key, including the
                                                // OAUTH token data. Then LAST_STUDENT_ID and lang
                                                // are written back as the only values kept.
                                                AppConfig.preferences.edit().clear().apply();
                                                AppConfig.preferences
                                                        .edit()
                                                        .putInt("LAST_STUDENT_ID",
                                                                oldId)
                                                        .apply();
                                                AppConfig.preferences.edit()
                                                        .putString("lang", lang)
                                                        .apply();

                                                Intent newIntent =
                                                        new Intent(activity,
                                                                SplashActivity.class);
                                                // CLEAR_TASK together with NEW_TASK makes the splash
                                                // screen the only activity left in the task.
                                                newIntent.addFlags(
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // Stored chat messages are deleted before the splash
                                                // screen starts.
                                                logoutUser();

                                                startActivity(newIntent);
                                                activity.finish();
                                            }
                                        };

                                logoutDialog = new ActionDialog(
                                        MainActivity.this,
                                        activity.getResources()
                                                .getString(R.string.logout),
                                        activity.getResources()
                                                .getString(R.string.are_you_sure_you_want_to)
                                                + " "
                                                + activity.getResources()
                                                .getString(R.string.logout)
                                                .toLowerCase()
                                                + "?",
                                        onPositive);
                                logoutDialog.show();
                                // Logout shows no screen of its own, so the highlight goes back to
                                // the item of the current screen. Because that identifier already
                                // equals currentFragmentId, no new fragment comes from it.
                                drawer.setSelection(currentFragmentId);
                                fragment = null;
                            }
                            // custom report items use identifiers starting at 1110
                            if (AppConfig.customReports.size() > 0) {
                                // This check runs after the fixed identifiers on every click, but
                                // only identifiers from 1110 upward can match. The report at index
                                // j has identifier j + 1110, so the second report, at j = 1, is
                                // 1111.
                                for (int j = 0; j < AppConfig.customReports.size(); j++) {
                                    int n = j + 1110;
                                    if (iDrawerItem.getIdentifier() == n) {
                                        if (currentFragmentId != n) {
                                            currentFragmentId = n;
                                            fragment =
                                                    ChannelBookMainFragment.newInstance(AppConfig.customReports.get(j));
                                            screenTitle = AppConfig.customReports.get(j).getName();

                                            // Opening a custom report also clears the daily report
                                            // badge on the student, because the two share that one
                                            // stored field.
                                            drawer.updateBadge(currentFragmentId, new StringHolder(""));
                                            AppConfig.currentStudent.setDailyReportBadge("");
                                            AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                            for (int i = 0; i < AppConfig.students.size(); i++) {
                                                if (AppConfig.currentStudent.getId().equals(
                                                        AppConfig.students.get(i).getId())) {
                                                    AppConfig.students.get(i).setDailyReportBadge("");
                                                    break;
                                                }
                                            }
                                            AppUtils.saveStudentsList(AppConfig.students);

                                        }

                                    }
                                }
                            }


                            // A null fragment, from a repeat click, the newsletter, settings or
                            // logout, skips the transaction and keeps the current title and tag
                            // bar.
                            if (fragment != null) {
                                frame_container.setVisibility(View.VISIBLE);
                                final FragmentTransaction tran =
                                        getSupportFragmentManager().beginTransaction();

                                // Only the notifications screen is added under the
                                // NotificationFragment tag, and onBackPressed looks it up by that
                                // tag.
                                if (iDrawerItem.getIdentifier() == 1 && currentFragmentId == 1) {
                                    tran.replace(R.id.frame_container,
                                            fragment,
                                            "NotificationFragment");
                                } else {
                                    tran.replace(R.id.frame_container,
                                            fragment);
                                }
                                tran.commit();

                                // The tag bar belongs only to notifications. The choice has to
                                // come before setToolbarTitle, which decides where to write the
                                // title from whether the selector is visible.
                                if (iDrawerItem.getIdentifier() == 1) {
                                    showTagSelector();
                                } else {
                                    hideTagSelector();
                                }

                                // When tags exist and none is chosen, the subtitle reads All Tags.
                                if (tagsAvailable && selectedTagId == -1) {
                                    setTagSubtitle("All Tags");
                                }

                                setToolbarTitle(screenTitle);
                            }
                        }
                        // The listener always returns false and leaves the rest of the click to
                        // the drawer library's default handling.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();


        // only set the active selection if we do not recreate the activity
        if (savedInstanceState == null) {
            // On a fresh start item 1 is highlighted without a click, and currentFragmentId stays
            // 0. The position 1 click fired later in showTheRightFragment then really opens its
            // screen.
            drawer.setSelection(1L, false);
            currentFragmentId = 0;
        }

        // Builds the items for the current student and opens the first screen, or the one a
        // pending push asks for.
        refreshDrawerItems();

        // Push registration is attempted only with a network and with Play Services present or
        // recoverable.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // From here on context is the application context. GcmInstance and getRegistrationId
            // are given this context, not the activity.
            context = getApplicationContext();

            if (checkPlayServices()) {
                gcmInstance = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                // An empty result means either that nothing was ever stored or that the app
                // version changed since it was stored.
                registrationId = getRegistrationId(context);

                // With no usable id, GCM registration runs first and chains the server
                // registration. With a stored id, only the server is told again.
                if (registrationId.isEmpty()) {
                    this.gcmRegistrationTask = new GcmRegistrationTask(this);
                    gcmRegistrationTask.execute();
                } else {
                    this.serverRegistrationTask = new ServerRegistrationTask(this);
                    this.serverRegistrationTask.execute();
                }
            }
        }
    }

    /**
     * manages health policy download from it's source url
     *
     * @param url
     */
    public void downloadHealthPolicy(String url) {
        // A null url does nothing: no directory, no download, no log.
        if (url != null) {
            // The last path segment is split on dots. For .../files/policy.pdf it is policy.pdf,
            // which gives the pieces policy and pdf.
            String[] filePieces = url.split("/");
            filePieces = filePieces[filePieces.length - 1].split("\\.");
            // Exactly two pieces are required. policy.v2.pdf gives three, and a name with no dot
            // gives one. Both go to the extension error log with no download.
            if (filePieces.length == 2) {
                String extension = filePieces[1];
                final File dir = new File(AppConfig.downloadDirectory);
                // A newly created directory is passed to the media scanner, whose callback only
                // logs the scanned path and uri.
                if (!dir.exists()) {
                    dir.mkdirs();
                    // let the media scanner pick up the new directory
                    MediaScannerConnection.scanFile(
                            this,
                            new String[]{
                                dir.toString()
                            },
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Timber.i("ExternalStorage",
                                            "Scanned " + path + ":");
                                    Timber.i("ExternalStorage",
                                            "-> uri=" + uri);
                                }
                            });
                }

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Ion fetches the URL and writes it into the download directory as the
                // health_policy string plus the extension taken from the URL, for example with
                // extension pdf.
                com.koushikdutta.ion.builder.Builders.Any.B builder = com.koushikdutta.ion.Ion
                        .with(context)
                        .load(url);
                builder.write(
                        new File(AppConfig.downloadDirectory + "/"
                                + getResources().getString(R.string.health_policy)
                                + "." + extension))
                        .setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // A null result means the download failed. Only on success is the
                                // file name saved under health_policy_file_name for readers of the
                                // file.
                                if (result != null) {
                                    String healthPolicyFileName = getResources()
                                            .getString(R.string.health_policy) + "."
                                            + extension;
                                    AppUtils.getActivityPreferences(getApplicationContext())
                                            .edit()
                                            .putString("health_policy_file_name",
                                                    healthPolicyFileName)
                                            .apply();
                                    Timber.d("Health policy downloaded!");
                                } else {
                                    Timber.e("Health policy NOT downloaded!");
                                }
                            }
                        });
            } else {
                Timber.e("Health policy file extension error!");
            }
        }
    }

    /**
     * Each call builds a new Subscription with fixed period and id values and the name Daily
     * Report. The click listener and showChannelBookFragment pass it to ChannelBookMainFragment.
     */
    private Subscription getDefaultDailyReport() {
        Subscription report = new Subscription();
        report.setPeriod(-111L);
        report.setName("Daily Report");
        report.setDescription("the old normal report");
        report.setId(-1000L);
        return report;
    }


    /**
     * Neither currentFragmentId nor the drawer selection changes here; callers do that. The
     * fragment is tagged NotificationFragment so onBackPressed can find it.
     */
    private void showNotificationFragment(int tagId) {
        String screenTitle = getString(R.string.notification);
        setToolbarTitle(screenTitle);

        // The selector appears only when tags exist. setTagSubtitle then shows All Tags while
        // selectedTagId is -1, even if another text was passed.
        if (tagsAvailable) {
            showTagSelector();
            setTagSubtitle("All Tags");
        }

        // The tag id handed to the fragment can differ from selectedTagId. showTheRightFragment
        // and onBackPressed pass -1 without changing the stored choice.
        Fragment fragment = NotificationsFragment.newInstance(tagId);
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

        tran.replace(R.id.frame_container,
                fragment,
                "NotificationFragment");
        tran.commit();
    }

    /**
     * Like the other show helpers used for push handling, this hides the tag bar first and then
     * sets the action bar title directly. With the selector hidden, setToolbarTitle would also
     * write to the action bar.
     */
    private void showPermissionsFragment() {
        hideTagSelector();

        Fragment permissionFragment = new PermissionNoteFragment();
        String strtitle = getString(R.string.permissions);
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.frame_container,
                permissionFragment);
        tran.commit();
        if (strtitle != null) {
            getSupportActionBar().setTitle(strtitle);
        }
    }

    private void showMedicalCareFragment() {
        hideTagSelector();

        Fragment medicalCareFragment = new MedicalCareMainFragment();
        String strtitle = getString(R.string.medical_care);
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.frame_container, medicalCareFragment);
        tran.commit();
        if (strtitle != null) {
            getSupportActionBar().setTitle(strtitle);
        }
    }

    /**
     * Always titled channelbook, whatever the dailyReportcomments flag says, unlike the title the
     * click listener picks.
     */
    private void showChannelBookFragment() {
        hideTagSelector();

        Fragment channelBook =
                ChannelBookMainFragment.newInstance(getDefaultDailyReport());
        String strtitle = getString(R.string.channelbook);
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.frame_container, channelBook);
        tran.commit();
        if (strtitle != null) {
            getSupportActionBar().setTitle(strtitle);
        }
    }

    /**
     * Finds the first report in AppConfig.customReports whose id equals reportId and shows it in
     * ChannelBookMainFragment under the report's own name.
     */
    private void showCustomReportFragment(long reportId) {
        hideTagSelector();

        Timber.d("setCustomReportFragment, sCustomReportList size = "
                + AppConfig.customReports.size());

        Subscription customReport = null;
        for (Subscription customReportItem : AppConfig.customReports) {
            if (reportId == customReportItem.getId()) {
                customReport = customReportItem;
                break;
            }
        }

        Timber.d("setCustomReportFragment, report's name = "
                + customReport.getName());

        Fragment fragment = ChannelBookMainFragment.newInstance(customReport);

        String strtitle =
                customReport.getName();

        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.frame_container, fragment);
        tran.commit();
        if (strtitle != null) {
            getSupportActionBar().setTitle(strtitle);
        }
    }

    private void showChatFragment() {
        hideTagSelector();

        Fragment chatFragment = new ChatFragment();
        String strtitle = getString(R.string.chatting);
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.frame_container,
                chatFragment);
        tran.commit();
        if (strtitle != null) {
            getSupportActionBar().setTitle(strtitle);
        }
    }

    /**
     * Rebuilds the whole drawer for AppConfig.currentStudent and then calls showTheRightFragment,
     * so any rebuild can also switch the visible screen while a push is pending. Items appear in
     * the order they are built: the student's features first, then the fixed block from About us
     * to Log out. The numbers 1L to 9L, 20L to 25L and 1110 upward used here are the same numbers
     * compared in the click listener, in badgeReceiver and in showTheRightFragment, so all of them
     * must change together.
     */
    private void refreshDrawerItems() {
        // removing all the drawer items
        drawer.removeAllItems();
        // Items come from the features on the current student's enrollment. An empty or null list
        // falls back to the build's resource flags.
        List<Feature> features = AppConfig.currentStudent
                .getEnrollment()
                .getFeatures();

        // check if there are no modules
        if (features == null || features.size() == 0) {
            // use the features enabled in the build's resources
            if (getResources().getInteger(R.integer.notifcations) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.notification))
                        .withIcon(R.drawable.test_ic_notification)
                        .withIconTintingEnabled(true)
                        .withIdentifier(1L)
                        .withSelectable(true)
                        .withBadgeStyle(new BadgeStyle().withColor(
                                Color.RED))); // red
            // In the resource branch the dailyReportcomments flag decides both the item's title
            // and AppConfig.dailyReportCommentsEnabled. In this branch the flag is only ever set
            // true, never reset.
            if (getResources().getInteger(R.integer.dailyReport) == 1) {
                if (getResources().getInteger(R.integer.dailyReportcomments) == 1) {
                    AppConfig.dailyReportCommentsEnabled = true;
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.channelbook))
                            .withIcon(R.drawable.test_ic_dailyreport)
                            .withIconTintingEnabled(true)
                            .withIdentifier(2L)
                            .withSelectable(true)
                            .withBadgeStyle(new BadgeStyle().withColor(
                                    Color.RED)));
                } else {
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.daily_report))
                            .withIcon(R.drawable.test_ic_dailyreport)
                            .withIconTintingEnabled(true)
                            .withIdentifier(2L)
                            .withSelectable(true)
                            .withBadgeStyle(new BadgeStyle().withColor(
                                    Color.RED)));
                }

            }
            if (getResources().getInteger(R.integer.foodmenu) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.food_menu))
                        .withIcon(R.drawable.test_ic_food)
                        .withIconTintingEnabled(true)
                        .withIdentifier(3L)
                        .withSelectable(true)
                );
            if (getResources().getInteger(R.integer.chatting) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.chatting))
                        .withIcon(R.drawable.test_ic_chatting)
                        .withIconTintingEnabled(true)
                        .withIdentifier(4L)
                        .withSelectable(true)
                        .withBadgeStyle(new BadgeStyle().withColor(
                                Color.RED)));
            if (getResources().getInteger(R.integer.classview) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.class_view))
                        .withIcon(R.drawable.test_ic_classviewtow)
                        .withIconTintingEnabled(true)
                        .withIdentifier(5L)
                        .withSelectable(true)
                );
            if (getResources().getInteger(R.integer.permissionNote) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.permissions))
                        .withIcon(R.drawable.test_ic_flag)
                        .withIconTintingEnabled(true)
                        .withIdentifier(6L)
                        .withSelectable(true)
                        .withBadgeStyle(new BadgeStyle().withColor(
                                Color.RED)));
            // Newsletter is the only feature item built as not selectable, so clicking it opens
            // NewsletterActivity and leaves the highlight alone.
            if (getResources().getInteger(R.integer.newsletter) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.newsletter))
                        .withIcon(R.drawable.test_ic_whatisthis)
                        .withIconTintingEnabled(true)
                        .withIdentifier(7L)
                        .withSelectable(false));
            if (getResources().getInteger(R.integer.medicalCare) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.medical_care))
                        .withIcon(R.drawable.test_ic_medical_care)
                        .withIconTintingEnabled(true)
                        .withIdentifier(8L)
                        .withSelectable(true)
                        .withBadgeStyle(new BadgeStyle().withColor(
                                Color.RED)));
            if (getResources().getInteger(R.integer.bustracker) == 1)
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.bustracker))
                        .withIcon(R.drawable.ic_map)
                        .withIconTintingEnabled(true)
                        .withIdentifier(9L)
                        .withSelectable(true)
                );
            // Custom reports need the customReport resource flag here, and feature id 32 in the
            // feature branch.
            if (getResources().getInteger(R.integer.customReport) == 1) {
                addCustomReports();
            }

        } else {
            // dailyReportCommentsEnabled is reset before the loop so that a value set for a previous
            // student, or by the resource-driven branch, does not carry over into this student's
            // features.
            AppConfig.dailyReportCommentsEnabled = false;
            boolean hasDailyReport = false;
            // Each known feature id adds an item or sets a flag: 1 notifications, 21 food menu, 22
            // permissions, 19 chat, 13 class view, 35 medical care, 47 bus tracker and 32 custom
            // reports. 20 and 24 are handled after the loop, and 51 and 52 set AppConfig flags.
            // Unknown ids are skipped. Items appear in the order of the feature list.
            for (int i = 0; i < features.size(); i++) {
                Feature feature = features.get(i);
                // Daily report is only noted here. Its item is added after the loop, so it sits
                // below every other feature item.
                if (feature.getId().intValue() == 20) {
                    hasDailyReport = true;
                } else if (feature.getId().intValue() == 1) { // notifications
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.notification))
                            .withIcon(R.drawable.test_ic_notification)
                            .withIconTintingEnabled(true)
                            .withIdentifier(1L)
                            .withSelectable(true).withBadgeStyle(new BadgeStyle().withColor(
                            Color.RED)));
                } else if (feature.getId().intValue() == 24) { // daily report with comments
                    // Feature 24 adds no item by itself. It only turns the daily report title into
                    // channelbook, and only when feature 20 is present too.
                    AppConfig.dailyReportCommentsEnabled = true;

                } else if (feature.getId().intValue() == 21) { // food menu
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.food_menu))
                            .withIcon(R.drawable.test_ic_food)
                            .withIconTintingEnabled(true)
                            .withIdentifier(3L)
                            .withSelectable(true));
                } else if (feature.getId().intValue() == 22) { // Permissions note
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.permissions))
                            .withIcon(R.drawable.test_ic_flag)
                            .withIconTintingEnabled(true)
                            .withIdentifier(6L)
                            .withSelectable(true).withBadgeStyle(new BadgeStyle().withColor(
                            Color.RED)));
                } else if (feature.getId().intValue() == 19) { // Chatting
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.chatting))
                            .withIcon(R.drawable.test_ic_chatting)
                            .withIconTintingEnabled(true)
                            .withIdentifier(4L)
                            .withSelectable(true).withBadgeStyle(new BadgeStyle().withColor(
                            Color.RED)));
                } else if (feature.getId().intValue() == 13) { // class view
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.class_view))
                            .withIcon(R.drawable.test_ic_classviewtow)
                            .withIconTintingEnabled(true)
                            .withIdentifier(5L)
                            .withSelectable(true));
                } else if (feature.getId().intValue() == 35) { // medical care
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.medical_care))
                            .withIcon(R.drawable.test_ic_medical_care)
                            .withIconTintingEnabled(true)
                            .withIdentifier(8L)
                            .withSelectable(true).withBadgeStyle(new BadgeStyle().withColor(
                            Color.RED)));
                } else if (feature.getId().intValue() == 52) { // Enable Flag E
                    // requestCheckupEnabled and rideChangeEnabled are set true here when their
                    // features are present. Unlike dailyReportCommentsEnabled, this method does
                    // not reset them first.
                    AppConfig.requestCheckupEnabled = true;
                } else if (feature.getId().intValue() == 47) { // bus tracker
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.bustracker))
                            .withIcon(R.drawable.ic_map)
                            .withIconTintingEnabled(true)
                            .withIdentifier(9L)
                            .withSelectable(true));
                } else if (feature.getId().intValue() == 51) { // Enable Flag D
                    AppConfig.rideChangeEnabled = true;
                } else if (feature.getId().intValue() == 32) { // custom report
                    addCustomReports();
                }
            }

            // Features [1, 20, 24] give notifications followed by a channelbook item. [20] alone
            // gives a daily report item. [24] without 20 adds no item with identifier 2.
            if (AppConfig.dailyReportCommentsEnabled) {
                if (hasDailyReport) {
                    drawer.addItem(new PrimaryDrawerItem()
                            .withName(context.getString(R.string.channelbook))
                            .withIcon(R.drawable.test_ic_dailyreport)
                            .withIconTintingEnabled(true)
                            .withIdentifier(2L)
                            .withSelectable(true)
                            .withBadgeStyle(new BadgeStyle().withColor(
                                    Color.RED)));
                }
            } else if (hasDailyReport) {
                drawer.addItem(new PrimaryDrawerItem()
                        .withName(context.getString(R.string.daily_report))
                        .withIcon(R.drawable.test_ic_dailyreport)
                        .withIconTintingEnabled(true)
                        .withIdentifier(2L)
                        .withSelectable(true)
                        .withBadgeStyle(new BadgeStyle().withColor(
                                Color.RED)));
            }

        }

        // The fixed block after the divider is the same for every student: About us 20, Contact us
        // 21, Settings 23, Send feedback 24 and Log out 25. Gallery 22 is handled by the click
        // listener but is not added here.
        drawer.addItem(new DividerDrawerItem());

        // AboutUs
        drawer.addItem(new SecondaryDrawerItem()
                .withName(context.getString(R.string.about_us))
                .withIcon(R.drawable.test_ic_aboutus)
                .withIconTintingEnabled(true)
                .withIdentifier(20L)
                .withSelectable(true));

        // ContactUs
        drawer.addItem(new SecondaryDrawerItem()
                .withName(context.getString(R.string.contact_us))
                .withIcon(R.drawable.test_ic_contactus)
                .withIconTintingEnabled(true)
                .withIdentifier(21L)
                .withSelectable(true));

        // Settings
        drawer.addItem(new SecondaryDrawerItem()
                .withName(context.getString(R.string.settings))
                .withIcon(R.drawable.test_ic_settingstow)
                .withIconTintingEnabled(true)
                .withIdentifier(23L)
                .withSelectable(true));

        // SendFeedback
        drawer.addItem(new SecondaryDrawerItem()
                .withName(context.getString(R.string.etFeedback))
                .withIcon(R.drawable.test_ic_mail)
                .withIconTintingEnabled(true)
                .withIdentifier(24L));

        // LogOut
        drawer.addItem(new SecondaryDrawerItem()
                .withName(context.getString(R.string.logout))
                .withIcon(R.drawable.ic_action_logout)
                .withIconTintingEnabled(true)
                .withIdentifier(25L));

        // set the unread count of each feature
        if (AppConfig.currentStudent.getNotificationsCount() > 0)
            drawer.updateBadge(1L, new StringHolder(Integer.toString(AppConfig.currentStudent
                    .getNotificationsCount())));
        else
            drawer.updateBadge(1L, new StringHolder(""));

        // Counts above zero show as numbers, and zero or less blanks the badge. Updating an
        // identifier that was not added leaves the drawer unchanged.
        if (AppConfig.currentStudent.getChatCount() > 0)
            drawer.updateBadge(4L, new StringHolder(Integer.toString(AppConfig.currentStudent
                    .getChatCount())));
        else
            drawer.updateBadge(4L, new StringHolder(""));

        if (AppConfig.currentStudent.getPermissionsCount() > 0)
            drawer.updateBadge(6L, new StringHolder(Integer.toString(AppConfig.currentStudent
                    .getPermissionsCount())));
        else
            drawer.updateBadge(6L, new StringHolder(""));

        if (AppConfig.currentStudent.getMedicalCareCount() > 0)
            drawer.updateBadge(8L, new StringHolder(Integer.toString(AppConfig.currentStudent
                    .getMedicalCareCount())));
        else
            drawer.updateBadge(8L, new StringHolder(""));


        // The daily report badge is copied as stored text, so an empty string shows no badge.
        drawer.updateBadge(2L, new StringHolder(AppConfig.currentStudent.getDailyReportBadge()));

        // Runs at the end of every rebuild, so a student switch or the Report callback can also
        // open a screen.
        showTheRightFragment();
    }


    /**
     * Without a pending push type it clicks the item at position 1. With one, it selects the
     * matching item without firing a click, shows its fragment, clears and saves the matching
     * count, and finally clears the push flags.
     */
    private void showTheRightFragment() {
        Timber.d("showTheRightFragment: getFeatureType = "
                + GcmIntentService.featureType);

        // The access token is read again from preferences before any request in this method uses
        // it.
        AppConfig.accessToken = AppUtils.getActivityPreferences(this)
                .getString("OAUTH", null);
        if (drawer != null && GcmIntentService.featureType != null) {
            switch (GcmIntentService.featureType) {
                // Both daily report push types open the channel book with the default report and
                // clear its text badge.
                case "DailyReport":
                case "DailyReportComment":
                    drawer.setSelection(2L, false);
                    drawer.updateBadge(2L, new StringHolder(""));
                    currentFragmentId = 2;
                    AppConfig.currentStudent.setDailyReportBadge("");
                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                    for (int i = 0; i < AppConfig.students.size(); i++) {
                        if (AppConfig.currentStudent.getId().equals(
                                AppConfig.students.get(i).getId())) {
                            AppConfig.students.get(i).setDailyReportBadge("");
                            break;
                        }
                    }
                    AppUtils.saveStudentsList(AppConfig.students);

                    showChannelBookFragment();
                    break;
                // Report pushes first fetch the report list, because the drawer identifier for the
                // pushed report is only known after addReportItems rebuilds
                // AppConfig.reportIndexes.
                case "Report":
                case "ReportComment":

                    // The account id string resource is parsed as an int for this request.
                    Integer accountId = Integer.parseInt(getResources().getString(R.string.accountID));

                    reportsCall = App.getSecondaryService().getReports(accountId);

                    reportsCall.enqueue(new retrofit2.Callback<List<Subscription>>() {
                        @Override
                        public void onResponse(Call<List<Subscription>> call, Response<List<Subscription>> response) {
                            if (response.isSuccessful()) {
                                // The fetched list replaces AppConfig.customReports before the
                                // drawer is rebuilt from it.
                                AppConfig.customReports = response.body();
                                Timber.d(response.body()
                                        .toString());
                                // This callback runs after the switch below has already cleared
                                // featureType. The nested rebuild therefore takes the default path
                                // and clicks position 1 before the report is selected here.
                                refreshDrawerItems();

                                // reportIndexes maps a report id to its drawer identifier. With
                                // reports [7, 9], for example, report 9 maps to 1111.
                                Integer rep =
                                        AppConfig.reportIndexes.get(GcmIntentService.reportId);
                                // An id with no entry selects nothing, but the report badge is
                                // still cleared and saved below.
                                if (rep != null) {
                                    drawer.setSelection((long) rep.intValue(), false);
                                    drawer.updateBadge(rep.intValue(), new StringHolder(""));
                                    currentFragmentId = rep;
                                    showCustomReportFragment(GcmIntentService.reportId);
                                }
                                AppConfig.currentStudent.setReportBadge("");
                                AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                                for (int i = 0; i < AppConfig.students.size(); i++) {
                                    if (AppConfig.currentStudent.getId().equals(
                                            AppConfig.students.get(i).getId())) {
                                        AppConfig.students.get(i).setReportBadge("");
                                        break;
                                    }
                                }
                                AppUtils.saveStudentsList(AppConfig.students);

                            } else {
                                Timber.d(response.errorBody()
                                        .toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Subscription>> call, Throwable t) {
                            Timber.d(t);
                        }
                    });
                    break;

                // The chat screen is shown before the count is cleared and saved.
                case "msg":
                    drawer.setSelection(4L, false);
                    drawer.updateBadge(4L, new StringHolder(""));
                    currentFragmentId = 4;
                    showChatFragment();
                    AppConfig.currentStudent.setChatCount(0);
                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                    for (int i = 0; i < AppConfig.students.size(); i++) {
                        if (AppConfig.currentStudent.getId().equals(
                                AppConfig.students.get(i).getId())) {
                            AppConfig.students.get(i).setChatCount(0);
                            break;
                        }
                    }
                    AppUtils.saveStudentsList(AppConfig.students);
                    break;
                case "permissionNote":
                    drawer.setSelection(6L, false);
                    drawer.updateBadge(6L, new StringHolder(""));
                    currentFragmentId = 6;
                    showPermissionsFragment();
                    AppConfig.currentStudent.setPermissionsCount(0);
                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                    for (int i = 0; i < AppConfig.students.size(); i++) {
                        if (AppConfig.currentStudent.getId().equals(
                                AppConfig.students.get(i).getId())) {
                            AppConfig.students.get(i).setPermissionsCount(0);
                            break;
                        }
                    }
                    AppUtils.saveStudentsList(AppConfig.students);
                    break;
                // Unlike the chat and permission cases, the count is saved before the fragment is
                // shown.
                case "MedicalCare":
                    currentFragmentId = 8;
                    drawer.setSelection(8L, false);
                    drawer.updateBadge(8L, new StringHolder(""));
                    AppConfig.currentStudent.setMedicalCareCount(0);
                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                    for (int i = 0; i < AppConfig.students.size(); i++) {
                        if (AppConfig.currentStudent
                                .getId()
                                .equals(AppConfig.students.get(i)
                                        .getId())) {
                            AppConfig.students.get(i).setMedicalCareCount(0);
                            break;
                        }
                    }
                    AppUtils.saveStudentsList(AppConfig.students);
                    showMedicalCareFragment();
                    break;
                // Opens notifications for all tags without changing selectedTagId.
                case "Notification":
                    drawer.setSelection(1L, false);
                    drawer.updateBadge(1L, new StringHolder(""));
                    currentFragmentId = 1;
                    showNotificationFragment(-1);
                    AppConfig.currentStudent.setNotificationsCount(0);
                    AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                    for (int i = 0; i < AppConfig.students.size(); i++) {
                        if (AppConfig.currentStudent.getId().equals(
                                AppConfig.students.get(i).getId())) {
                            AppConfig.students.get(i).setNotificationsCount(0);
                            break;
                        }
                    }
                    AppUtils.saveStudentsList(AppConfig.students);
                    break;
                // An unknown push type shows nothing, and its flags are still cleared after the
                // switch, so the position 1 click is skipped as well.
                default:
                    break;
            }
            // the pending push has been handled
            GcmIntentService.gcmReceived = false;
            // Clearing both flags stops onResume and later rebuilds from handling the same push
            // again.
            GcmIntentService.featureType = null;
        } else {
            // With no push pending, the item at position 1 is selected and its click listener
            // fires, so that item's screen is shown.
            drawer.setSelectionAtPosition(1, true);
        }
    }


    /**
     * The drawer and the header each add their state to the same bundle in turn, and onCreate
     * restores both through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // add the values which need to be saved here from the drawer
        Bundle tempBundle = drawer.saveInstanceState(outState);
        // add the values which need to be saved here from the accountHeader
        tempBundle = accountHeader.saveInstanceState(tempBundle);
        super.onSaveInstanceState(tempBundle);
    }

    /**
     * Back first deals with an open drawer. Otherwise it runs the default behaviour when the
     * notifications feature is off in resources, or when the tagged notifications fragment is
     * present and passes its check. In every other case it goes to the notifications screen
     * instead of leaving. busTrackerActive is cleared whenever the drawer branch is not taken.
     */
    @Override
    public void onBackPressed() {
        // handle back button's click listener
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            // Bus tracker state is cleared on every back press that is not just closing the
            // drawer.
            AppConfig.busTrackerActive = false;
            Fragment notificationsFragment =
                    getSupportFragmentManager().findFragmentByTag("NotificationFragment");
            // && binds tighter than ||. So back leaves when the tagged notifications fragment
            // exists and is visible, or when notifications are off in resources, whatever fragment
            // is showing.
            if (notificationsFragment != null && notificationsFragment.isVisible() ||
                    getResources().getInteger(R.integer.notifcations) == 0) {
                super.onBackPressed();
            } else {
                // From any other screen, back returns to notifications, clears their badge on the
                // drawer and marks notifications as the current screen.
                if (drawer != null) {
                    drawer.setSelection(1L, false);
                    drawer.updateBadge(1L, new StringHolder(""));
                    currentFragmentId = 1;
                }
                showNotificationFragment(-1);

            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a
     * dialog that allows users to download the APK from the Google Play Store or enable it in the
     * device's system settings.
     */
    private boolean checkPlayServices() {
        // A recoverable problem shows the Play Services error dialog. Any other problem finishes
        // this activity. Both return false, so onCreate skips push registration.
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
                        .show();
            } else {
                Timber.i("GCMDemo",
                        "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID.
     *
     * @param context the application's context.
     * @param regId the registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Preferences come from this activity; the context parameter is only used to read the app
        // version.
        final SharedPreferences prefs = AppUtils.getActivityPreferences(this);
        // The version is stored with the id, so getRegistrationId can later tell that the app was
        // updated.
        int appVersion = getAppVersion(context);
        Timber.i("GCMDemo", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously. This runs inside GcmRegistrationTask, so the write happens
        // in the task, not in a UI callback.
        editor.commit();
    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the app needs to register.
     * <p/>
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = AppUtils.getActivityPreferences(this);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Timber.i("GCMDemo", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion =
                prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which never equals a positive
        // versionCode. An id stored under version 12 is dropped once the app runs as version 13.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Timber.i("GCMDemo", "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * @return Application's {@code versionCode} from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Looks up this package's own versionCode. The NameNotFoundException case is turned into a
        // RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets Nammu call the PermissionCallback passed to askForPermission
        // in the health policy callback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Inflates one tag chip and keeps the tag id in the view's tag. The chip for -1, All Tags,
     * starts with the selected background, matching the initial value of selectedTagId.
     */
    private void addTag(final int tagId, final String tagName) {
        final RelativeLayout tagView =
                (RelativeLayout) inflater.inflate(R.layout.tag_layout, null);
        tagView.setTag(tagId);
        TextView tagNameTextView = tagView.findViewById(R.id.tagName);
        tagNameTextView.setText(tagName);
        final LinearLayout container = tagView.findViewById(R.id.container);
        if (tagId == -1) {
            container.setBackground(getResources().getDrawable(R.drawable.tag_background_shape_selected));
        }
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the chip already chosen skips the reload, but still updates the
                // subtitle and collapses the bar.
                if((int)view.getTag() != selectedTagId) {
                    selectedTagId = (int) view.getTag();
                    // getTouchables gathers the clickable chip views. Each one is reset to the
                    // plain background before the tapped chip is marked.
                    View[] tags = tagsContainer.getTouchables().toArray(new View[0]);
                    for (View v : tags) {
                        LinearLayout l = v.findViewById(R.id.container);
                        l.setBackground(getResources().getDrawable(R.drawable.tag_background_shape));
                    }
                    container.setBackground(getResources().getDrawable(R.drawable.tag_background_shape_selected));
                    // The new tag goes to a freshly created NotificationsFragment.
                    showNotificationFragment(selectedTagId);
                }
                setTagSubtitle(tagName);
                collapseTags();

            }
        });
        tagsContainer.addView(tagView);
    }

    private void setupTags() {
        List<NamedItem> tags = AppConfig.tags;
        // With one tag, say Sports with id 5, two chips are built: All Tags with -1 first, then
        // Sports with 5. With no tags the selector is hidden and tagsAvailable stays false.
        if (tags.size() >= 1) {
            addTag(-1, "All Tags");
            for (NamedItem item : tags) {
                addTag(item.getId().intValue(), item.getName());
            }
            // The header button toggles the chip panel according to tagsExpanded.
            selectTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagsExpanded) {
                        collapseTags();
                    } else {
                        expandTags();
                    }
                }
            });
            tagsAvailable = true;
        } else {
            tagsAvailable = false;
            hideTagSelector();
        }
    }

    /**
     * Writes the given text, but while selectedTagId is -1 it always shows All Tags instead.
     */
    public void setTagSubtitle(String subtitle) {
        if (tagSubtitle != null) {
            tagSubtitle.setText(subtitle);
            if(selectedTagId == -1)
            tagSubtitle.setText("All Tags");
        }
    }

    /**
     * Collapses the panel first when it is open, so the app bar does not stay expanded once the
     * button is gone.
     */
    private void hideTagSelector() {
        if (tagsExpanded) {
            collapseTags();
        }
        selectTagButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no tags were loaded, so the selector never shows without chips.
     */
    private void showTagSelector() {
        if (tagsAvailable) {
            selectTagButton.setVisibility(View.VISIBLE);
        }
    }

    private void collapseTags() {
        // Collapses the app bar with animation, and marks the panel closed right away.
        mAppBarLayout.setExpanded(false, true);
        tagsExpanded = false;
        // The chips are hidden 300 ms later, after the collapse animation has had time to run.
        tagsContainer.postDelayed(() -> hideTags(), 300);
    }

    private void hideTags() {
        // The layout transition is removed before hiding, so the chips vanish without an
        // animation.
        tagsLayoutContainer.setLayoutTransition(null);
        tagsContainer.setVisibility(View.GONE);
    }

    private void expandTags() {
        mAppBarLayout.setExpanded(true, true);
        // The panel is expanded first, and the chips appear 300 ms later. tagsExpanded becomes
        // true only then.
        new Handler().postDelayed(() -> showTags(), 300);
    }

    private void showTags() {
        // Setting a LayoutTransition before making the chips visible animates their appearance.
        tagsLayoutContainer.setLayoutTransition(new LayoutTransition());
        tagsContainer.setVisibility(View.VISIBLE);
        tagsExpanded = true;
    }

    private void setToolbarTitle(String title) {
        // While the tag selector is visible the title goes into the toolbar_title view, and
        // otherwise into the action bar. Callers must therefore show or hide the selector before
        // calling this.
        if (selectTagButton.getVisibility() == View.VISIBLE) {
            TextView toolbarTitle = findViewById(R.id.toolbar_title);
            if (toolbarTitle != null)
                toolbarTitle.setText(title);
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Removes every stored chat message and resets AppConfig.pageSize to 1 before the splash
     * screen starts.
     */
    private void logoutUser() {
        MessageDbAdapter mMessageDbAdapter = new MessageDbAdapter(this);
        mMessageDbAdapter.open();
        mMessageDbAdapter.deleteAllMessages();
        mMessageDbAdapter.close();
        AppConfig.pageSize = 1;
    }

    /**
     * Sends the push registration key to the app's server. runInBackground hands the work to
     * sendRegistration.
     */
    class ServerRegistrationTask extends BaseTask {
        /**
         * The server address is read from AppConfig when the task is created.
         */
        String serverUrl = AppConfig.gcmRegKeyAuthUrl;
        JSONObject requestBody = null;
        Context context;

        public ServerRegistrationTask(Context ctx) {
            super(ctx);
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request. The address is kept in
            // AppConfig.macAddress and sent as macAddress.
            AppConfig.macAddress = AppUtils.getMacAddress(this.context);
        }

        /**
         * The body holds branchId, then either studentId or parentId, then gcmRegKey and
         * macAddress.
         */
        protected HttpResponse sendRegistration(Void... params) {
            super.runInBackground(params);
            requestBody = new JSONObject();
            HttpResponse response = null;

            try {
                AppConfig.preferences = AppUtils.getActivityPreferences(MainActivity.this);
                requestBody.put("branchId", AppConfig.currentStudent
                        .getBranchId());
                // A parentId preference of -1 (or missing) sends the current student's id. Any
                // other value, say 17, sends parentId 17 and no studentId.
                if(AppConfig.preferences.getInt("parentId", -1)==-1) {
                requestBody.put("studentId", AppConfig.currentStudent
                        .getId());
                }
                else{
                    requestBody.put("parentId", AppConfig.preferences.getInt("parentId", -1));
                }
                // Reads the outer registrationId, set either from preferences or by
                // GcmRegistrationTask before it starts this task.
                requestBody.put("gcmRegKey", registrationId);
                requestBody.put("macAddress", AppConfig.macAddress);
                // A null response is only skipped in logging. The result goes back to
                // onPostExecute, which does nothing with it.
                response = NetworkUtils
                        .postRequest(serverUrl, requestBody);
                if (response != null) {
                    Timber.d(response.toString());
                    Timber.i("regId",
                            "doInBackground: "
                                    + response.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null when building the JSON fails, because the request is then never sent.
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object runInBackground(Void[] params) {
            return sendRegistration(params);
        }

    }

    /**
     * Obtains a registration id from GCM, stores it with the app version, and on success starts
     * ServerRegistrationTask.
     */
    private class GcmRegistrationTask extends BaseTask {
        Context context;

        public GcmRegistrationTask(Context ctx) {
            super(ctx);
            this.context = ctx;
        }

        protected String registerWithGcm(Void... params) {
            String msg = "";
            try {
                // Creates the GCM instance if onCreate did not, using this task's own context.
                if (gcmInstance == null) {
                    gcmInstance =
                            com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                }
                // register is a blocking network call and runs inside runInBackground. The id goes
                // into the outer field that ServerRegistrationTask reads.
                registrationId =
                        gcmInstance
                                .register(AppConfig.senderId);
                msg = "Device registered, registration ID=" + registrationId;
                // Persist the regID - no need to register again.
                storeRegistrationId(context, registrationId);
            } catch (IOException e) {
                msg = "Error :" + e.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Timber.i("GCMDemo", result.toString());
            // The success message contains ID, so the server registration is started. An error
            // message starts with Error :, and triggers it only if the exception text itself
            // contains ID.
            if (result.toString().contains("ID")) {
                serverRegistrationTask = new ServerRegistrationTask(MainActivity.this);
                serverRegistrationTask.execute();
            }
        }

        @Override
        protected Object runInBackground(Void[] params) {
            return registerWithGcm(params);
        }

    }


    /**
     * A null list adds nothing and leaves AppConfig.reportIndexes as it was. Any non-null list
     * rebuilds the map from scratch.
     */
    private void addReportItems(List<Subscription> list) {
        if (list != null) {
            AppConfig.reportIndexes = new HashMap<>();
            // Several reports go under a non-selectable Reports group. Three reports get
            // identifiers 1110, 1111 and 1112, each mapped from its report id.
            if (list.size() > 1) {
                ExpandableDrawerItem group = new ExpandableDrawerItem();
                List items =
                        new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // custom report items use identifiers starting at 1110
                    int actualIndex = i + 1110;
                    Subscription report = list.get(i);
                    items.add(new SecondaryDrawerItem().withName(report.getName())
                            .withLevel(2)
                            .withIcon(R.drawable.test_ic_dailyreport)
                            .withIconTintingEnabled(true)
                            .withIdentifier((long) actualIndex).withBadgeStyle(new BadgeStyle().withColor(
                            Color.RED)));
                    AppConfig.reportIndexes.put(report.getId(), actualIndex);
                }
                group.withSubItems(items)
                        .withName("Reports")
                        .withIcon(R.drawable.test_ic_dailyreport)
                        .withIconTintingEnabled(true);
                // The group itself cannot be selected, so only its sub items open reports through
                // the click listener.
                drawer.addItem(group.withSelectable(false));
            } else if (list.size() == 1) {
                // A single report gets a top-level item with identifier 1110. An empty list adds
                // no item and leaves the map empty.
                drawer.addItem(new PrimaryDrawerItem().withName(list.get(0).getName())
                        .withIcon(R.drawable.test_ic_dailyreport)
                        .withIconTintingEnabled(true)
                        .withIdentifier(1110L)
                        .withSelectable(true).withBadgeStyle(new BadgeStyle().withColor(
                        Color.RED)));
                AppConfig.reportIndexes.put(list.get(0).getId(),
                        1110);
            }
        }

    }

    /**
     * Uses the list last stored in AppConfig.customReports, which the Report push callback
     * replaces before rebuilding the drawer.
     */
    private void addCustomReports() {
        addReportItems(AppConfig.customReports);
    }


    /**
     * Builds an explicit intent for this activity with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
}
