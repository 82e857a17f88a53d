/*
 * Drives the AED tab of the main screen through Robolectric and checks what it shows for a device
 * fix: place cards in a pager, map markers, detail panels, search, search history, hot searches
 * and navigation pages. Each test opens the tab through openTab, which fills the main, aed and
 * view fields that the other helpers read. The helpers read the fragment's private lists and the
 * map's camera target by reflection. They also read the request counts kept by the shared test
 * server. Tests that stop the server or change the device fix use the base class's helpers so the
 * server runs again afterwards.
 */
package cn.com.telnolor.mayday.aed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AedFragmentTest extends Screens {
    private MainActivity main;
    private AedFragment aed;
    private View view;

    /**
     * Must run before any helper below, since cards, places, camera and searchFor read the fields
     * set here.
     */
    private void openTab() {
        main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tab_aed);
        aed = main.aedFragment;
        view = aed.getView();
    }

    private List<View> cards() {
        // Read by reflection on each call, so the result can be null before the fragment builds
        // its cards; waitForCards checks for that.
        return ReflectionHelpers.getField(aed, "slideBarItems");
    }

    private void waitForCards(int count) {
        // The condition only reads the distance of the last card. Earlier cards are not checked
        // for the "计算中" placeholder. count must be at least 1: with count 0 and an empty list the
        // condition reaches get(-1) and throws.
        waitUntil(() -> cards() != null && cards().size() == count && !text(cards().get(count - 1), R.id.aed_location_distance).startsWith("计算中"));
    }

    private List<Marker> places() {
        return ReflectionHelpers.getField(aed, "markerList");
    }

    private LatLng camera() {
        // The camera target is read from the map object's "target" field, the point the tests
        // compare against place latitudes.
        return ReflectionHelpers.getField(aed.mapView.getMap(), "target");
    }

    private void searchFor(String typed, String picked) {
        click(view, R.id.search_view_onclick);
        ((EditText) view.findViewById(R.id.search_at_input)).setText(typed);
        // Lets the typed text reach the fragment so the tip list is filled before it is read.
        idle();
        ListView tips = view.findViewById(R.id.search_result_list);
        // Clicks every tip equal to picked, so no tip is clicked when none matches. The second
        // idle then lets the chosen search run.
        for (int i = 0; i < tips.getAdapter().getCount(); i++) {
            if (tips.getAdapter().getItem(i).equals(picked)) {
                tips.performItemClick(tips.getAdapter().getView(i, null, tips), i, i);
            }
        }
        idle();
    }

    private int searches(String poiId) {
        // The count is unboxed to int, so the key "AED" + poiId must already be in the server's
        // map or this throws a NullPointerException.
        return ReflectionHelpers.<Map<String, Integer>>getField(server, "searches").get("AED" + poiId);
    }

    @Test
    public void theFixShowsThePlacesWithinFourKilometresNearestFirst() {
        // Four places lie within four kilometres of the default fix. The first card is the
        // nearest, with two AEDs, and it alone shows the "最近" label.
        openTab();
        waitForCards(4);
        assertEquals(Arrays.asList("1.友好广场", "最近", "共2台", "342米    约2分钟"), Arrays.asList(text(cards().get(0), R.id.aed_location_name),
                text(cards().get(0), R.id.aed_location_is_nearest), text(cards().get(0), R.id.aed_counter),
                text(cards().get(0), R.id.aed_location_distance)));
        assertEquals("1162米    约7分钟", text(cards().get(1), R.id.aed_location_distance));
        assertEquals("3.人民广场", text(cards().get(2), R.id.aed_location_name));
        assertFalse(shown(cards().get(2), R.id.aed_location_is_nearest));
        assertTrue(text(cards().get(2), R.id.aed_location_distance).matches("21\\d\\d米    约4分钟"));

        // The marker of the current card is drawn red and the others blue; card 0 is current after
        // the first load.
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_red), icons(places().get(0)));
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_blue), icons(places().get(3)));
        // Five markers for four places: the map holds one marker beyond the place markers.
        assertEquals(5, markers(aed.mapView.getMap()).size());
        // The camera sits midway between the southernmost and northernmost places: (38.898 +
        // 38.930) / 2 = 38.914.
        assertEquals((38.898 + 38.930) / 2, camera().latitude, 1e-6);
    }

    @Test
    public void noPlaceWithinFourKilometresIsSaid() {
        // This fix is far enough from every place that none is within four kilometres, so a dialog
        // says so.
        placeDevice(38.80, 121.30);
        openTab();
        waitUntil(() -> "当前4公里内没有AED".equals(dialogText(android.R.id.message)));
    }

    @Test
    public void swipingAndTappingMarkersKeepCardAndMarkerTogether() {
        openTab();
        waitForCards(4);
        ViewPager pager = view.findViewById(R.id.viewpager);
        // Swiping to card 2 turns marker 2 red, turns marker 0 back to blue and moves the camera
        // to marker 2.
        pager.setCurrentItem(2);
        idle();
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_red), icons(places().get(2)));
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_blue), icons(places().get(0)));
        assertEquals(places().get(2).getPosition().latitude, camera().latitude, 1e-9);

        // The marker tap listener is taken from the map by reflection and called directly, as a
        // tap on the map would.
        AMap.OnMarkerClickListener tap = ReflectionHelpers.getField(aed.mapView.getMap(), "markerClickListener");
        tap.onMarkerClick(places().get(3));
        // Tapping marker 3 moves the pager to card 3, so card and marker stay in step in both
        // directions.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Arrays.asList(R.mipmap.icon_aed_around_red), icons(places().get(3)));
    }

    @Test
    public void aCardCallsAndShowsThePlaceItsAedsAndAnAedsDetails() {
        openTab();
        waitForCards(4);
        click(cards().get(0), R.id.btn_phone);
        // The phone button starts an activity whose data is a tel: URI with the place's number.
        assertEquals("tel:0411-80000101", shadowOf(main).getNextStartedActivity().getData().toString());

        click(cards().get(0), R.id.btn_info);
        assertTrue(shown(view, R.id.aed_location_info));
        // The info panel repeats the card's distance text and adds the address and phone of the
        // same place.
        assertEquals(Arrays.asList("友好广场", "大连市中山区友好广场1号", "0411-80000101", "342米    约2分钟"),
                Arrays.asList(text(view, R.id.action_bar_title), text(view, R.id.info_location_address),
                        text(view, R.id.info_location_phone_text), text(view, R.id.info_location_distance)));
        ListView aeds = view.findViewById(R.id.aed_detail);
        // The AED list of a place is filled later, so the test waits for both of its entries.
        waitUntil(() -> aeds.getAdapter() != null && aeds.getAdapter().getCount() == 2);
        View second = aeds.getAdapter().getView(1, null, aeds);
        // The second AED has no floor value, so its row shows "无楼层信息".
        assertEquals("无楼层信息", text(second, R.id.aed_floor));
        assertEquals("广场东侧岗亭", text(second, R.id.aed_specific_location));

        // Opening the first AED shows its details. Its opening hours come out as one line per day
        // group, each ending with a newline.
        aeds.performItemClick(aeds.getAdapter().getView(0, null, aeds), 0, 0);
        assertEquals(Arrays.asList("AED详情", "友好广场", "0411-80000101", "1楼", "一楼服务台旁",
                        "工作日    08:00 -- 20:00\n周末        09:00 -- 17:00\n"),
                Arrays.asList(text(view, R.id.action_bar_title), text(view, R.id.aed_info_location_name),
                        text(view, R.id.aed_info_location_phone_text), text(view, R.id.aed_info_floor),
                        text(view, R.id.aed_info_specific_location), text(view, R.id.aed_info_open_time)));
        assertTrue(shown(view, R.id.aed_info_snapshot) && shown(view, R.id.aed_info_floor_plan_picture));
        // The second AED has no snapshot or floor plan, so opening it hides both pictures shown
        // for the first AED.
        aeds.performItemClick(second, 1, 1);
        assertFalse(shown(view, R.id.aed_info_snapshot) || shown(view, R.id.aed_info_floor_plan_picture));

        // Back leaves one level at a time: AED details, then the place panel, then the search bar
        // again.
        click(view, R.id.action_bar_back);
        assertFalse(shown(view, R.id.aed_info));
        assertEquals("友好广场", text(view, R.id.action_bar_title));
        click(view, R.id.action_bar_back);
        assertFalse(shown(view, R.id.aed_location_info));
        assertTrue(shown(view, R.id.search_view_onclick_view));
    }

    @Test
    public void aPlaceWithoutPhoneSaysSo() {
        openTab();
        waitForCards(4);
        // Card 3's place has no phone, so the panel shows "数据完善中" and hides the call button.
        click(cards().get(3), R.id.btn_info);
        assertEquals("数据完善中", text(view, R.id.info_location_phone_text));
        assertFalse(shown(view, R.id.info_location_phone_btn));
    }

    @Test
    public void openingHoursMergeByAedFragmentsRules() {
        // A bare fragment, never attached to an activity, is enough because only the private
        // week-merging method and its result list are used.
        AedFragment fragment = new AedFragment();
        assertOpeningHoursMerge(week -> {
            ReflectionHelpers.callInstanceMethod(fragment, "integrationWeek", ClassParameter.from(List.class, week));
            return ReflectionHelpers.getField(fragment, "aedOpenHoursResultList");
        });
    }

    @Test
    public void navigationOpensTheRoutePage() {
        openTab();
        waitForCards(4);
        click(cards().get(0), R.id.btn_aed_navigation);
        WebView page = view.findViewById(R.id.aed_navigation);
        assertTrue(shown(view, R.id.aed_navigation));
        assertEquals("AED导航", text(view, R.id.action_bar_title));
        // The route page URL goes from the device fix to the first place's coordinates.
        assertEquals("http://m.amap.com/?from=38.914,121.614&to=38.916,121.617&type=0&opt=0", shadowOf(page).getLastLoadedUrl());
        click(view, R.id.action_bar_back);
        assertFalse(shown(view, R.id.aed_navigation));
    }

    @Test
    public void withoutAFixNavigationAsksToLocate() {
        // After the fix is forgotten, a search still yields cards, but navigation only shows a
        // toast and keeps the route page hidden.
        forgetPosition();
        openTab();
        searchFor("广场", "中山广场");
        waitUntil(() -> !places().isEmpty());
        click(cards().get(0), R.id.btn_aed_navigation);
        assertEquals("定位失败,请点击定位按钮重新定位", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(view, R.id.aed_navigation));
    }

    @Test
    public void aRebuiltViewGetsItsOwnMapWithTheFix() {
        openTab();
        waitForCards(4);
        // After the view is rebuilt, the fragment keeps its four places and puts their markers on
        // the new view's map together with the fifth marker.
        rebuildView(aed);
        view = aed.getView();
        waitUntil(() -> markers(aed.mapView.getMap()).size() == 5);
        assertEquals(4, places().size());
        assertTrue(markers(aed.mapView.getMap()).contains(places().get(0)));
    }

    @Test
    public void searchingAPlaceShowsItsAedsAndCountsTheSearch() {
        openTab();
        waitForCards(4);
        // The count for this place is read before the search, so the later wait checks for exactly
        // one more request.
        int counted = searches("B019A0AED3");
        click(view, R.id.search_view_onclick);
        ((EditText) view.findViewById(R.id.search_at_input)).setText("广场");
        idle();
        ListView tips = view.findViewById(R.id.search_result_list);
        // Typing "广场" lists five tips in this order.
        assertEquals(Arrays.asList("友好广场", "中山广场", "人民广场", "星海广场", "胜利广场"),
                Arrays.asList(tips.getAdapter().getItem(0), tips.getAdapter().getItem(1), tips.getAdapter().getItem(2),
                        tips.getAdapter().getItem(3), tips.getAdapter().getItem(4)));

        // searchFor types again and picks 中山广场, which becomes the first history entry and the
        // first card.
        searchFor("广场", "中山广场");
        assertEquals("中山广场", text(view, R.id.search_first_history));
        waitUntil(() -> cards().size() > 0 && text(cards().get(0), R.id.aed_location_name).equals("1.中山广场"));
        waitUntil(() -> searches("B019A0AED3") == counted + 1);
        // The searched place is marked by a red needle at its own latitude, 38.93.
        Marker needle = markers(aed.mapView.getMap()).get(0);
        assertEquals(Arrays.asList(R.mipmap.location_needle_red), icons(needle));
        assertEquals(38.93, needle.getPosition().latitude, 1e-9);
        // the places around it (友好广场 at 38.916 to 中山广场 at 38.93), without the user at 38.914
        assertEquals((38.916 + 38.93) / 2, camera().latitude, 1e-6);
    }

    @Test
    public void theHistoryKeepsTheThreeNewestSearchesWithoutRepeats() {
        openTab();
        // A name already in the history is not added again and does not move. 友好广场, 大连火车站 and 中山广场
        // fill it; the second 中山广场 changes nothing; 人民广场 pushes out 友好广场; the last 大连火车站 changes
        // nothing. That leaves 人民广场, 中山广场, 大连火车站, newest first.
        for (String place : new String[]{"友好广场", "大连火车站", "中山广场", "中山广场", "人民广场", "大连火车站"}) {
            ReflectionHelpers.callInstanceMethod(aed, "saveSearchHistory", ClassParameter.from(String.class, place));
        }
        assertEquals(Arrays.asList("人民广场", "中山广场", "大连火车站"), Arrays.asList(text(view, R.id.search_first_history),
                text(view, R.id.search_second_history), text(view, R.id.search_third_history)));

        click(view, R.id.search_first_history);
        // Tapping an entry searches that name, here 人民广场 at latitude 38.898.
        waitUntil(() -> !places().isEmpty() && text(cards().get(0), R.id.aed_location_name).equals("1.人民广场"));
        assertEquals(38.898, markers(aed.mapView.getMap()).get(0).getPosition().latitude, 1e-9);

        int shownMarkers = markers(aed.mapView.getMap()).size();
        // A name that matches no place goes into the history; tapping it leaves the markers shown
        // as they were.
        ReflectionHelpers.callInstanceMethod(aed, "saveSearchHistory", ClassParameter.from(String.class, "无名之地"));
        click(view, R.id.search_first_history);
        assertEquals(shownMarkers, markers(aed.mapView.getMap()).size());
    }

    @Test
    public void hotSearchesFillRowsOfThreeAndSearchThePlaceThenAroundIt() {
        openTab();
        ViewGroup hot = view.findViewById(R.id.hot_search_view);
        // The hot searches arrive from the server, so the test waits for both rows.
        waitUntil(() -> hot.getChildCount() == 2);
        ViewGroup lastRow = (ViewGroup) hot.getChildAt(1);
        assertEquals(3, ((ViewGroup) hot.getChildAt(0)).getChildCount());
        assertEquals(3, lastRow.getChildCount());
        // Five hot names fill rows of three; the last slot of the second row is an empty
        // placeholder without children.
        assertEquals(0, ((ViewGroup) lastRow.getChildAt(2)).getChildCount());
        View friendship = null;
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < ((ViewGroup) hot.getChildAt(row)).getChildCount(); i++) {
                ViewGroup item = (ViewGroup) ((ViewGroup) hot.getChildAt(row)).getChildAt(i);
                if (item.getChildCount() > 0 && ((TextView) item.getChildAt(0)).getText().toString().equals("友好广场")) {
                    friendship = item;
                }
            }
        }
        // Cards around the fix must be loaded first, so the hot search replaces them with the
        // single place 友好广场.
        waitForCards(4);

        friendship.performClick();
        waitUntil(() -> cards().size() == 1);
        assertEquals("1.友好广场", text(cards().get(0), R.id.aed_location_name));
        assertTrue(shown(view, R.id.hot_search_imageview_view));

        ((RadioButton) view.findViewById(R.id.hot_search_rang_search_btn)).setChecked(true);
        // Switching to the range search searches around that place and adds 大连火车站 as a second
        // card.
        waitUntil(() -> cards().size() == 2);
        assertEquals("2.大连火车站", text(cards().get(1), R.id.aed_location_name));
    }

    @Test
    public void theLocateButtonSearchesAroundANewFix() {
        openTab();
        waitForCards(4);
        // A new fix near 中山广场 is only used once the locate button is pressed.
        placeDevice(38.93, 121.64);
        click(view, R.id.locationImageButton);
        waitUntil(() -> !cards().isEmpty() && text(cards().get(0), R.id.aed_location_name).equals("1.中山广场"));
    }

    @Test
    public void anUnreachableServerIsSaid() {
        // When the server cannot be reached while the tab opens, a toast says so.
        withServerUnreachable(() -> {
            openTab();
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void aFailedSearchClosesItsProgressDialog() throws IOException {
        openTab();
        waitForCards(4);
        // The server is stopped so the locate search fails, and the progress dialog that search
        // opened must be closed again.
        server.stop();
        try {
            click(view, R.id.locationImageButton);
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarts the server even if an assertion fails.
            startServer();
        }
    }
}
