/*
 * Exercises RescueActivity under Robolectric against the shared test server. Each scenario first
 * posts a real mayday, stores its id and builds the activity with the same extras MaydayFragment
 * puts in its intent. The activity polls the server on a background thread and fills a
 * RecyclerView bar and the AMap with volunteers and AED sites. Tests wait for the bar, tap rows or
 * markers, and read views, private map fields and started intents. They change the server's state
 * mid-test to watch the poll react, and an After step stops polling and tears the activity down.
 */
package cn.com.telnolor.mayday.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.Aed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RescueActivityTest extends Screens {
    private ActivityController<RescueActivity> controller;
    private RescueActivity rescue;
    private String maydayId;

    /** Sends the request a volunteer's or the requester's side would send, and returns the answer. */
    static JsonNode send(String method, String path, String body) throws Exception {
        // The body is always written, so callers use POST or PUT; getInputStream throws on an HTTP
        // error status, so a refused request fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new ObjectMapper().readTree(connection.getInputStream());
    }

    /**
     * Creates the mayday on the server first so the activity's polls find it, stores the id as the
     * fragment would, and sets the activity up through resume; controller and rescue are kept so
     * stopPolling can clean up.
     */
    private RescueActivity openRescue(double latitude, double longitude) throws Exception {
        storePhone("13812345678");
        // The id is read from data.maydayId in the reply; if either field is missing, Jackson's
        // get returns null and the chain throws.
        maydayId = send("POST", "/mayday", "{\"coordinate\":{\"latitude\":" + latitude + ",\"longitude\":" + longitude
                + "},\"requestorPhone\":\"13812345678\"}").get("data").get("maydayId").asText();
        new SharedHelper(app()).saveOneToMayday("maydayId", maydayId);
        controller = Robolectric.buildActivity(RescueActivity.class, new Intent(app(), RescueActivity.class)
                .putExtra("maydayId", maydayId).putExtra("latitude", latitude).putExtra("longitude", longitude)).setup();
        rescue = controller.get();
        return rescue;
    }

    private RecyclerView bar() {
        return rescue.findViewById(R.id.recycler_view);
    }

    /**
     * Waits until the adapter exists and holds exactly the expected count, then idles the main
     * looper so the rows are laid out before they are read.
     */
    private void waitForBar(int items) {
        waitUntil(() -> bar().getAdapter() != null && bar().getAdapter().getItemCount() == items);
        idle();
    }

    private AMap map() {
        return ((com.amap.api.maps.MapView) rescue.findViewById(R.id.map_rescue)).getMap();
    }

    /**
     * Scrolls first because findViewByPosition gives null for a row that is not laid out; the
     * three texts are index, distance and time.
     */
    private List<String> barItem(int position) {
        bar().scrollToPosition(position);
        idle();
        View row = bar().getLayoutManager().findViewByPosition(position);
        return Arrays.asList(text(row, R.id.bar_item_index_view), text(row, R.id.bar_item_distance_view),
                text(row, R.id.bar_item_time_view));
    }

    /**
     * Sends a down and an up 20 ms apart at the row's centre, so the RecyclerView's own touch
     * handling chooses the item.
     */
    private void tap(int position) {
        bar().scrollToPosition(position);
        idle();
        View row = bar().getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Positions match within 1e-6 degrees; the first match wins if markers overlap, and the test
     * fails when none is found.
     */
    private Marker markerAt(LatLng position) {
        for (Marker marker : markers(map())) {
            if (Math.abs(marker.getPosition().latitude - position.latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - position.longitude) < 1e-6) {
                return marker;
            }
        }
        throw new AssertionError("no marker there");
    }

    /**
     * Clears ifLoop so the polling loop can end, then drives the controller to destroy; tests that
     * already tore down set rescue to null so this is skipped.
     */
    @After
    public void stopPolling() {
        if (rescue != null) {
            rescue.ifLoop = false;
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void itOpensOnCprWithTheHeartbeatThatStopsWithTheScreen() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // The screen opens on the CPR fragment, with its three animations running and the AED
        // voice played from its sound pool.
        assertEquals("开始CPR", text(rescue.getWindow().getDecorView(), R.id.action_bar_title));
        CprFragment cpr = rescue.cprFragment;
        assertFalse(cpr.isHidden());
        assertTrue(((AnimationDrawable) cpr.getView().findViewById(R.id.heart_lamp).getBackground()).isRunning());
        assertTrue(((AnimationDrawable) cpr.getView().findViewById(R.id.cpr_c_image).getBackground()).isRunning());
        assertTrue(((AnimationDrawable) cpr.getView().findViewById(R.id.cpr_d_image).getBackground()).isRunning());
        ShadowSoundPool sounds = shadowOf(cpr.soundPool);
        waitUntil(() -> sounds.wasResourcePlayed(R.raw.heart_aed_voice));

        // Rebuilding the fragment's view must end the heartbeat thread it started, and destroying
        // the activity must end the newer one, each within two seconds.
        Thread first = cpr.heartbeatThread;
        rebuildView(cpr);
        first.join(2000);
        assertFalse(first.isAlive());

        rescue.ifLoop = false;
        controller.pause().stop().destroy();
        rescue = null;
        cpr.heartbeatThread.join(2000);
        assertFalse(cpr.heartbeatThread.isAlive());
        // A ringing call after destroy must leave isOnCallPhone false, so the fragment no longer
        // reacts to call state.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(ReflectionHelpers.<Boolean>getField(cpr, "isOnCallPhone"));
    }

    @Test
    public void thePollListsVolunteersThenAedsAndPutsThemOnTheMap() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // Four rows: two volunteers then two AED sites, each group numbered from 1, with distance
        // in metres and time in minutes.
        waitForBar(4);
        assertEquals(Arrays.asList("1", "141米", "1分钟"), barItem(0));
        assertEquals(Arrays.asList("2", "515米", "3分钟"), barItem(1));
        assertEquals(Arrays.asList("1", "342米", "2分钟"), barItem(2));
        assertEquals(Arrays.asList("2", "1162米", "7分钟"), barItem(3));

        // Five markers in all: the patient, two volunteers and two AED sites.
        assertEquals(5, markers(map()).size());
        assertEquals(Arrays.asList(R.drawable.patient), icons(markerAt(new LatLng(LATITUDE, LONGITUDE))));
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_red), icons(markerAt(new LatLng(38.916, 121.617))));
        assertEquals(Arrays.asList(R.mipmap.volunteer_marker_icon), icons(markerAt(new LatLng(38.915, 121.615))));
        // the poller fits the camera on the main thread once the map is filled
        waitUntil(() -> ReflectionHelpers.<LatLng>getField(map(), "target").latitude != 38.910316);
        // The centre settles at the midpoint of the outer latitudes 38.914 and 38.920, that is
        // 38.917.
        assertEquals((38.914 + 38.920) / 2, ReflectionHelpers.<LatLng>getField(map(), "target").latitude, 1e-6);

        // Adding a volunteer straight to the server's list makes the next poll return five rows;
        // the newcomer's 667 m row is numbered 3 and sits third, after the two earlier volunteers.
        JsonNode newcomer = new ObjectMapper().readTree("{\"volunteerId\": 104, \"volunteerName\": \"赵敏\","
                + " \"volunteerPhone\": \"13800000004\", \"latitude\": 38.9200, \"longitude\": 121.6140}");
        ReflectionHelpers.<List<JsonNode>>getField(server, "volunteers").add(newcomer);
        waitForBar(5);
        assertEquals(Arrays.asList("3", "667米", "4分钟"), barItem(2));
        waitUntil(() -> markers(map()).size() == 6);
        // The click listener is read from the map's private field to simulate marker taps: a
        // volunteer marker fills the volunteer card and an AED marker fills the AED list.
        AMap.OnMarkerClickListener tapMarker = ReflectionHelpers.getField(map(), "markerClickListener");
        tapMarker.onMarkerClick(markerAt(new LatLng(38.92, 121.614)));
        assertEquals("赵敏", text(rescue.getWindow().getDecorView(), R.id.volunteer_name));
        tapMarker.onMarkerClick(markerAt(new LatLng(38.920, 121.625)));
        ListView aeds = rescue.findViewById(R.id.aed_location_info_list);
        assertEquals("大连火车站", text(aeds.getAdapter().getView(0, null, aeds), R.id.aed_location_name));
    }

    @Test
    public void withNeitherVolunteersNorAedsTheNoteShows() throws Exception {
        openRescue(38.80, 121.30);
        // A spot far from all test data leaves both lists empty, so the note shows and the bar is
        // gone.
        waitUntil(() -> shown(rescue.getWindow().getDecorView(), R.id.note_rescue));
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void aFailedPollIsSaidAndPollingGoesOn() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // With the server stopped, the next poll fails with a toast, but the poller thread must
        // stay alive; the finally block restarts the server for later tests.
        server.stop();
        try {
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ReflectionHelpers.<Thread>getField(rescue, "getMaydayStatusLoop").isAlive());
        } finally {
            startServer();
        }
    }

    @Test
    public void aVolunteerItemShowsTheVolunteerAndTheRouteToThem() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        waitForBar(4);
        // Tapping the first row shows the volunteer card and title, gives that volunteer's marker
        // a six-frame animation, and after idle draws one route polyline.
        tap(0);
        View screen = rescue.getWindow().getDecorView();
        assertTrue(shown(screen, R.id.volunteer_info));
        assertEquals("志愿者", text(screen, R.id.action_bar_title));
        assertEquals(Arrays.asList("1", "张伟", "13800000001", "141米  1分钟"), Arrays.asList(text(screen, R.id.volunteer_index_view),
                text(screen, R.id.volunteer_name), text(screen, R.id.volunteer_phone_str), text(screen, R.id.volunteer_distance)));
        assertEquals(6, icons(markerAt(new LatLng(38.915, 121.615))).size());
        idle();
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map(), "polylines").size());

        // The phone button dials the volunteer's own number.
        click(screen, R.id.volunteer_phone);
        assertEquals("tel:13800000001", shadowOf(rescue).getNextStartedActivity().getData().toString());
    }

    @Test
    public void anAedItemShowsThePlaceItsAedsAndAnAedsHours() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        waitForBar(4);
        // Row 2 is the first AED site, whose list holds three entries; unlike a volunteer marker,
        // the site's marker keeps its single icon when selected.
        tap(2);
        View screen = rescue.getWindow().getDecorView();
        assertTrue(shown(screen, R.id.aed_location_info));
        ListView aeds = rescue.findViewById(R.id.aed_location_info_list);
        assertEquals(3, aeds.getAdapter().getCount());
        View head = aeds.getAdapter().getView(0, null, aeds);
        assertEquals(Arrays.asList("1", "友好广场", "0411-80000101", "大连市中山区友好广场1号", "342米  2分钟"),
                Arrays.asList(text(head, R.id.aed_location_index_view), text(head, R.id.aed_location_name),
                        text(head, R.id.aed_location_phone), text(head, R.id.aed_location_address), text(head, R.id.aed_location_distance)));
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_red), icons(markerAt(new LatLng(38.916, 121.617))));
        idle();
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map(), "polylines").size());

        // The hide button switches the AED list between gone and visible.
        click(screen, R.id.hide_aedlist_imageButton);
        assertEquals(View.GONE, aeds.getVisibility());
        click(screen, R.id.hide_aedlist_imageButton);
        assertEquals(View.VISIBLE, aeds.getVisibility());

        // Clicking the second entry opens one AED's detail with floor, place in the building and
        // opening hours, titled with the site name; back returns to the site list.
        aeds.performItemClick(aeds.getAdapter().getView(1, null, aeds), 1, 1);
        waitUntil(() -> shown(screen, R.id.rescue_aed_info));
        assertEquals("1楼", text(screen, R.id.resuce_aed_info_floor));
        assertEquals("进正门右转", text(screen, R.id.resuce_aed_info_aed_detailedloction));
        ListView hours = rescue.findViewById(R.id.resuce_aed_info_openhours_listViews);
        assertEquals("工作日    08:00 -- 20:00", ((Map<?, ?>) hours.getAdapter().getItem(0)).get("openHour"));
        assertEquals("友好广场", text(screen, R.id.action_bar_title));

        click(screen, R.id.action_bar_back);
        assertTrue(shown(screen, R.id.aed_location_info));
        assertFalse(shown(screen, R.id.rescue_aed_info));
    }

    @Test
    public void openingHoursMergeByRescueActivitysRules() {
        // integrationWeek is run by reflection on an activity that is built but not created, with
        // aedDetail set; the openHour of each row in aedOpenHoursList goes back to
        // assertOpeningHoursMerge.
        RescueActivity activity = Robolectric.buildActivity(RescueActivity.class).get();
        assertOpeningHoursMerge(week -> {
            Aed aed = new Aed();
            aed.setOpenTime(week);
            ReflectionHelpers.setField(activity, "aedDetail", aed);
            ReflectionHelpers.callInstanceMethod(activity, "integrationWeek");
            List<String> rows = new ArrayList<>();
            for (Map<String, Object> row : ReflectionHelpers.<List<Map<String, Object>>>getField(activity, "aedOpenHoursList")) {
                rows.add((String) row.get("openHour"));
            }
            return rows;
        });
    }

    @Test
    public void tappingAMarkerShowsItsItemAndThePatientMarkerDoesNothing() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        waitForBar(4);
        AMap.OnMarkerClickListener tapMarker = ReflectionHelpers.getField(map(), "markerClickListener");
        View screen = rescue.getWindow().getDecorView();

        // The patient marker opens neither card.
        tapMarker.onMarkerClick(markerAt(new LatLng(LATITUDE, LONGITUDE)));
        assertFalse(shown(screen, R.id.volunteer_info) || shown(screen, R.id.aed_location_info));

        // A volunteer marker fills the card and, after idle, draws one route; an AED site marker
        // shows that site's list.
        tapMarker.onMarkerClick(markerAt(new LatLng(38.918, 121.611)));
        idle();
        assertEquals("李娜", text(screen, R.id.volunteer_name));
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map(), "polylines").size());

        tapMarker.onMarkerClick(markerAt(new LatLng(38.920, 121.625)));
        assertTrue(shown(screen, R.id.aed_location_info));
        ListView aeds = rescue.findViewById(R.id.aed_location_info_list);
        assertEquals("大连火车站", text(aeds.getAdapter().getView(0, null, aeds), R.id.aed_location_name));
    }

    @Test
    public void theTabsShowTheMapAndCallTheRescueCentre() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // The status tab hides CPR and shows the map; the centre tab dials the number in the
        // intent.
        click(rescue.getWindow().getDecorView(), R.id.tab_mayday_status);
        assertTrue(rescue.cprFragment.isHidden());
        assertEquals(View.VISIBLE, rescue.findViewById(R.id.map_rescue).getVisibility());
        assertEquals("救援状态", text(rescue.getWindow().getDecorView(), R.id.action_bar_title));

        click(rescue.getWindow().getDecorView(), R.id.tab_rescue_center);
        assertEquals("tel:39077777", shadowOf(rescue).getNextStartedActivity().getData().toString());
    }

    @Test
    public void endingTheRescueCompletesItOnTheServer() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // In the end dialog the left button keeps the rescue going; the right one finishes the
        // activity, clears the stored id and leaves the mayday COMPLETED on the server.
        click(rescue.getWindow().getDecorView(), R.id.rescue_end_iv);
        assertEquals("确定结束救援?", dialogText(R.id.dialog_content));
        clickInDialog(R.id.dialog_btn_left);
        assertFalse(rescue.isFinishing());

        click(rescue.getWindow().getDecorView(), R.id.rescue_end_iv);
        clickInDialog(R.id.dialog_btn_right);
        assertTrue(rescue.isFinishing());
        waitUntil(() -> stored("maydayId").isEmpty());
        assertEquals("COMPLETED", maydayStatus());
        // Destroy must also stop the poller within two seconds; rescue is set to null so
        // stopPolling skips a second teardown.
        controller.pause().stop().destroy();
        Thread poller = rescue.getMaydayStatusLoop;
        rescue = null;
        poller.join(2000);
        assertFalse(poller.isAlive());
    }

    /**
     * Reads the mayday from the server by its id and returns data.status.
     */
    private String maydayStatus() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/mayday/" + maydayId).openConnection();
        return new ObjectMapper().readTree(connection.getInputStream()).get("data").get("status").asText();
    }

    @Test
    public void aRescueReportedDoneAsksWhetherToEnd() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // A reported completion brings up the end dialog; waiting six more seconds gives later
        // polls time to run, and still only one dialog may be showing.
        server.reportRescueDone(Integer.parseInt(maydayId));
        waitUntil(() -> "是否结束救援".equals(dialogText(R.id.dialog_content)));
        long nextPoll = System.currentTimeMillis() + 6000;
        waitUntil(() -> System.currentTimeMillis() > nextPoll);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals("继续", dialogText(R.id.dialog_btn_left));
        // Continue puts the mayday back to PROCESSING; a second report is then ended with the
        // right button, which clears the id and completes the mayday.
        clickInDialog(R.id.dialog_btn_left);
        waitUntil(() -> {
            try {
                return "PROCESSING".equals(maydayStatus());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        server.reportRescueDone(Integer.parseInt(maydayId));
        waitUntil(() -> "结束".equals(dialogText(R.id.dialog_btn_right)));
        clickInDialog(R.id.dialog_btn_right);
        waitUntil(() -> rescue.isFinishing());
        assertEquals("", stored("maydayId"));
        assertEquals("COMPLETED", maydayStatus());
    }

    @Test
    public void aCompletedMaydayClosesTheScreen() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // Confirming completion at the server, as the requester's side would, makes the poll close
        // the screen and clear the stored id.
        send("PUT", "/mayday/complete/confirm", "{\"maydayId\":\"" + maydayId + "\",\"requesterPhone\":\"13812345678\"}");
        waitUntil(() -> rescue.isFinishing());
        assertEquals("", stored("maydayId"));
    }

    @Test
    public void backIsRefusedDuringTheRescue() throws Exception {
        openRescue(LATITUDE, LONGITUDE);
        // Back is refused with a toast and the activity keeps running.
        rescue.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("救援中,不可直接退出\n请等待志愿者或急救中心结束救援!", ShadowToast.getTextOfLatestToast());
        assertFalse(rescue.isFinishing());
    }
}
