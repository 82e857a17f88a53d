/*
 * Drives the hospital tab of the main screen: hospital cards in a pager, map markers, the detail
 * panel, search with tips and history, hot searches, navigation and server failures. openTab finds
 * the HospitalFragment among the activity's fragments and fills the main, hospital and view fields
 * for the helpers. The helpers read the fragment's card and marker lists and the map's camera
 * target by reflection. Tests that stop the server use the base class helpers to start it again.
 */
package cn.com.telnolor.mayday.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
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
import cn.com.telnolor.mayday.util.SharedHelper;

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

public class HospitalFragmentTest extends Screens {
    private MainActivity main;
    private HospitalFragment hospital;
    private View view;

    private void openTab() {
        main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tab_hospital);
        // The last HospitalFragment found is used; the tab click must already have added it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HospitalFragment) {
                hospital = (HospitalFragment) fragment;
            }
        }
        view = hospital.getView();
    }

    private List<View> cards() {
        return ReflectionHelpers.getField(hospital, "slideBarItems");
    }

    private List<Marker> places() {
        return ReflectionHelpers.getField(hospital, "markerList");
    }

    private LatLng camera() {
        return ReflectionHelpers.getField(hospital.mapView.getMap(), "target");
    }

    private void waitForCards(int count) {
        // Unlike the AED tab, only the number of cards is waited for, not their distance texts.
        waitUntil(() -> cards() != null && cards().size() == count);
    }

    @Test
    public void theFixShowsTheHospitalsWithinTenKilometres() {
        openTab();
        // Four hospitals lie within ten kilometres of the default fix, the nearest first at 1162
        // metres.
        waitForCards(4);
        assertEquals(Arrays.asList("1.大连市中心医院", "1162米    约7分钟"),
                Arrays.asList(text(cards().get(0), R.id.hospital_name), text(cards().get(0), R.id.hospital_distance)));
        assertEquals("4.大连医科大学附属第二医院", text(cards().get(3), R.id.hospital_name));
        // The current card's marker is red and the others blue.
        assertEquals(Arrays.asList(R.mipmap.icon_hospital_red), icons(places().get(0)));
        assertEquals(Arrays.asList(R.mipmap.icon_hospital_blue), icons(places().get(1)));
        // The camera sits midway between the extreme hospital latitudes: (38.876 + 38.924) / 2 =
        // 38.9.
        assertEquals((38.876 + 38.924) / 2, camera().latitude, 1e-6);
    }

    @Test
    public void noHospitalWithinTenKilometresIsSaid() {
        // This fix is too far from every hospital, so a dialog says none is within ten kilometres.
        placeDevice(38.60, 121.00);
        openTab();
        waitUntil(() -> "当前10公里内没有医院".equals(dialogText(android.R.id.message)));
    }

    @Test
    public void swipingAndTappingMarkersKeepCardAndMarkerTogether() {
        openTab();
        waitForCards(4);
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertEquals(Arrays.asList(R.mipmap.icon_hospital_red), icons(places().get(2)));
        assertEquals(Arrays.asList(R.mipmap.icon_hospital_blue), icons(places().get(0)));
        assertEquals(38.92, camera().latitude, 1e-9);

        // The map's marker tap listener is taken by reflection and called as a tap would.
        AMap.OnMarkerClickListener tap = ReflectionHelpers.getField(hospital.mapView.getMap(), "markerClickListener");
        tap.onMarkerClick(places().get(1));
        // Tapping marker 1 moves the pager to card 1 and turns its marker red.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList(R.mipmap.icon_hospital_red), icons(places().get(1)));
    }

    @Test
    public void aCardCallsAndShowsItsOwnHospital() {
        openTab();
        waitForCards(4);
        // Card 1's phone button dials its hospital's number.
        click(cards().get(1), R.id.btn_phone);
        assertEquals("tel:0411-80000202", shadowOf(main).getNextStartedActivity().getData().toString());

        click(cards().get(1), R.id.btn_info);
        assertEquals(Arrays.asList("大连医科大学附属第一医院", "大连市西岗区中山路222号", "1776米    约11分钟", "0411-80000202"),
                Arrays.asList(text(view, R.id.action_bar_title), text(view, R.id.hospital_info_location),
                        text(view, R.id.hospital_info_walktime), text(view, R.id.hospital_info_phonetext)));
        // The call button in the panel dials the same number as the card.
        click(view, R.id.hospital_info_phonebtn);
        assertEquals("tel:0411-80000202", shadowOf(main).getNextStartedActivity().getData().toString());
        click(view, R.id.action_bar_back);
        // Back closes the panel and shows the map controls again.
        assertFalse(shown(view, R.id.hospital_info_view));
        assertTrue(shown(view, R.id.locationImageButton));

        // Card 2's hospital has no phone, so the panel shows "数据完善中" and hides the call button.
        click(cards().get(2), R.id.btn_info);
        assertEquals("数据完善中", text(view, R.id.hospital_info_phonetext));
        assertFalse(shown(view, R.id.hospital_info_phonebtn));
        click(view, R.id.action_bar_back);
        // Card 1 shows the call button again, so the button's visibility is set for each hospital
        // shown.
        click(cards().get(1), R.id.btn_info);
        assertTrue(shown(view, R.id.hospital_info_phonebtn));
    }

    @Test
    public void navigationOpensTheRoutePage() {
        openTab();
        waitForCards(4);
        click(cards().get(0), R.id.btn_hospital_navigation);
        assertEquals("医院导航", text(view, R.id.action_bar_title));
        // The route goes from the device fix to the first hospital's coordinates.
        assertEquals("http://m.amap.com/?from=38.914,121.614&to=38.908,121.603&type=0&opt=0",
                shadowOf((WebView) view.findViewById(R.id.hospital_navigation)).getLastLoadedUrl());
        click(view, R.id.action_bar_back);
        assertFalse(shown(view, R.id.hospital_navigation));
    }

    @Test
    public void withoutAFixNavigationAsksToLocate() {
        // With no fix, a history search still fills the cards, but navigation only shows a toast.
        forgetPosition();
        openTab();
        // Saving a name puts it first in the history, and tapping that entry searches it.
        ReflectionHelpers.callInstanceMethod(hospital, "saveHospitalSearchHistory", ClassParameter.from(String.class, "西安路"));
        click(view, R.id.search_first_history);
        waitUntil(() -> !places().isEmpty());
        click(cards().get(0), R.id.btn_hospital_navigation);
        assertEquals("定位失败,请点击定位按钮重新定位", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(view, R.id.hospital_navigation));
    }

    @Test
    public void aRebuiltViewGetsItsOwnMapWithTheFix() {
        openTab();
        waitForCards(4);
        // After the view is rebuilt, the four hospitals and their markers appear on the new map
        // with the fifth marker.
        rebuildView(hospital);
        view = hospital.getView();
        waitUntil(() -> markers(hospital.mapView.getMap()).size() == 5);
        assertEquals(4, places().size());
        assertTrue(markers(hospital.mapView.getMap()).contains(places().get(0)));
    }

    @Test
    public void searchingAPlaceShowsTheHospitalsAroundItAndCountsThem() {
        openTab();
        waitForCards(4);
        // The map is read once and checked again later, so the wait sees counts the server adds
        // after the search.
        Map<String, Integer> searches = ReflectionHelpers.getField(server, "searches");
        int counted = searches.get("HOSPITALB019A0HOS2");
        click(view, R.id.hospital_search_onclick);
        ((EditText) view.findViewById(R.id.hospital_search_at_input)).setText("医院");
        idle();
        ListView tips = view.findViewById(R.id.hospital_search_result_list);
        assertEquals(2, tips.getAdapter().getCount());
        // The second of the two tips is picked; it becomes the first history entry and the first
        // card.
        tips.performItemClick(tips.getAdapter().getView(1, null, tips), 1, 1);
        idle();

        assertEquals("大连医科大学附属第一医院", text(view, R.id.search_first_history));
        waitUntil(() -> text(cards().get(0), R.id.hospital_name).equals("1.大连医科大学附属第一医院"));
        // The searched place is marked by a red needle, the first marker on the map.
        assertEquals(Arrays.asList(R.mipmap.location_needle_red), icons(markers(hospital.mapView.getMap()).get(0)));
        waitUntil(() -> searches.get("HOSPITALB019A0HOS2") == counted + 1);
    }

    @Test
    public void theHistoryKeepsTheThreeNewestSearchesWithoutRepeats() {
        openTab();
        // Names already kept are neither added again nor moved. After 天津街, 胜利广场 and 劳动公园, the
        // second 劳动公园 changes nothing, 西安路 pushes out 天津街, and the last 胜利广场 changes nothing. That
        // leaves 西安路, 劳动公园, 胜利广场.
        for (String place : new String[]{"天津街", "胜利广场", "劳动公园", "劳动公园", "西安路", "胜利广场"}) {
            ReflectionHelpers.callInstanceMethod(hospital, "saveHospitalSearchHistory", ClassParameter.from(String.class, place));
        }
        assertEquals(Arrays.asList("西安路", "劳动公园", "胜利广场"), Arrays.asList(text(view, R.id.search_first_history),
                text(view, R.id.search_second_history), text(view, R.id.search_third_history)));
        // The stored value under this key is the newest entry, 西安路.
        assertEquals("西安路", new SharedHelper(app()).readHistoryByKey("2hospitalSearchHistory"));

        click(view, R.id.search_first_history);
        // Searching 西安路 lists 大连市中心医院 first, with the needle at 38.91.
        waitUntil(() -> !places().isEmpty() && text(cards().get(0), R.id.hospital_name).equals("1.大连市中心医院"));
        assertEquals(38.91, markers(hospital.mapView.getMap()).get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void hotSearchesFillRowsOfThreeAndSearchTheHospitalThenAroundIt() {
        openTab();
        ViewGroup hot = view.findViewById(R.id.hot_search_view);
        // The hot searches arrive from the server, so the test waits for both rows.
        waitUntil(() -> hot.getChildCount() == 2);
        ViewGroup lastRow = (ViewGroup) hot.getChildAt(1);
        assertEquals(3, lastRow.getChildCount());
        // The second row holds placeholders to reach three slots, and its second slot is empty, so
        // only one hot item sits in that row.
        assertEquals(0, ((ViewGroup) lastRow.getChildAt(1)).getChildCount());
        // Cards around the fix must be loaded first, so the hot search replaces them with the
        // single hospital tapped.
        waitForCards(4);
        ViewGroup first = (ViewGroup) ((ViewGroup) hot.getChildAt(0)).getChildAt(0);
        String name = ((TextView) first.getChildAt(0)).getText().toString();

        first.performClick();
        waitUntil(() -> cards().size() == 1);
        assertEquals("1." + name, text(cards().get(0), R.id.hospital_name));
        ((RadioButton) view.findViewById(R.id.hospital_hot_search_rang_search_btn)).setChecked(true);
        // The range search around that hospital gives more than one card.
        waitUntil(() -> cards().size() > 1);
    }

    @Test
    public void theLocateButtonSearchesAroundANewFix() {
        openTab();
        waitForCards(4);
        // A history search moves the results away from the fix before the locate button is tested.
        ReflectionHelpers.callInstanceMethod(hospital, "saveHospitalSearchHistory", ClassParameter.from(String.class, "西安路"));
        click(view, R.id.search_first_history);
        waitUntil(() -> !places().isEmpty());
        // The new fix is only used once the locate button is pressed.
        placeDevice(38.924, 121.63);
        click(view, R.id.locationImageButton);
        waitUntil(() -> !cards().isEmpty() && text(cards().get(0), R.id.hospital_name).equals("1.大连医科大学附属第一医院"));
        click(cards().get(0), R.id.btn_hospital_navigation);
        // Navigation starts from the new fix, not from the one the tab opened with.
        assertTrue(shadowOf((WebView) view.findViewById(R.id.hospital_navigation)).getLastLoadedUrl()
                .startsWith("http://m.amap.com/?from=38.924,121.63&"));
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
        // The server is stopped so the locate search fails, and its progress dialog must then be
        // closed.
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
