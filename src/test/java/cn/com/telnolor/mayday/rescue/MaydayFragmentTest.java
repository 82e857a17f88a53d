/*
 * Drives the main screen's MaydayFragment under Robolectric against the shared test server from
 * Screens. Each test opens MainActivity, takes the fragment from the content frame and works on
 * its AMap, its views, and the dialogs and toasts it raises. Device position, the stored phone and
 * any stored mayday are set before the tab opens, because the fragment reads them when it starts.
 * Results are read back from map markers, started intents, stored preferences and the server's
 * mayday counter.
 */
package cn.com.telnolor.mayday.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaydayFragmentTest extends Screens {
    private MainActivity main;
    private MaydayFragment mayday;

    /**
     * Opens MainActivity afresh and keeps both the activity and the fragment in fields, so tests
     * can click the fragment's views and read the intents the activity started; calling it a
     * second time replaces both.
     */
    private AMap openTab() {
        main = open(MainActivity.class);
        mayday = (MaydayFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content);
        return mayday.mapView.getMap();
    }

    /**
     * Keeps a marker when its icon list contains the resource anywhere, so an animated marker
     * matches on any of its frames; the order follows markers(map).
     */
    private static List<Marker> withIcon(AMap map, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : markers(map)) {
            if (icons(marker).contains(icon)) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Each coordinate may differ by up to 1e-5 degrees, about a metre, so rounding inside LatLng
     * does not fail the test.
     */
    private static void assertAt(double latitude, double longitude, LatLng position) {
        assertEquals(latitude, position.latitude, 1e-5);
        assertEquals(longitude, position.longitude, 1e-5);
    }

    /**
     * Reads the server's lastMaydayId counter by reflection; tests record it before an action and
     * compare it afterwards to show that the counter did not move.
     */
    private int maydaysSent() {
        return ReflectionHelpers.<java.util.concurrent.atomic.AtomicInteger>getField(server, "lastMaydayId").get();
    }

    @Test
    public void theFixShowsTheUserTheVolunteersWithinOneKilometreAndTheNeedle() {
        AMap map = openTab();
        // The volunteers arrive asynchronously after the fix, so the test waits for both volunteer
        // markers before reading the map.
        waitUntil(() -> withIcon(map, R.mipmap.icon_location_volunteer).size() == 2);

        Marker user = withIcon(map, R.mipmap.location_blue_point1).get(0);
        // The user marker's frames run 1, 2, 3, 4, 3, 2, a pulse that grows and shrinks back.
        assertEquals(Arrays.asList(R.mipmap.location_blue_point1, R.mipmap.location_blue_point2, R.mipmap.location_blue_point3,
                R.mipmap.location_blue_point4, R.mipmap.location_blue_point3, R.mipmap.location_blue_point2), icons(user));
        assertAt(LATITUDE, LONGITUDE, user.getPosition());
        List<Marker> volunteers = withIcon(map, R.mipmap.icon_location_volunteer);
        assertAt(38.915, 121.615, volunteers.get(0).getPosition());
        assertAt(38.918, 121.611, volunteers.get(1).getPosition());
        assertAt(LATITUDE, LONGITUDE, withIcon(map, R.mipmap.location_needle_red).get(0).getPosition());
        // The camera target comes from the map's private field and shows that the view is centred
        // on the fix.
        assertAt(LATITUDE, LONGITUDE, ReflectionHelpers.getField(map, "target"));
    }

    @Test
    public void noVolunteerWithinOneKilometreIsSaid() {
        // Moving the device far from the test volunteers leads to the empty-area dialog once the
        // tab opens.
        placeDevice(38.80, 121.30);
        openTab();
        waitUntil(() -> "当前1公里内没有志愿者".equals(dialogText(android.R.id.message)));
    }

    @Test
    public void noDevicePositionShowsTheReason() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // A null last known GPS location makes the fix fail, and the fragment explains the reason
        // in a dialog.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        openTab();
        idle();
        assertEquals("定位失败原因：设备没有位置信息\n\n请确保当前网络可用，飞行模式没有开启", dialogText(android.R.id.message));
    }

    @Test
    public void theNoteSaysWhetherAMaydayCanBeSent() {
        openTab();
        // The note is set when the fragment starts, so after a phone is stored the tab must be
        // opened again to see the changed note.
        assertEquals("由于您没有设置手机号，所以我们不提供求救功能", text(mayday.getView(), R.id.noteView));
        storePhone("13812345678");
        openTab();
        assertTrue(text(mayday.getView(), R.id.noteView).startsWith("确定位置并点击求救"));
    }

    @Test
    public void theLocateButtonAsksANewFix() {
        AMap map = openTab();
        idle();
        // The device moves only after the first fix has settled, so a marker at the new spot can
        // only come from the click asking for another fix.
        placeDevice(38.92, 121.62);
        click(mayday.getView(), R.id.mayday_location_btn);
        assertAt(38.92, 121.62, withIcon(map, R.mipmap.location_blue_point1).get(0).getPosition());
    }

    @Test
    public void confirmCallsOneTwentyThenSendsTheMaydayAndOpensTheRescue() {
        storePhone("13812345678");
        AMap map = openTab();
        idle();
        click(mayday.getView(), R.id.button_mayday);
        assertEquals("是否请求救援\n并呼叫120急救?", dialogText(R.id.dialog_content));
        assertEquals("确认呼叫", dialogText(R.id.dialog_btn_left));
        // The left button confirms and also calls; maydayId is stored only once the server has
        // answered, so the test waits for it.
        clickInDialog(R.id.dialog_btn_left);

        waitUntil(() -> stored("maydayId").length() > 0);
        LatLng needle = withIcon(map, R.mipmap.location_needle_red).get(0).getPosition();
        // The stored latitude is the needle's latitude written as a string, tying the sent mayday
        // to where the needle sits.
        assertEquals(String.valueOf(needle.latitude), stored("myLatitude"));
        // The dial intent for 120 starts first and RescueActivity second, and the rescue intent
        // carries the same id and needle longitude that were stored.
        List<Intent> started = started(main);
        assertEquals("tel:120", started.get(0).getData().toString());
        Intent rescue = started.get(1);
        assertEquals(RescueActivity.class.getName(), rescue.getComponent().getClassName());
        assertEquals(stored("maydayId"), rescue.getStringExtra("maydayId"));
        assertEquals(needle.longitude, rescue.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void onlyMaydaySendsWithoutCalling() {
        storePhone("13812345678");
        openTab();
        idle();
        click(mayday.getView(), R.id.button_mayday);
        assertEquals("只求救", dialogText(R.id.dialog_btn_right));
        clickInDialog(R.id.dialog_btn_right);

        waitUntil(() -> stored("maydayId").length() > 0);
        List<Intent> started = started(main);
        // The right button skips the dial intent, so RescueActivity is the only intent started.
        assertEquals(1, started.size());
        assertEquals(RescueActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void aStoredMaydayIsReopenedAndNothingSent() {
        storePhone("13812345678");
        SharedHelper helper = new SharedHelper(app());
        helper.saveOneToMayday("maydayId", "7");
        helper.saveOneToMayday("myLatitude", "38.9");
        helper.saveOneToMayday("myLongitude", "121.6");
        openTab();
        int sent = maydaysSent();
        // Both dialog buttons are tried in turn; with a stored maydayId, each one reopens
        // RescueActivity with the stored id and latitude.
        for (int button : new int[]{R.id.dialog_btn_left, R.id.dialog_btn_right}) {
            click(mayday.getView(), R.id.button_mayday);
            clickInDialog(button);
            Intent rescue = shadowOf(main).getNextStartedActivity();
            assertEquals("7", rescue.getStringExtra("maydayId"));
            assertEquals(38.9, rescue.getDoubleExtra("latitude", 0), 0);
        }
        // The server counter is unchanged, so neither button posted a new mayday.
        assertEquals(sent, maydaysSent());
    }

    @Test
    public void withoutPhoneThePopupBindsOneAndSends() {
        openTab();
        idle();
        click(mayday.getView(), R.id.button_mayday);
        clickInDialog(R.id.dialog_btn_right);
        // With no phone stored, the right button opens the binding popup instead of sending.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        EditText phone = popup.getContentView().findViewById(R.id.text_phone_no_binding_pop);

        // A number starting with 12 is refused with a toast and the popup stays open; the 138
        // number is accepted, stored as phoneNo, changes the note, and then goes on to dial 120
        // and open the rescue.
        phone.setText("12812345678");
        click(popup.getContentView(), R.id.button_phone_binding_pop_confirm);
        assertEquals("请输入有效的号码!!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        phone.setText("13812345678");
        click(popup.getContentView(), R.id.button_phone_binding_pop_confirm);
        assertFalse(popup.isShowing());
        assertEquals("13812345678", stored("phoneNo"));
        assertTrue(text(mayday.getView(), R.id.noteView).startsWith("确定位置并点击求救"));
        waitUntil(() -> stored("maydayId").length() > 0);
        List<Intent> started = started(main);
        assertEquals("tel:120", started.get(0).getData().toString());
        assertEquals(RescueActivity.class.getName(), started.get(1).getComponent().getClassName());
    }

    @Test
    public void beforeTheFirstFixNothingIsSent() {
        storePhone("13812345678");
        // The lifecycle stops at start and nothing is idled, so the fragment has no fix when the
        // button is pressed; it answers with a toast and the counter stays the same.
        main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        mayday = (MaydayFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content);
        int sent = maydaysSent();
        mayday.getView().findViewById(R.id.button_mayday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertEquals("正在定位,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, maydaysSent());
    }

    @Test
    public void aReplyWithoutAMaydayOpensNoRescue() throws IOException {
        // A throwaway server on a free loopback port answers every path with code 1 and no data,
        // giving status 200 only for /mayday, so the mayday request gets a reply that carries no
        // id.
        HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply.createContext("/", exchange -> {
            byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/mayday") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        reply.start();
        // The fragment takes its server address from the mayday.server property, so this redirects
        // only this test; the finally block restores the shared server's url and stops this one
        // even if an assertion fails.
        System.setProperty("mayday.server", "http://127.0.0.1:" + reply.getAddress().getPort());
        try {
            storePhone("13812345678");
            openTab();
            click(mayday.getView(), R.id.button_mayday);
            clickInDialog(R.id.dialog_btn_right);
            waitUntil(() -> "暂时无法接通,请重试!!".equals(ShadowToast.getTextOfLatestToast()));
            // Nothing is stored and no intent is started, since the right button does not dial and
            // no rescue opens.
            assertEquals("", stored("maydayId"));
            assertTrue(started(main).isEmpty());
        } finally {
            System.setProperty("mayday.server", server.url());
            reply.stop(0);
        }
    }

    @Test
    public void anUnreachableServerIsSaid() {
        // With the server unreachable, the single-mark toast appears while the tab opens and the
        // double-mark toast appears after the mayday send fails.
        withServerUnreachable(() -> {
            storePhone("13812345678");
            openTab();
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            click(mayday.getView(), R.id.button_mayday);
            clickInDialog(R.id.dialog_btn_right);
            waitUntil(() -> "暂时无法接通,请重试!!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", stored("maydayId"));
        });
    }
}
