/*
 * Each test runs the tracker fragment and BusTrackerActivity under Robolectric against a
 * StubServer whose URL is placed in the e4e.baseUrl property. The app's cached services are
 * cleared so they connect there. Before every test, a login stores a fresh access token and the
 * first student, and the default time zone is set so local time suits the tour windows; afterwards
 * the zones are restored. Tests shape the answers by editing the server's JSON lists in place.
 * They read private fields of the fragment by reflection and poll with waitFor while the main
 * looper runs.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.bus.model.StudentSettings;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.BusTrackerFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.restfulServices.E4EService;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.stubserver.StubServer;
import app.bridarix.com.e4e.stubserver.TestSession;

import com.bridarix.roboto.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus tracker and its ride-change screens against a server stand-in of their own. */
@RunWith(RobolectricTestRunner.class)
public class BusTrackerTest {
    private static StubServer server;
    /**
     * Holds the property's value from before this class, which stopServer puts back.
     */
    private static String sharedServerUrl;
    private final TimeZone machineZone = TimeZone.getDefault();
    private final DateTimeZone machineJodaZone = DateTimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        sharedServerUrl = System.getProperty("e4e.baseUrl");
        server = StubServer.start(0);
        System.setProperty("e4e.baseUrl", server.url());
        // Without this, services created for an earlier class would keep using the previous URL.
        dropServices();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.setProperty("e4e.baseUrl", sharedServerUrl);
        dropServices();
        server.stop();
    }

    /** The app keeps its services once made: dropped, they are made anew for the server set. */
    private static void dropServices() throws Exception {
        for (String name : new String[]{"primaryService", "secondaryService"}) {
            java.lang.reflect.Field service = App.class.getDeclaredField(name);
            service.setAccessible(true);
            // The fields are static, so no instance is passed to set.
            service.set(null, null);
        }
    }

    @Before
    public void logIn() throws Exception {
        // Fails the test outright if no whole-hour offset from −23 to +23 puts now on a weekday
        // between 04:00 and 20:00.
        assertTrue(useZone(false));
        E4EService service = App.getSecondaryService();
        String refresh = service.getRefreshToken("mona.haddad@e4e.school", "mona-2018").execute().body()
                .getRefreshToken().getValue();
        // The refresh token is exchanged for an access token, and the app's calls read it with the
        // "bearer " prefix from AppConfig.
        AppConfig.accessToken = "bearer " + service.getAccessToken(refresh).execute().body().getValue();
        JsonObject group = service.getUserData("0", "mona.haddad@e4e.school", "mona-2018", AppConfig.accessToken)
                .execute().body();
        // The first entry of studentsList becomes the student every screen works on.
        AppConfig.currentStudent = new Gson().fromJson(group.getAsJsonArray("studentsList").get(0), Student.class);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
        DateTimeZone.setDefault(machineJodaZone);
    }

    @Test
    public void trackerShowsTheTourStateAndFollowsTheBus() throws Exception {
        // Pickup starts in 60 minutes, so before any tour the state text names clock(60) as the
        // pickup start.
        tours(60, 120, 180, 240);
        assertEquals(String.format(text(R.string.empty_state_bus_napping_pickup), clock(60)), stateText(openTracker()));
        // Pickup ended an hour ago and dropoff starts in an hour, so the student is shown at
        // school until clock(60).
        tours(-120, -60, 60, 120);
        assertEquals(String.format(text(R.string.empty_state_bus_at_school), clock(60)), stateText(openTracker()));
        // The weekend case runs only when some zone makes today a Friday or Saturday at a suitable
        // hour; the weekday zone is then chosen again.
        if (useZone(true)) {
            assertEquals(text(R.string.empty_state_bus_weekend), stateText(openTracker()));
            assertTrue(useZone(false));
        }
        JsonObject settings = server.list("busSettings").get(0).getAsJsonObject();
        // remove returns the objects, which are put back below so that later steps find the
        // default tours again.
        JsonObject pickup = settings.remove("defaultPickup").getAsJsonObject();
        JsonObject dropoff = settings.remove("defaultDropoff").getAsJsonObject();
        assertEquals(text(R.string.empty_state_no_bus_assigned), stateText(openTracker()));
        settings.add("defaultPickup", pickup);
        settings.add("defaultDropoff", dropoff);

        // Dropoff is running now, so the bus marker is expected at the tracked bus's coordinates.
        tours(-180, -120, -60, 60);
        assertAt(30.0610, 31.2200, marker(openTracker(), "busMarker"));
        // Now pickup is running, and both the bus marker and the home marker are expected.
        tours(-60, 60, 120, 180);
        BusTrackerFragment tracker = openTracker();
        assertAt(30.0500, 31.2330, marker(tracker, "busMarker"));
        assertAt(30.0561, 31.2394, marker(tracker, "homeMarker"));

        // a pinch to zoom 17 while the bus is followed: the next poll re-centres at that zoom
        GoogleMap map = (GoogleMap) field(tracker, "googleMap");
        java.lang.reflect.Field gesture = GoogleMap.class.getDeclaredField("onCameraMoveStartedListener");
        gesture.setAccessible(true);
        ((GoogleMap.OnCameraMoveStartedListener) gesture.get(map)).onCameraMoveStarted(1);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(map.getCameraPosition().target, 17)));
        // bus returns the server's own object, so the property changes below alter what the next
        // poll answers.
        JsonObject bus = bus(12);
        bus.addProperty("latitude", 30.0520);
        // Advances the main looper's clock 1.5 s, so delayed work due within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // busLatitude changes only once a poll answer has been handled, which shows the new
        // position arrived.
        waitFor(() -> Double.valueOf(30.0520).equals(field(tracker, "busLatitude")));
        // Lets work posted for up to 0.8 s more run before the marker and camera are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertAt(30.0520, 31.2330, marker(tracker, "busMarker"));
        assertEquals(30.0520, map.getCameraPosition().target.latitude, 1e-6);
        // The camera is still at the zoom of 17 set above, so the recentring did not reset it.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        // With no bus numbered 12 left in the list, the tracker shows its bus-not-found text.
        bus.addProperty("busNumber", 99);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> find(tracker.getActivity(), text(R.string.bus_not_found)) != null);
        bus.addProperty("busNumber", 12);
        // A null latitude, loaded by pressing retry, leads to the not-transmitting text.
        bus.add("latitude", null);
        find(tracker.getActivity(), text(R.string.btnRetryloading)).performClick();
        waitFor(() -> find(tracker.getActivity(), text(R.string.bus_not_transmitting)) != null);
        // Server data lives across tests, so the bus's latitude is put back.
        bus.addProperty("latitude", 30.0500);
    }

    @Test
    public void aPickedPlaceBecomesTheHome() throws Exception {
        tours(60, 120, 180, 240);
        // With no home coordinates, the home button asks first through a dialog.
        AppConfig.currentStudent.setHomeLatitude(null);
        AppConfig.currentStudent.setHomeLongitude(null);
        BusTrackerFragment tracker = openTracker();
        tracker.getView().findViewById(R.id.btn_show_home).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.dialog_home_address_not_set), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Answers the activity the dialog started with the picked place's extras, as if the user
        // chose it.
        Intent picker = shadowOf(tracker.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(tracker.getActivity()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 30.07).putExtra("longitude", 31.25).putExtra("address", "5 River Road"));
        waitFor(() -> marker(tracker, "homeMarker") != null);
        assertAt(30.07, 31.25, marker(tracker, "homeMarker"));
        // The app sends the pick to the server, whose student record now holds the address and
        // coordinates.
        JsonObject student = server.list("students").get(0).getAsJsonObject();
        assertEquals("5 River Road", student.get("address").getAsString());
        assertEquals(30.07, student.get("homeLatitude").getAsDouble(), 1e-9);
        assertEquals(31.25, student.get("homeLongitude").getAsDouble(), 1e-9);
    }

    @Test
    public void currentRequestsCanBeCancelledAndHistoryIsKept() throws Exception {
        bareChange();
        AppCompatActivity changes = openRideChanges();
        View current = pageList(changes, 21);
        View history = pageList(changes, 22);
        // The current page lists one row per active change on the server, the bare change
        // included.
        int active = activeRequests();
        assertEquals(active, ((android.support.v7.widget.RecyclerView) current).getAdapter().getItemCount());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) history).getAdapter().getItemCount());
        String rest = String.format(text(R.string.going_to_school_for_the_rest), "Omar Haddad", text(R.string.week));
        assertNotNull(find(changes, rest));

        ((ViewGroup) find(changes, rest).getParent()).findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server to mark the change inactive before the list is checked.
        waitFor(() -> activeRequests() == active - 1);
        idle();
        assertEquals(active - 1, ((android.support.v7.widget.RecyclerView) current).getAdapter().getItemCount());
        // find ignores views that are not shown, so null means the row is gone from the screen.
        assertEquals(null, find(changes, rest));

        // the change with no history entry, now first, is cancelled too, though the app's call fails
        ((android.support.v7.widget.RecyclerView) current).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel).performClick();
        // The latch keeps the server from answering until it is counted down.
        CountDownLatch answer = server.hold();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.heldRequests() == 1);
        // The request has already reached the server; cancelling the client's calls makes the
        // app's callback see a failure while the server still applies the cancel once released.
        E4EService.E4EServiceFactory.getHttpClient(App.getAppContext()).dispatcher().cancelAll();
        answer.countDown();
        waitForCalls();
        waitFor(() -> activeRequests() == active - 2);
        // The loading layout is hidden even on the failure path.
        assertEquals(View.GONE, ((View) current.getParent()).findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void aRequestIsCheckedSentAndListed() throws Exception {
        AppCompatActivity request = openRequest().get();
        View save = request.findViewById(R.id.btn_save);
        save.performClick();
        // Validation runs in order: the tour choice is checked before the period.
        assertNotNull(find(request, text(R.string.error_bustour_empty)));
        request.findViewById(R.id.go_home).performClick();
        save.performClick();
        assertNotNull(find(request, text(R.string.error_period_empty)));
        request.findViewById(R.id.radioBtn_week).performClick();
        int active = activeRequests();
        save.performClick();
        waitFor(() -> activeRequests() == active + 1);
        // On success the screen closes itself and a toast reports it.
        waitFor(request::isFinishing);
        assertEquals(text(R.string.req_ride_change_success), ShadowToast.getTextOfLatestToast());

        JsonObject bare = bareChange();
        request = openRequest().get();
        request.findViewById(R.id.go_home).performClick();
        request.findViewById(R.id.radioBtn_week).performClick();
        request.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A week change going home already exists, so the app asks about the repeat instead of
        // sending it at once.
        assertEquals(text(R.string.same_req), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The bare change is removed by equality from the server's list, leaving only the change
        // this test sent.
        server.list("rideChanges").remove(bare);
        // The count is unchanged, so the repeat was not sent while the dialog was open.
        assertEquals(active + 1, activeRequests());

        AppCompatActivity changes = openRideChanges();
        assertNotNull(find(changes, String.format(text(R.string.going_home_for_the_rest), "Omar Haddad", text(R.string.week))));

        // a month, confirmed over the week, sent from a screen that is left before the answer
        ActivityController<BusTrackerActivity> left = openRequest();
        left.get().findViewById(R.id.go_home).performClick();
        left.get().findViewById(R.id.radioBtn_month).performClick();
        left.get().findViewById(R.id.btn_save).performClick();
        // Hold starts after the save click and before the confirm, so only the confirmed call is
        // kept waiting.
        CountDownLatch answer = server.hold();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leave(left, answer);
        // The server still applied the change even though its screen was gone when the answer
        // came.
        assertEquals(active + 2, activeRequests());
    }

    @Test
    public void screensLeftBeforeTheirListComesStayClosed() throws Exception {
        // Both intents are built before hold, because busInformation calls the server itself and
        // would otherwise wait on the latch.
        Intent changes = rideChanges();
        Intent request = request();
        CountDownLatch answer = server.hold();
        leave(Robolectric.buildActivity(BusTrackerActivity.class, changes).setup(), answer);
        // The second screen's calls carry an access token other than the one the login gave.
        AppConfig.accessToken = "bearer expired";
        answer = server.hold();
        leave(Robolectric.buildActivity(BusTrackerActivity.class, request).setup(), answer);
    }

    /** The user leaves the screen while the server holds back its answer; then the answer comes. */
    private static void leave(ActivityController<BusTrackerActivity> screen, CountDownLatch answer) throws Exception {
        // Idling first lets the screen send its calls before it is paused, stopped and destroyed.
        idle();
        screen.pause().stop().destroy();
        answer.countDown();
        waitForCalls();
    }

    // Local time of day and day of week come from the device clock: a zone is chosen in which it is
    // a weekday (or a Friday or Saturday) between 04:00 and 20:00, so every tour window fits today.
    private static boolean useZone(boolean weekend) {
        for (int hours = -23; hours <= 23; hours++) {
            // The format gives names such as "GMT+03:00" and "GMT-05:00".
            TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", hours));
            Calendar now = Calendar.getInstance(zone);
            int day = now.get(Calendar.DAY_OF_WEEK);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // Between 04:00 and 20:00, offsets of up to ±240 minutes stay within today: 04:00 − 4
            // h is 00:00 and 19:59 + 4 h is 23:59.
            if ((day == Calendar.FRIDAY || day == Calendar.SATURDAY) == weekend && hour >= 4 && hour < 20) {
                TimeZone.setDefault(zone);
                DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
                return true;
            }
        }
        return false;
    }

    private static String clock(int minutesFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        // Formats the time in the default zone, which useZone has set.
        return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private static void tours(int pickupStart, int pickupEnd, int dropoffStart, int dropoffEnd) {
        // Tours are times of day on the first busSettings entry, each given in minutes from now.
        JsonObject config = server.list("busSettings").get(0).getAsJsonObject().getAsJsonObject("accountBusConfiguration");
        config.addProperty("startPickupTime", clock(pickupStart));
        config.addProperty("endPickupTime", clock(pickupEnd));
        config.addProperty("startDropoffTime", clock(dropoffStart));
        config.addProperty("endDropoffTime", clock(dropoffEnd));
    }

    private static JsonObject bus(int number) {
        for (com.google.gson.JsonElement bus : server.list("busTrackers").get(0).getAsJsonObject().getAsJsonArray("buses")) {
            if (bus.getAsJsonObject().get("busNumber").getAsInt() == number) {
                return bus.getAsJsonObject();
            }
        }
        // null when no bus has that number.
        return null;
    }

    private static int activeRequests() {
        int active = 0;
        for (com.google.gson.JsonElement change : server.list("rideChanges")) {
            active += change.getAsJsonObject().get("active").getAsBoolean() ? 1 : 0;
        }
        return active;
    }

    private static BusTrackerFragment openTracker() throws Exception {
        BusTrackerFragment tracker = new BusTrackerFragment();
        TestSession.inMain(tracker);
        // The loading layout is hidden once the fragment has handled its first answers.
        waitFor(() -> tracker.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return tracker;
    }

    private static StudentSettings busInformation() throws Exception {
        return App.getPrimaryService().getStudentBusInformation("1", "7", AppConfig.accessToken).execute().body();
    }

    private static Intent rideChanges() throws Exception {
        // view_id 20 opens the screen whose two pages carry view_id 21 and 22.
        return new Intent().putExtra("view_id", 20)
                .putExtra("accountBusConfiguration", busInformation().getAccountBusConfiguration());
    }

    private static AppCompatActivity openRideChanges() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(BusTrackerActivity.class, rideChanges()).setup().get();
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        return activity;
    }

    private static Intent request() throws Exception {
        StudentSettings information = busInformation();
        return new Intent().putExtra("view_id", 23).putExtra("studentBusInformation", information)
                .putExtra("accountBusConfiguration", information.getAccountBusConfiguration())
                .putExtra("canChangeDropoff", true).putExtra("canChangePickup", true);
    }

    private static ActivityController<BusTrackerActivity> openRequest() throws Exception {
        ActivityController<BusTrackerActivity> controller = Robolectric.buildActivity(BusTrackerActivity.class, request()).setup();
        waitFor(() -> controller.get().findViewById(R.id.container_loading).getVisibility() == View.GONE);
        return controller;
    }

    /** An active change of student 7 with no history entry. */
    private static JsonObject bareChange() {
        JsonObject change = new Gson().fromJson("{id: 90, studentId: 7, period: 'week', creationDate: '03-09-2018 08:00:00',"
                + " active: true, studentCommuteHistoryList: []}", JsonObject.class);
        server.list("rideChanges").add(change);
        return change;
    }

    /** The RecyclerView of the ride-change page with this view_id. */
    private static View pageList(AppCompatActivity activity, int viewId) {
        // The pages are child fragments of the fragment in frameLayout, found by their own view_id
        // argument.
        Fragment changes = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        for (Fragment page : changes.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("view_id") == viewId) {
                return page.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    private static String stateText(BusTrackerFragment tracker) {
        // Fails unless the state layout is showing, so a hidden stale text cannot pass.
        assertEquals(View.VISIBLE, tracker.getView().findViewById(R.id.otherLayout).getVisibility());
        return ((TextView) tracker.getView().findViewById(R.id.otherTextView)).getText().toString();
    }

    private static Marker marker(BusTrackerFragment tracker, String name) {
        return (Marker) field(tracker, name);
    }

    private static Object field(BusTrackerFragment tracker, String name) {
        try {
            java.lang.reflect.Field field = BusTrackerFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(tracker);
        } catch (ReflectiveOperationException e) {
            // Turns checked reflection errors into a test failure, so callers such as the waitFor
            // lambdas need no handling.
            throw new AssertionError(e);
        }
    }

    private static void assertAt(double latitude, double longitude, Marker marker) {
        LatLng position = marker.getPosition();
        assertEquals(latitude, position.latitude, 1e-6);
        assertEquals(longitude, position.longitude, 1e-6);
    }

    private static View find(Activity activity, String text) {
        // Idles first so UI updates already posted are applied before the search.
        idle();
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // The first shown TextView with exactly this text wins, searched depth first.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(int id) {
        return App.getAppContext().getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every call the app made is answered and its callback has run. */
    private static void waitForCalls() throws Exception {
        okhttp3.Dispatcher calls = E4EService.E4EServiceFactory.getHttpClient(App.getAppContext()).dispatcher();
        // A call counts as running until its response is handled, so zero means every answer is
        // in; the idle then runs the callbacks they posted.
        waitFor(() -> calls.runningCallsCount() == 0);
        idle();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 200 tries 20 ms apart, about 4 s; each try runs the main looper while the sleep
        // lets network threads progress. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
