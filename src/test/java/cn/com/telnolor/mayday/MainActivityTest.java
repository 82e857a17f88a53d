/*
 * Checks the main screen's tabs, back key, keyboard handling and location start-up. Tab tests
 * check a radio button, idle the main looper, then find the one fragment not hidden. They expect
 * each tab's fragment to be made once and reused, with a map tab's map hidden while another tab
 * shows. Back is pressed twice under a security manager that turns System.exit into an exception.
 * The keyboard is faked by growing the root view, and the location test follows the settings and
 * permission requests made when location is off.
 */
package cn.com.telnolor.mayday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import cn.com.telnolor.mayday.aed.AedFragment;
import cn.com.telnolor.mayday.guide.GuideFragment;
import cn.com.telnolor.mayday.hospital.HospitalFragment;
import cn.com.telnolor.mayday.rescue.MaydayFragment;
import cn.com.telnolor.mayday.user.UserMessageFragment;
import cn.com.telnolor.mayday.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

public class MainActivityTest extends Screens {

    /**
     * Fails if two fragments are visible at once, so it also proves that switching hides the
     * previous tab; returns null if every fragment is hidden.
     */
    private static Fragment shownFragment(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertTrue("one screen shown at a time", shown == null);
                shown = fragment;
            }
        }
        return shown;
    }

    private static Fragment check(MainActivity main, int tab) {
        ((RadioButton) main.findViewById(tab)).setChecked(true);
        // Idling runs whatever the tab change posted to the main looper, such as an asynchronous
        // fragment commit, before the shown fragment is read.
        idle();
        return shownFragment(main);
    }

    @Test
    public void eachTabShowsItsScreenMadeOnceAndKept() {
        MainActivity main = open(MainActivity.class);
        MaydayFragment mayday = (MaydayFragment) shownFragment(main);
        AedFragment aed = (AedFragment) check(main, R.id.tab_aed);
        // Leaving a map tab must hide its map view, and returning must show it again.
        assertEquals(View.GONE, mayday.mapView.getVisibility());
        assertTrue(check(main, R.id.tab_hospital) instanceof HospitalFragment);
        assertEquals(View.GONE, aed.mapView.getVisibility());
        assertTrue(check(main, R.id.tab_guide) instanceof GuideFragment);
        assertTrue(check(main, R.id.tab_user) instanceof UserMessageFragment);

        assertSame(aed, check(main, R.id.tab_aed));
        assertEquals(View.VISIBLE, aed.mapView.getVisibility());
        assertSame(mayday, check(main, R.id.tab_mayday));
        assertEquals(View.VISIBLE, mayday.mapView.getVisibility());
        // Five tabs give five fragments, so the revisits made no new ones.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
        // The AED page start is logged under the TCAgent tag once per visit to that tab; two
        // visits give a count of two.
        long pages = ShadowLog.getLogsForTag("TCAgent").stream().filter(log -> log.msg.equals("onPageStart 寻找AED")).count();
        assertEquals(2, pages);
    }

    @Test
    public void aRecreatedScreenKeepsOneOfEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        check(controller.get(), R.id.tab_aed);
        // recreate destroys and rebuilds the activity from saved state, so the AED fragment must
        // come back as the shown one.
        MainActivity main = controller.recreate().get();
        idle();
        assertTrue(shownFragment(main) instanceof AedFragment);
        check(main, R.id.tab_mayday);
        // Only the restored AED fragment and the newly made mayday fragment exist, so the restored
        // one was reused rather than made again.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backOnceWarnsAndBackAgainLeaves() {
        MainActivity main = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press ends the process through System.exit. The manager turns that exit into
        // an exception carrying the status, so the test runner survives, and finally puts the old
        // manager back. The empty checkPermission lets every other check, including setting the
        // manager, pass.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the process should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Since the exit threw out of onKeyDown, finish must already have been called before it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTabBarFoldsAwayWhileTheKeyboardIsOpen() {
        MainActivity main = open(MainActivity.class);
        View root = main.getWindow().getDecorView();
        View bar = main.findViewById(R.id.main_tab_bar);
        int dpi = main.getResources().getDisplayMetrics().densityDpi;
        // The bar is 50 dp tall: 50 pixels at 160 dpi, 100 at 320 dpi.
        assertEquals(dpi * 50 / 160, bar.getLayoutParams().height);

        // A root 400 pixels taller than the screen counts as an open keyboard and must collapse
        // the bar to 0.
        keyboard(root, 400);
        assertEquals(0, bar.getLayoutParams().height);
        keyboard(root, 0);
        assertEquals(dpi * 50 / 160, bar.getLayoutParams().height);

        // With the listener switched off, the same resize must leave the bar at full height.
        main.setKeyboardListenerOff();
        keyboard(root, 400);
        assertEquals(dpi * 50 / 160, bar.getLayoutParams().height);
    }

    /** Makes the root view taller than the visible frame by the keyboard's height. */
    private static void keyboard(View root, int height) {
        View content = root.getRootView();
        // Laying the root out to screen height plus the keyboard height and then dispatching
        // global layout makes the screen's layout listener run as it would after a real resize.
        content.layout(0, 0, content.getWidth(), root.getResources().getDisplayMetrics().heightPixels + height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void withLocationOffItSendsTheUserToTheSettingsThenAsksForPermission() {
        // Location services are off and both permissions are denied before the screen opens.
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class);

        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Permission requests arrive here as started activities with ACTION_REQUEST_PERMISSIONS
        // and are skipped to reach the settings screen.
        while (settings.intent.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            settings = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen must be opened for a result with the location request code.
        assertEquals(Constants.REQUEST_LOCATION_PERMISSION.intValue(), settings.requestCode);

        shadowOf(manager).setLocationEnabled(true);
        // Coming back from settings with location now on must make the screen ask for coarse then
        // fine location.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(request.requestedPermissions));
    }
}
