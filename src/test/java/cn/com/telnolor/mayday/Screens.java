package cn.com.telnolor.mayday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import Model.AedOpenHours;

import android.Manifest;
import android.app.Dialog;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.com.telnolor.mayday.server.MaydayServer;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * What the screen tests share: the stand-in server on a free port, with the app pointed at it,
 * and a device at 38.9140, 121.6140 that has granted the location permission.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    public static final double LATITUDE = 38.9140;
    public static final double LONGITUDE = 121.6140;
    protected static MaydayServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = MaydayServer.start(0);
        System.setProperty("mayday.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("mayday.server");
    }

    @Before
    public void placeDevice() {
        grantLocation();
        placeDevice(LATITUDE, LONGITUDE);
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A device that has no position to report. */
    public static void forgetPosition() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    public static void storePhone(String phone) {
        new SharedHelper(app()).saveOneToMayday("phoneNo", phone);
    }

    public static String stored(String key) {
        return new SharedHelper(app()).readByKeyFromMayday(key);
    }

    /** Runs the main thread's work until the condition holds, as server answers arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Destroys the fragment's view and makes it anew, as a fragment coming back from the back stack. */
    public static void rebuildView(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the user opens it: created, started, resumed and visible. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** What the screen has started since last asked, oldest first. */
    public static List<Intent> started(Activity screen) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The message of the latest dialog, or of its own content view's given text. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Runs the job with the app pointed at a port where no server listens. */
    public static void withServerUnreachable(Runnable job) {
        System.setProperty("mayday.server", "http://127.0.0.1:1");
        try {
            job.run();
        } finally {
            System.setProperty("mayday.server", server.url());
        }
    }

    /**
     * The rules by which a screen merges a week of opening hours into rows, given the screen's own
     * merging: alike weekdays and weekend, all seven alike, Monday to Saturday alike, a weekday apart.
     */
    public static void assertOpeningHoursMerge(Function<List<AedOpenHours>, List<String>> merge) {
        String workday = "08:00-18:00";
        assertEquals(Arrays.asList("工作日    08:00 -- 18:00", "周末        09:00 -- 17:00"),
                merge.apply(week(workday, workday, workday, workday, workday, "09:00-17:00", "09:00-17:00")));
        assertEquals(Arrays.asList("工作日    08:00 -- 18:00", "周六        09:00 -- 17:00", "周日        10:00 -- 15:00"),
                merge.apply(week(workday, workday, workday, workday, workday, "09:00-17:00", "10:00-15:00")));
        assertEquals(Arrays.asList("周一至周日    08:00 -- 18:00"),
                merge.apply(week(workday, workday, workday, workday, workday, workday, workday)));
        assertEquals(Arrays.asList("周一至周六    08:00 -- 18:00", "周日        10:00 -- 15:00"),
                merge.apply(week(workday, workday, workday, workday, workday, workday, "10:00-15:00")));
        List<String> eachDay = merge.apply(week(workday, workday, "08:00-12:00", workday, workday, workday, workday));
        assertEquals(7, eachDay.size());
        assertEquals("周三        08:00 -- 12:00", eachDay.get(2));
    }

    /** Opening hours, Monday first, each "open-close". */
    public static List<AedOpenHours> week(String... hours) {
        String[] days = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        List<AedOpenHours> week = new ArrayList<>();
        for (int day = 0; day < hours.length; day++) {
            AedOpenHours open = new AedOpenHours();
            open.setDayOfWeek(days[day]);
            open.setOpenTime(hours[day].split("-")[0]);
            open.setCloseTime(hours[day].split("-")[1]);
            week.add(open);
        }
        return week;
    }

    /** The markers now on a stand-in map. */
    public static List<Marker> markers(AMap map) {
        return map.getMapScreenMarkers();
    }

    /** The image resources a marker shows, one per animation frame. */
    public static List<Integer> icons(Marker marker) {
        List<Integer> icons = new ArrayList<>();
        for (Object icon : ReflectionHelpers.<List<?>>getField(marker, "icons")) {
            icons.add(ReflectionHelpers.getField(icon, "resourceId"));
        }
        return icons;
    }
}
