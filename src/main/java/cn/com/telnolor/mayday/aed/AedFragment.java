/*
 * Shows AED locations on an AMap map and lets the user browse, search and navigate to them. A
 * one-shot location fix, a popular-search entry or a POI picked from input tips each clear the map
 * and call searchByBound. Its response is drawn by setAedToMap, which builds markerList and the
 * ViewPager pages in the same order, so page index and marker index match. Selecting a page or a
 * marker highlights the other; page buttons open a location panel that loads its AEDs, then a
 * per-AED panel with merged opening hours, or a WebView route page. Fields such as searchRadius,
 * searchCurrentBuilding, saveHotSearchRecord and ifShowUserMarker are set before a search and read
 * when its response arrives.
 */
package cn.com.telnolor.mayday.aed;

import Model.Aed;
import Model.AedOpenHours;
import Model.DefaultResponse;
import Model.GetPopularSearchResponse;
import Model.Location;
import Model.Poilocation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.adapter.AedListAdapter;
import cn.com.telnolor.mayday.adapter.SlideBarAdapter;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;
import cn.com.telnolor.mayday.util.Constants;
import cn.com.telnolor.mayday.util.DynamicAedMarker;
import cn.com.telnolor.mayday.util.DynamicLocationMarker;
import cn.com.telnolor.mayday.util.PermissionUtils;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map's location source and the location, marker, info-window and text-change
 * callbacks itself, so AMap, the location client and the search EditText all call back into this
 * one instance and share its fields.
 */
public class AedFragment extends Fragment implements LocationSource
        , AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, TextWatcher {
    public MapView mapView;
    private View mainView;
    private View slideBarItem;
    private View searchViewOnclickView;//搜索框整体
    private View actionBarView;//ActionBar显示AED定位信息
    private View searchResultListView;//搜索框显示输入结果的显示框
    LinearLayout aedInfoView;
    /**
     * Pages for the ViewPager, replaced by each setAedToMap call; page i shows entry i of the list
     * that was drawn.
     */
    private List<View> slideBarItems;
    /**
     * Positions of the AED markers now on the map, which showMarkers uses to fit the camera; only
     * clearMarker empties it, so callers clear before a new batch is added.
     */
    private List<LatLng> latLngList = new ArrayList<>();
    /**
     * AED markers in the same order as the ViewPager pages; onPageSelected and onMarkerClick rely
     * on index m here being page m. The user and search markers are not kept in this list.
     */
    private List<Marker> markerList = new ArrayList<>();

    private ViewPager slideBar;
    ListView aedDetailView;
    private WebView aedNavigationView;
    private ListView searchResultList;

    private TextView actionBarTitle;
    private TextView searchFirstHistory;
    private TextView searchSecondHistory;
    private TextView searchThirdHistory;

    private ImageView actionBarBack;
    private ImageButton locationImageButton;
    private EditText searchViewOnclick;
    private EditText searchAtInput;

    private SlideBarAdapter slideBarAdapter;

    private AMapLocationClient mLocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private GetPopularSearchResponse getPopularSearchResponse;
    private PoiSearch poiSearch;
    private RouteSearch routeSearch;
    private ActivityUtil activityUtil;
    private LayoutInflater mInflater;
    private AMap aMap;
    /**
     * Display lines for one AED's opening hours, replaced by integrationWeek before showAedInfo
     * joins them.
     */
    private List<String> aedOpenHoursResultList;

    private PoiSearch.Query query;
    /**
     * Last full response of searchByBound; countFuzzySearch sends the POI id of every entry, even
     * when only the first entry was drawn.
     */
    List<Location> aedLocations;
    /**
     * Written by each drive-route callback and read back straight away in the same callback to
     * format that page's text.
     */
    private float driveLength;
    private long driveTime;
    private String erroMessage;
    /**
     * Set only by showHotSearchImageView; both search radio buttons search around this point.
     */
    private double searchLocationLatitude;//搜索关键词位置纬度
    private double searchLocationLongitude;//搜索关键词位置经度
    private double userLatitude;
    private double userLongitude;
    /**
     * Set by searchByBound to the centre of the latest search; getDriveTime routes from here.
     */
    private LatLng searchLatLng;//当前输入地点经纬度
    /**
     * Set only inside showMarkers when ifShowUserMarker is true; while it is null the navigation
     * button shows a toast and stops.
     */
    private LatLng userLatLng;

    /**
     * Location whose detail panel is open; showAedInfo, the AED panel's back button and the phone
     * buttons read it.
     */
    Location currentLocation;//点击按钮显示详情的地址信息
    LinearLayout aedLocationInfoView;
    LinkedList<Aed> mData;
    /**
     * When true, showMarkers widens the fitted bounds to include the user's last fix. POI and
     * popular-search searches set it false; map setup and the location button set it true.
     */
    Boolean ifShowUserMarker = false;

    private List<Aed> aeds;
    private RadioButton currentBuildingBtn;
    private RadioButton rangSearchBtn;
    private RadioButton hotSearchHiddenBtn;
    private RadioGroup hotSearchImageViewRadioGroup;
    private View actionBarViewSearchView;
    private LinearLayout hotSearchView;
    /**
     * One-shot flag: when true, the next searchByBound response calls countFuzzySearch and then
     * clears it.
     */
    private boolean saveHotSearchRecord = false;
    /**
     * Radius sent with every searchByBound request; the 1 km button lowers it and a response on
     * the full-list branch restores the default.
     */
    private Integer searchRadius = Constants.GET_AED_LOCATION_AROUND_RADIUS;
    /**
     * One-shot flag: the next searchByBound response draws only its first location and clears the
     * flag before drawing.
     */
    private boolean searchCurrentBuilding = false;
    private TextView searchTextViewBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because addSlideBarItem inflates pages later, from asynchronous responses.
        mInflater = inflater;
        activityUtil = new ActivityUtil(getActivity(), getActivity());
        PermissionUtils.verifyLocationPermissions(getActivity());
        mainView = inflater.inflate(R.layout.fragment_aed, container, false);
        mapView = (MapView) mainView.findViewById(R.id.mapAed);
        // The MapView needs onCreate with the saved state before init calls getMap; the matching
        // resume, pause, save and destroy forwards are below.
        mapView.onCreate(savedInstanceState);
        init();
        // The number shown is the default radius divided by 1000 with integer division, so a
        // constant of 3000 shows 3 and 1500 shows 1; the request handlers and the location failure
        // branch dismiss this dialog.
        activityUtil.showProgressDialog("\u6b63\u5728\u641c\u7d22\u9644\u8fd1NUMBER\u516c\u91cc\u4ee5\u5185\u7684AED...".replace("NUMBER", String.valueOf(Constants.GET_AED_LOCATION_AROUND_RADIUS / 1000)));
        return mainView;
    }

    private void init() {
        // Order matters: this finds actionBarView and searchViewOnclickView, which
        // initMainActionBar uses on the next line.
        initSearchBarView();//显示AED搜索框
        initMainActionBar();
        initSlideBar();
        initHistoryView();//显示搜索框的历史记录
        // Starts the popular-search request; its handler adds rows to hotSearchView, which this
        // method looks up first.
        initHotSearch();
        initSearchRadioGroup();
        // init() is called once per onCreateView, but aMap survives a view rebuild while the
        // fragment instance lives. This guard sets up each new view's map once.
        if (aMap != mapView.getMap()) {
            initializeMap();
        }
        // Runs even when the guard skips initializeMap, so the button of a rebuilt view still gets
        // its listener.
        initLocationImageButton();
    }

    //slideBar滑动监听事件，当滑动到相应item高亮显示相应位置，并移动视野范围至此位置
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Resets every AED marker to the static blue icon, then gives the marker at the page's
        // index the animated frames and pans the camera there over 500 ms. After clearMarker the
        // list is empty and nothing happens.
        @Override
        public void onPageSelected(int position) {
            if (markerList.size() != 0) {
                for (int m = 0; m < markerList.size(); m++) {
                    markerList.get(m).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_blue));
                }
                ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
                DynamicAedMarker.dynamicAedMarker(gifList);
                Marker marker = markerList.get(position);
                marker.setIcons(gifList);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()), 500, null);
            }
        }

        // Rescales the attached pages on each scroll step so a page's scale runs from 0.95 up to
        // 1.05 as it nears the centre. It reads the width of child 0, so at least one page must be
        // attached.
        @Override
        public void onPageScrolled(int i, float v, int positionOffsetPixels) {
            //遍历ViewPager中的所有View
            int childCount = slideBar.getChildCount();
            int width = slideBar.getChildAt(0).getWidth();

            //缩放系数初始化
            float initScale = 0.95f;

            //左边的View padding值
            int padding = (slideBar.getWidth() - width) / 2;

            // padding is the gap left of a centred page: with a 1000 px pager and 800 px pages it
            // is (1000 - 800) / 2 = 100.
            for (int j = 0; j < childCount; j++) {

                //设置child的大小
                View v1 = slideBar.getChildAt(j);

                // cur is how far, from 0 to 1, the child has passed the relevant edge; the scale
                // is 0.95 + cur × 0.1.
                float cur = 0;

                // Child at or left of the left edge: with the figures above, left = -300 gives cur
                // = (100 + 300) / 800 = 0.5 and scale 1.0, left = 100 gives cur 0 and scale 0.95,
                // and a child further left than -700 gets cur 1 and scale 1.05.
                if (v1.getLeft() <= padding) {
                    if (v1.getLeft() >= padding - v1.getWidth()) {
                        cur = (padding - v1.getLeft()) * 1.0f / v1.getWidth();
                    } else {
                        cur = 1;
                    }
                    v1.setScaleY(initScale + cur * 0.1f);
                    v1.setScaleX(initScale + cur * 0.1f);
                    // After v1 is scaled, neighbours are forced back to 0.95. With fewer than
                    // three children, the child reset depends on whether
                    // getVerticalScrollbarPosition is 0; otherwise children 0 and 2 are reset.
                    // Because this runs inside the loop, a later pass can undo an earlier child's
                    // scale.
                    if (slideBar.getChildCount() < 3) {
                        if (slideBar.getChildAt(1) != null) {
                            if (slideBar.getVerticalScrollbarPosition() == 0) {
                                View v2 = slideBar.getChildAt(1);
                                v2.setScaleY(initScale);
                                v2.setScaleX(initScale);
                            } else {
                                View v2 = slideBar.getChildAt(0);
                                v2.setScaleY(initScale);
                                v2.setScaleX(initScale);
                            }
                        }
                    } else {
                        if (slideBar.getChildAt(0) != null) {
                            View v2 = slideBar.getChildAt(0);
                            v2.setScaleY(initScale);
                            v2.setScaleX(initScale);
                        }
                        if (slideBar.getChildAt(2) != null) {
                            View v2 = slideBar.getChildAt(2);
                            v2.setScaleY(initScale);
                            v2.setScaleX(initScale);
                        }
                    }

                } else {
                    // Child right of the left edge: it grows as its left edge moves left of width
                    // - padding, so left = 500 gives cur = (900 - 500) / 800 = 0.5 and scale 1.0,
                    // while any left beyond 900 keeps cur 0 and scale 0.95.
                    if (v1.getLeft() <= slideBar.getWidth() - padding) {
                        cur = (slideBar.getWidth() - padding - v1.getLeft()) * 1.0f / v1.getWidth();
                    }
                    v1.setScaleY(initScale + cur * 0.1f);
                    v1.setScaleX(initScale + cur * 0.1f);
                    if (slideBar.getChildCount() < 3) {
                        if (slideBar.getChildAt(1) != null) {
                            if (slideBar.getVerticalScrollbarPosition() == 0) {
                                View v2 = slideBar.getChildAt(1);
                                v2.setScaleY(initScale);
                                v2.setScaleX(initScale);
                            } else {
                                View v2 = slideBar.getChildAt(0);
                                v2.setScaleY(initScale);
                                v2.setScaleX(initScale);
                            }
                        }
                    } else {
                        if (slideBar.getChildAt(0) != null) {
                            View v2 = slideBar.getChildAt(0);
                            v2.setScaleY(initScale);
                            v2.setScaleX(initScale);
                        }
                        if (slideBar.getChildAt(2) != null) {
                            View v2 = slideBar.getChildAt(2);
                            v2.setScaleY(initScale);
                            v2.setScaleX(initScale);
                        }
                    }
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Wires the two search states: the collapsed EditText, whose click opens the full search bar,
     * and the full input, whose text changes go to onTextChanged for input tips.
     */
    private void initSearchBarView() {
        searchViewOnclickView = mainView.findViewById(R.id.search_view_onclick_view);
        actionBarView = mainView.findViewById(R.id.action_bar_view);
        actionBarViewSearchView = mainView.findViewById(R.id.action_bar_view_search_view);
        searchTextViewBackBtn = (TextView) mainView.findViewById(R.id.search_textview_backbtn);
        searchAtInput = (EditText) mainView.findViewById(R.id.search_at_input);
        searchResultList = (ListView) mainView.findViewById(R.id.search_result_list);
        searchResultListView = mainView.findViewById(R.id.search_result_list_view);
        searchAtInput.addTextChangedListener(this);
        // Touching the result list hides the keyboard; returning false leaves the touch
        // unconsumed, so the list still scrolls and gets item clicks.
        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtil.closeKeyboard(getActivity());
                return false;
            }
        });
        // Picking a tip hides the hot-search radio group, copies the text into both inputs, runs a
        // POI search limited to one result in a fixed city and saves the text to history. The map
        // is updated later, in the listener from getOnPoiSearchListener.
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hotSearchImageViewRadioGroup.getVisibility() == View.VISIBLE) {
                    hotSearchImageViewRadioGroup.setVisibility(View.GONE);
                }
                TextView selectItemTextView = (TextView) view.findViewById(R.id.search_result_list_item);
                String selectedText = selectItemTextView.getText().toString();
                searchAtInput.setText(selectedText);
                searchViewOnclick.setText(selectedText);
                query = new PoiSearch.Query(selectedText, "", "\u5927\u8fde");
                query.setPageSize(1);
                query.setPageNum(1);
                poiSearch = new PoiSearch(getActivity(), query);
                poiSearch.setOnPoiSearchListener(getOnPoiSearchListener());
                poiSearch.searchPOIAsyn();
                saveSearchHistory(selectedText);
            }
        });
        // Back clears both inputs; clearing searchAtInput fires onTextChanged with empty text,
        // which hides the result list.
        searchTextViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.closeKeyboard(getActivity());
                actionBarViewSearchView.setVisibility(View.GONE);
                searchViewOnclickView.setVisibility(View.VISIBLE);
                searchAtInput.setText("");
                searchViewOnclick.setText("");
            }
        });
        searchViewOnclick = (EditText) mainView.findViewById(R.id.search_view_onclick);
        // Tapping the collapsed box swaps it and the action bar for the full search bar.
        searchViewOnclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarViewSearchView.setVisibility(View.VISIBLE);
                actionBarView.setVisibility(View.GONE);
                searchViewOnclickView.setVisibility(View.GONE);
            }
        });
    }

    private void initHotSearch() {
        hotSearchView = (LinearLayout) mainView.findViewById(R.id.hot_search_view);
        getHotSearch();
    }

    /**
     * The history views show newest first: key 2 holds the newest text saved by saveSearchHistory
     * and key 0 the oldest. Each view gets its own listener, which searches for that view's text.
     */
    public void initHistoryView() {
        SharedHelper sp = new SharedHelper(getContext());
        searchFirstHistory = (TextView) mainView.findViewById(R.id.search_first_history);
        searchSecondHistory = (TextView) mainView.findViewById(R.id.search_second_history);
        searchThirdHistory = (TextView) mainView.findViewById(R.id.search_third_history);
        searchFirstHistory.setText(sp.readHistoryByKey("2searchHistory"));
        searchSecondHistory.setText(sp.readHistoryByKey("1searchHistory"));
        searchThirdHistory.setText(sp.readHistoryByKey("0searchHistory"));
        searchFirstHistory.setOnClickListener(getTextViewOnClickListener());
        searchSecondHistory.setOnClickListener(getTextViewOnClickListener());
        searchThirdHistory.setOnClickListener(getTextViewOnClickListener());
    }

    /**
     * A history click fills only the collapsed box and runs the one-result POI search; unlike a
     * tip click, it neither fills searchAtInput nor saves history again.
     */
    private View.OnClickListener getTextViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView searchTextView = (TextView) v;
                searchViewOnclick.setText(searchTextView.getText().toString());
                hotSearchImageViewRadioGroup.setVisibility(View.GONE);
                query = new PoiSearch.Query(searchTextView.getText().toString(), "", "\u5927\u8fde");
                query.setPageSize(1);
                query.setPageNum(1);
                poiSearch = new PoiSearch(getActivity(), query);
                poiSearch.setOnPoiSearchListener(getOnPoiSearchListener());
                poiSearch.searchPOIAsyn();
            }
        };
    }

    /**
     * Keeps up to three texts under keys 0 to 2, oldest at key 0. A text already stored under any
     * key leaves history unchanged. Example: stored A, B, C and a search for D give B, C, D at
     * keys 0, 1, 2, and the views then show D, C, B.
     */
    private void saveSearchHistory(String searchText) {
        List<String> searchHistoryList = new ArrayList<>();
        SharedHelper sp = new SharedHelper(getContext());
        int maxNumberOfSearchResult = 3;
        for (int index = 0; index < maxNumberOfSearchResult; index++) {
            String key = index + "searchHistory";
            String value = sp.readHistoryByKey(key);
            if (value.equals(searchText)) {
                return;
            }
            if (value != null) {
                searchHistoryList.add(value);
            }
        }
        // Drops the oldest entry and appends the new one, so the list stays at three.
        if (searchHistoryList.size() > 2) {
            searchHistoryList.remove(0);
            searchHistoryList.add(searchText);
        }
        for (int index = 0; index < searchHistoryList.size(); index++) {
            String key = index + "searchHistory";
            sp.saveSearchHistory(key, searchHistoryList.get(index));
        }
        Log.e("searchHistoryList", searchHistoryList.toString());
        // Refreshes the views in newest-first order, matching initHistoryView.
        searchFirstHistory.setText(sp.readHistoryByKey("2searchHistory"));
        searchSecondHistory.setText(sp.readHistoryByKey("1searchHistory"));
        searchThirdHistory.setText(sp.readHistoryByKey("0searchHistory"));
    }

    /**
     * Main state: AED action bar hidden, collapsed search box shown.
     */
    private void initMainActionBar() {
        actionBarView.setVisibility(View.GONE);
        searchViewOnclickView.setVisibility(View.VISIBLE);
    }

    /**
     * Action bar for a location's detail panel. Its back button returns to the main state, hides
     * the panel and shows the location button again after the info button hid it.
     */
    private void initAedLocationInfoActionBar(String locationName) {
        actionBarView.setVisibility(View.VISIBLE);
        searchViewOnclickView.setVisibility(View.GONE);
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText(locationName);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMainActionBar();
                locationImageButton.setVisibility(View.VISIBLE);
                aedLocationInfoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Action bar for one AED. Its back button goes back to the location bar using currentLocation,
     * which onInfoBtnTrigger sets before any AED panel can be opened.
     */
    private void initAedInfoActionBar(String title) {
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText(title);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAedLocationInfoActionBar(currentLocation.getLocationName());
                aedInfoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Action bar over the navigation WebView; back hides the page and returns to the main state.
     */
    private void initAedNavigationBar() {
        actionBarView.setVisibility(View.VISIBLE);
        searchViewOnclickView.setVisibility(View.GONE);
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText("AED\u5bfc\u822a");
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMainActionBar();
                aedNavigationView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The one listener object is added to each rebuilt pager, and it keeps the marker highlight in
     * step with the page.
     */
    private void initSlideBar() {
        slideBar = (ViewPager) mainView.findViewById(R.id.viewpager);
        slideBar.addOnPageChangeListener(pageChangeListener);
    }

    //初始化地图
    private void initializeMap() {
        // Set so the first fitted view includes the user's position along with the AEDs.
        ifShowUserMarker = true;
        aMap = mapView.getMap();
        // Fixed starting centre at zoom 12, until the first location fix and its search move the
        // camera.
        LatLng latLng = new LatLng(38.910316, 121.604202);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        // With this fragment as location source and the location layer enabled, the map drives
        // activate and deactivate, which start and release the AMapLocationClient.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(2);
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        initLocationImageButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Releases the location client on every pause, so a fresh client is built the next time
        // activate runs.
        deactivate();
    }

    /**
     * The client is destroyed here only if deactivate has not already released it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Stores the map's callback, which onLocationChanged checks, and builds a high-accuracy client
     * only when none exists. Clearing searchAtInput fires onTextChanged with empty text, which
     * hides the tip list.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
            searchAtInput.setText("");
        }
    }

    /**
     * Handles one fix. On success it clears the map, places an animated marker at the user, stores
     * the position for showMarkers and starts an AED search around it. On failure it shows the
     * error text in a dialog and dismisses the progress dialog. Either way the client is stopped,
     * so each location-button press gives one fix.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A non-zero error code, or a fix that arrives after deactivate has cleared mListener,
        // goes to the failure branch.
        if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
            clearMarker();
            userLatitude = amapLocation.getLatitude();
            userLongitude = amapLocation.getLongitude();
            LatLng latlng = new LatLng(userLatitude, userLongitude);
            MarkerOptions option = new MarkerOptions();
            option.position(latlng);
            Marker marker = aMap.addMarker(option);
            ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
            DynamicLocationMarker.dynamicLocationMarker(gifList);
            marker.setIcons(gifList);
            // searchByBound sets searchLatLng to this position, so the pages' drive times are
            // measured from the user.
            searchByBound(userLatitude, userLongitude);
            // The zoom applies now; the response later refits the camera to the markers in
            // showMarkers.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
        } else {
            Log.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());
            erroMessage = amapLocation.getErrorInfo();
            new AlertDialog.Builder(getContext()).setTitle("")
                    .setMessage("\u5b9a\u4f4d\u5931\u8d25\u539f\u56e0:MESSAGE \n\n\u8bf7\u786e\u4fdd\u5f53\u524d\u7f51\u7edc\u53ef\u7528\uff0c\u98de\u884c\u6a21\u5f0f\u6ca1\u6709\u5f00\u542f".replace("MESSAGE", erroMessage))
                    .setPositiveButton("\u786e\u5b9a", null).show();
            activityUtil.dismissProgressDialog();
        }
        mLocationClient.stopLocation();
    }

    /**
     * Releases the client so that activate builds a new one; onPause calls this too.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Posts the centre as string coordinates, the current searchRadius and a status filter to the
     * around-AED endpoint. Jackson maps the reply to a list of Location, which goes to setAedToMap
     * subject to the one-shot flags searchCurrentBuilding and saveHotSearchRecord.
     */
    public void searchByBound(double latitude, double longitude) {
        // Recorded before the request so that addSlideBarItem can route drive times from this
        // centre.
        searchLatLng = new LatLng(latitude, longitude);
        JSONObject params = new JSONObject();
        JSONObject coordinate = new JSONObject();
        try {
            coordinate.put("latitude", String.valueOf(latitude));
            coordinate.put("longitude", String.valueOf(longitude));
            params.put("coordinate", coordinate);
            params.put("radius", searchRadius);
            params.put("status", "OPERATING");
        } catch (JSONException e) {
            activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
        }
        String url = "https://aed-api.example/aed/location/around";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    DefaultResponse<List<Location>> defaultResponse =
                            objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<List<Location>>>() {
                            });
                    aedLocations = defaultResponse.getData();
                    // Current-building mode draws only the first returned location; the flag is
                    // cleared first so the next search draws the full list.
                    if (searchCurrentBuilding) {
                        searchCurrentBuilding = false;
                        List<Location> searchCurrentAedLocations = new ArrayList<>();
                        if (aedLocations.size() == 0) {
                            // A return inside try still runs finally, so the dialog is dismissed
                            // and nothing is drawn.
                            return;
                        }
                        searchCurrentAedLocations.add(aedLocations.get(0));
                        setAedToMap(searchCurrentAedLocations);
                    } else {
                        setAedToMap(aedLocations);
                        // Restores the default after a 1 km search, so the smaller radius applies
                        // to one request; the current-building branch does not reset it.
                        searchRadius = Constants.GET_AED_LOCATION_AROUND_RADIUS;
                    }
                    // Reports the ids of the full response for popularity counting, once for each
                    // search that set the flag.
                    if (saveHotSearchRecord) {
                        countFuzzySearch();
                        saveHotSearchRecord = false;
                    }
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a parse failure too, so the dialog does not stay up once a
                    // response has arrived.
                    activityUtil.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
            }
        });
        String tag_get_aed_around = "get_aed_around";
        // The tag string goes with the request into the shared queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_aed_around);
    }

    /**
     * Requests the top popular-search entries and lays them out in hotSearchView in rows of
     * NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH. The data field is untyped in the first parse, so it
     * is written back to JSON and read again as GetPopularSearchResponse.
     */
    private void getHotSearch() {
        JSONObject params = new JSONObject();
        try {
            params.put("city", "\u5927\u8fde");
            params.put("topNum", Constants.HOT_SEARCH_NUMBER);
            params.put("type", "AED");
        } catch (JSONException e) {
            activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
        }
        String url = "https://aed-api.example/aed/getPopularSearch";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    DefaultResponse defaultResponse =
                            objectMapper.readValue(response.toString(), DefaultResponse.class);
                    // Only code 0 builds rows; any other code leaves hotSearchView empty.
                    if (defaultResponse.getCode().intValue() == 0) {
                        getPopularSearchResponse = objectMapper.readValue(
                                objectMapper.writeValueAsString(defaultResponse.getData()),
                                GetPopularSearchResponse.class);
                        List<Poilocation> poiLocations = getPopularSearchResponse.getPoiLocations();
                        // The first row exists before the loop and is attached when index 0 is
                        // reached; a new row starts at each multiple of the per-row count. With 3
                        // per row and 7 entries, rows start at indices 0, 3 and 6.
                        LinearLayout rowLayout = new LinearLayout(getContext());
                        for (int index = 0; index < poiLocations.size(); index++) {
                            if (index % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH == 0) {
                                if (index != 0) {
                                    rowLayout = new LinearLayout(getContext());
                                }
                                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                rowLayoutParams.bottomMargin = 7;
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                hotSearchView.addView(rowLayout, rowLayoutParams);
                            }
                            addHotSearchItem(poiLocations.get(index), rowLayout);
                        }
                        // 最后一行不满时用空白项补齐
                        if (poiLocations.size() % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH != 0) {
                            // Continuing the example, 7 % 3 = 1, so 3 - 1 = 2 empty cells with
                            // weight 1 are added, and the lone last item keeps the same width as
                            // items in full rows.
                            for (int i = 0; i < (Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH
                                    - poiLocations.size() % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH); i++) {
                                LinearLayout hotSearchItemView = new LinearLayout(getContext());
                                LinearLayout.LayoutParams hotSearchItemViewParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                hotSearchItemViewParams.width = 0;
                                hotSearchItemViewParams.weight = 1.0f;
                                hotSearchItemViewParams.leftMargin = 10;
                                hotSearchItemViewParams.rightMargin = 10;
                                rowLayout.addView(hotSearchItemView, hotSearchItemViewParams);
                            }
                        }
                    }
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    activityUtil.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
            }
        });
        String tag_get_popular_search = "get_popular_search";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_popular_search);
    }

    /**
     * Builds one equal-width cell (width 0, weight 1) holding a single-line name that is cut with
     * an ellipsis. A click clears the map, collapses the search bar, marks the search for counting
     * and leaves the user out of the fitted bounds; showHotSearchImageView then starts the search
     * through the radio group.
     */
    private void addHotSearchItem(final Poilocation poilocation, LinearLayout rowLayout) {
        LinearLayout hotSearchItemView = new LinearLayout(getContext());
        LinearLayout.LayoutParams hotSearchItemViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hotSearchItemView.setBackgroundColor(0xEEEEEEEE);
        hotSearchItemViewParams.width = 0;
        hotSearchItemViewParams.weight = 1.0f;
        hotSearchItemViewParams.leftMargin = 10;
        hotSearchItemViewParams.rightMargin = 10;
        TextView hotSearchItemTextView = new TextView(getContext());
        LinearLayout.LayoutParams hotSearchItemTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hotSearchItemTextViewParams.setMargins(5, 5, 5, 5);
        hotSearchItemTextView.setText(poilocation.getLocationName());
        hotSearchItemTextView.setTextColor(Color.BLACK);
        hotSearchItemTextView.setSingleLine(true);
        hotSearchItemTextView.setEllipsize(TextUtils.TruncateAt.END);
        hotSearchItemTextView.setTextSize(13);
        hotSearchItemView.addView(hotSearchItemTextView, hotSearchItemTextViewParams);
        hotSearchItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMarker();
                searchViewOnclick.setText(poilocation.getLocationName());
                saveHotSearchRecord = true;
                ifShowUserMarker = false;
                actionBarViewSearchView.setVisibility(View.GONE);
                searchViewOnclickView.setVisibility(View.VISIBLE);
                // Checking the hidden button first moves the group off the current-building
                // button, so the setChecked in showHotSearchImageView is a real change and fires
                // onCheckedChanged even when that button was checked for an earlier entry.
                hotSearchHiddenBtn.setChecked(true);
                showHotSearchImageView(poilocation);
            }
        });
        rowLayout.addView(hotSearchItemView, hotSearchItemViewParams);
    }

    /**
     * Both buttons clear the map and search around the point stored by showHotSearchImageView: one
     * draws only the first result, the other sets the 1 km radius for one search. The hidden
     * button has no case, so checking it only resets the selection.
     */
    private void initSearchRadioGroup() {
        currentBuildingBtn = (RadioButton) mainView.findViewById(R.id.hot_search_current_building_btn);
        rangSearchBtn = (RadioButton) mainView.findViewById(R.id.hot_search_rang_search_btn);
        hotSearchHiddenBtn = (RadioButton) mainView.findViewById(R.id.hot_search_hidden_btn);
        hotSearchImageViewRadioGroup = (RadioGroup) mainView.findViewById(R.id.hot_search_imageview_view);
        hotSearchImageViewRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.hot_search_current_building_btn:
                        activityUtil.showProgressDialog("\u6b63\u5728\u641c\u7d22\u5f53\u524dAED");
                        clearMarker();
                        searchCurrentBuilding = true;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        break;
                    case R.id.hot_search_rang_search_btn:
                        activityUtil.showProgressDialog("\u6b63\u5728\u641c\u7d22\u5f53\u524d\u4f4d\u7f6e1\u516c\u91cc\u5185AED");
                        clearMarker();
                        searchRadius = Constants.SEARCFHING_ONE_KILOMETER_ROUND;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        break;
                }
            }
        });
    }

    /**
     * Stores the entry's coordinates, parsed from strings, before checking the button, because the
     * check handler searches with these fields straight away.
     */
    private void showHotSearchImageView(Poilocation poilocation) {
        hotSearchImageViewRadioGroup.setVisibility(View.VISIBLE);
        searchLocationLatitude = Double.valueOf(poilocation.getCoordinate().getLatitude());
        searchLocationLongitude = Double.valueOf(poilocation.getCoordinate().getLongitude());
        currentBuildingBtn.setChecked(true);
    }

    /**
     * Sends the POI id of every entry in aedLocations, the last full response, with a fixed city
     * and type. The reply is only parsed as a DefaultResponse and otherwise ignored.
     */
    private void countFuzzySearch() {
        JSONObject params = new JSONObject();
        JSONArray poiIds = new JSONArray();
        try {
            for (Location aedLocation : aedLocations) {
                poiIds.put(aedLocation.getAMapPoiId());
            }
            params.put("city", "\u5927\u8fde");
            params.put("poiIds", poiIds);
            params.put("type", "AED");
        } catch (JSONException e) {
            activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
        }
        String url = "https://aed-api.example/aed/countFuzzySearch";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.readValue(response.toString(), DefaultResponse.class);
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    activityUtil.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
            }
        });
        String tag_count_fuzzy_search = "count_fuzzy_search";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_count_fuzzy_search);
    }

    /**
     * Draws one marker and one page per location in list order, so marker i and page i match. With
     * no locations it hides the pager and shows a dialog whose radius is always the default
     * constant, even after a 1 km search. The pager starts on page 0, so that page's marker gets
     * the animated icon here.
     */
    private void setAedToMap(List<Location> aedLocations) {
        if (aedLocations == null || aedLocations.size() == 0) {
            slideBar.setVisibility(View.GONE);
            new AlertDialog.Builder(getContext()).setMessage("\u5f53\u524dNUMBER\u516c\u91cc\u5185\u6ca1\u6709AED"
                    .replace("NUMBER", String.valueOf(Constants.GET_AED_LOCATION_AROUND_RADIUS / 1000)))
                    .setPositiveButton("\u786e\u5b9a", null).show();
            return;
        }
        slideBar.setVisibility(View.VISIBLE);
        // A new page list each time; markerList and latLngList are not reset here, so callers run
        // clearMarker before searching.
        slideBarItems = new ArrayList<View>();
        for (int i = 0; i < aedLocations.size(); i++) {
            Location location = aedLocations.get(i);
            addMarker(location);
            addSlideBarItem(location, i);
        }
        slideBarAdapter = new SlideBarAdapter(slideBarItems);
        slideBar.setAdapter(slideBarAdapter);
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        DynamicAedMarker.dynamicAedMarker(gifList);
        markerList.get(0).setIcons(gifList);
        showMarkers(latLngList);
    }

    /**
     * Coordinates arrive as strings and are parsed with Double.valueOf, which throws on a
     * malformed value; the position and the marker are appended in step.
     */
    private void addMarker(Location location) {
        LatLng latlng = new LatLng(Double.valueOf(location.getCoordinate().getLatitude()),
                Double.valueOf(location.getCoordinate().getLongitude()));
        latLngList.add(latlng);
        MarkerOptions option = new MarkerOptions();
        option.position(latlng);
        Marker marker = aMap.addMarker(option);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_blue));
        markerList.add(marker);
    }

    /**
     * Fills one page: number and name, a label on index 0, AED count, and distance with time.
     * Locations closer than JUDGE_WHETHER_THE_DISTANCE_TO_DRIVE get a walking estimate computed
     * here; farther ones get a car icon and a placeholder until getDriveTime returns a route from
     * searchLatLng.
     */
    private void addSlideBarItem(final Location location, int index) {
        slideBarItem = mInflater.inflate(R.layout.aed_slide_bar, null);
        TextView locationNameView = (TextView) slideBarItem.findViewById(R.id.aed_location_name);
        TextView isNearestView = (TextView) slideBarItem.findViewById(R.id.aed_location_is_nearest);
        TextView aedCountView = (TextView) slideBarItem.findViewById(R.id.aed_counter);
        ImageView phoneBtn = (ImageView) slideBarItem.findViewById(R.id.btn_phone);
        ImageView infoBtn = (ImageView) slideBarItem.findViewById(R.id.btn_info);
        ImageView aedNavigationBtn = (ImageView) slideBarItem.findViewById(R.id.btn_aed_navigation);
        // Numbering starts at 1: index 0 shows as "1.".
        locationNameView.setText((index + 1) + "." + location.getLocationName());
        if (index == 0) {
            isNearestView.setText("\u6700\u8fd1");
            isNearestView.setVisibility(View.VISIBLE);
        }
        aedCountView.setText("\u5171" + location.getAedCount() + "\u53f0");
        if (location.getDistance() < Constants.JUDGE_WHETHER_THE_DISTANCE_TO_DRIVE) {
            // Integer division gives whole minutes rounded down, and zero is shown as 1. If
            // WALKING_SPEED were 80, 50 would give 0, shown as 1, and 400 would give 5.
            int walkTime = location.getDistance() / Constants.WALKING_SPEED;
            TextView aedLocationDistanceView = (TextView) slideBarItem.findViewById(R.id.aed_location_distance);
            String s = "DISTANCE\u7c73    \u7ea6TIME\u5206\u949f".replace("DISTANCE", String.valueOf(location.getDistance()));
            aedLocationDistanceView.setText(s.replace("TIME", String.valueOf((walkTime == 0) ? 1 : walkTime)));
        } else {
            TextView aedLocationDistanceView = (TextView) slideBarItem.findViewById(R.id.aed_location_distance);
            ImageView aedLocationModeToGo = (ImageView) slideBarItem.findViewById(R.id.aed_slide_bar_mode_togo);
            aedLocationModeToGo.setImageResource(R.mipmap.icon_car);
            LatLng destinationLocation = new LatLng(Double.valueOf(location.getCoordinate().getLatitude()),
                    Double.valueOf(location.getCoordinate().getLongitude()));
            // This page's own TextView is passed in, so the asynchronous route result writes into
            // the right page.
            getDriveTime(searchLatLng, destinationLocation, aedLocationDistanceView);
            aedLocationDistanceView.setText("\u8ba1\u7b97\u4e2d....");
        }
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.callPhone(location.getTel());
            }
        });
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationImageButton.setVisibility(View.GONE);
                onInfoBtnTrigger(location);
            }
        });
        aedNavigationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses userLatLng, which showMarkers sets only when the user marker is included.
                // The destination coordinates are inserted as the strings stored on the location.
                if (userLatLng == null) {
                    activityUtil.showToast("\u5b9a\u4f4d\u5931\u8d25,\u8bf7\u70b9\u51fb\u5b9a\u4f4d\u6309\u94ae\u91cd\u65b0\u5b9a\u4f4d");
                    return;
                }
                String aedNavigationUrl = "http://m.amap.com/?from=LatFrom,LonFrom&to=LatTo,LonTo&type=0&opt=0"
                        .replace("LatFrom", String.valueOf(userLatLng.latitude))
                        .replace("LonFrom", String.valueOf(userLatLng.longitude))
                        .replace("LatTo", location.getCoordinate().getLatitude())
                        .replace("LonTo", location.getCoordinate().getLongitude());
                // The route page opens in the fragment's WebView panel.
                initAedNavigationView(aedNavigationUrl);
            }
        });
        slideBarItems.add(slideBarItem);
    }

    /**
     * Builds a new RouteSearch for each call, whose listener is bound to one page's TextView, so
     * results for several pages can arrive in any order without mixing. Only the drive callback is
     * used, and it reads the first path.
     */
    private void getDriveTime(LatLng startLocation, LatLng endLocation, TextView aedLocationDistanceView) {
        LatLonPoint startPoint = new LatLonPoint(startLocation.latitude, startLocation.longitude);
        LatLonPoint endPoint = new LatLonPoint(endLocation.latitude, endLocation.longitude);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        routeSearch = new RouteSearch(getContext());
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
                // A failure code or an empty result leaves the placeholder text in place.
                if (resultCode == Constants.RESULT_CODE_SUCCESE) {
                    if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                        if (driveRouteResult.getPaths().size() > 0) {
                            final DrivePath drivepath = driveRouteResult.getPaths().get(0);
                            driveLength = drivepath.getDistance();
                            driveTime = drivepath.getDuration();
                            // Distance is cast to int and duration divided by 60 with integer
                            // division, so a duration of 754 shows 12.
                            aedLocationDistanceView.setText(
                                    "DISTANCE\u7c73    \u7ea6TIME\u5206\u949f"
                                            .replace("DISTANCE", String.valueOf((int) driveLength))
                                            .replace("TIME", String.valueOf(driveTime / 60)));
                        }
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }
        });
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    //显示所有Markers，并设置Marker点击效果
    private void showMarkers(List<LatLng> latLngList) {
        // Fits the camera to all AED positions plus, when ifShowUserMarker is set, the user's last
        // fix, with 50 px padding. An empty list returns before userLatLng is set.
        if (latLngList.size() == 0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int l = 0; l < latLngList.size(); l++) {
            builder = builder.include(latLngList.get(l));
        }
        if (ifShowUserMarker) {
            // The only place userLatLng is set; it uses the coordinates stored by the last
            // successful fix, which are 0, 0 if no fix has yet succeeded.
            userLatLng = new LatLng(userLatitude, userLongitude);
            builder = builder.include(userLatLng);
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerList.contains(marker)) {
            for (int m = 0; m < markerList.size(); m++) {
                markerList.get(m).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_blue));
            }
            // The marker's index in markerList equals its page index.
            slideBar.setCurrentItem(markerList.lastIndexOf(marker));
            ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
            DynamicAedMarker.dynamicAedMarker(giflist);
            marker.setIcons(giflist);
        }
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Opens the detail panel for one location: fills address, phone and a walking estimate, stores
     * the location in currentLocation for the AED panel and phone buttons and, when the location
     * has a POI id, loads its AEDs into aedDetailView.
     */
    private void onInfoBtnTrigger(Location location) {
        initAedLocationInfoActionBar(location.getLocationName());
        currentLocation = location;
        aedLocationInfoView = (LinearLayout) mainView.findViewById(R.id.aed_location_info);
        TextView locationAddress = (TextView) aedLocationInfoView.findViewById(R.id.info_location_address);
        TextView locationTelText = (TextView) aedLocationInfoView.findViewById(R.id.info_location_phone_text);
        TextView locationDistance = (TextView) aedLocationInfoView.findViewById(R.id.info_location_distance);
        ImageView locationPhoneBtn = (ImageView) aedLocationInfoView.findViewById(R.id.info_location_phone_btn);
        aedDetailView = (ListView) mainView.findViewById(R.id.aed_detail);
        locationAddress.setTextSize(15);
        locationAddress.setText(location.getAddress());
        locationTelText.setTextSize(15);
        // With no phone the text shows a placeholder and the call button is hidden.
        if (location.getTel() == null) {
            locationTelText.setText("\u6570\u636e\u5b8c\u5584\u4e2d");
            locationPhoneBtn.setVisibility(View.GONE);
        } else {
            locationTelText.setText(location.getTel());
        }
        // Always a walking estimate here, even for locations the pager shows with a driving time;
        // zero minutes shows as 1, as on the page.
        int walkTime = location.getDistance() / Constants.WALKING_SPEED;
        String s = "DISTANCE\u7c73    \u7ea6TIME\u5206\u949f".replace("DISTANCE", String.valueOf(location.getDistance()));
        locationDistance.setText(s.replace("TIME", String.valueOf((walkTime == 0) ? 1 : walkTime)));
        locationPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentLocation at click time, so it calls the location this panel was
                // last opened for.
                activityUtil.callPhone(currentLocation.getTel());
            }
        });
        aedLocationInfoView.setVisibility(View.VISIBLE);
        String poiId = location.getAMapPoiId();
        // A missing or empty POI id skips the request and leaves aedDetailView's adapter as it
        // was.
        if (poiId != null && poiId.length() > 0) {
            activityUtil.showProgressDialog("\u52a0\u8f7d\u4e2d...");
            getAedsByPoiId(poiId);
        }
    }

    /**
     * Requests the AEDs of one POI. String.replace is case-sensitive, so only the lowercase
     * "poiId" segment at the end is replaced and the "PoiId" inside "aMapPoiId" stays: an id X
     * gives ".../aed/aMapPoiId/X".
     */
    private void getAedsByPoiId(String poiId) {
        String url = "https://aed-api.example/aed/aMapPoiId/poiId";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url.replace("poiId", poiId), "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            DefaultResponse<List<Aed>> defaultResponse =
                                    objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<List<Aed>>>() {
                                    });
                            Log.e("aed.toString()-->", response.toString());
                            // Stored in aeds for showAedList; a failed parse keeps the earlier
                            // list.
                            aeds = defaultResponse.getData();
                            showAedList();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            activityUtil.dismissProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("\u6682\u65f6\u65e0\u6cd5\u63a5\u901a,\u8bf7\u91cd\u8bd5!");
            }
        });
        String tag_get_aed_by_poiId = "get_aed_by_poiId";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_aed_by_poiId);
    }

    /**
     * Copies aeds into mData, which the click handler indexes by position, so row i opens AED i.
     * An empty or null result returns without touching the list view.
     */
    private void showAedList() {
        if (aeds == null || aeds.size() == 0) {
            return;
        }
        mData = new LinkedList<>();
        mData.addAll(aeds);
        AedListAdapter aedListAdapter = new AedListAdapter(mData, getActivity());
        aedDetailView.setAdapter(aedListAdapter);
        aedDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Aed aed = mData.get(position);
                showAedInfo(aed);
            }
        });
    }

    /**
     * Fills the per-AED panel: location fields come from currentLocation, the rest from the AED.
     * Opening hours are merged by integrationWeek and joined with a newline after each line. The
     * snapshot and floor-plan views are shown only when their keys are non-empty.
     */
    private void showAedInfo(Aed aed) {
        aedInfoView = (LinearLayout) mainView.findViewById(R.id.aed_info);
        aedInfoView.setVisibility(View.VISIBLE);
        initAedInfoActionBar("AED\u8be6\u60c5");
        TextView locationName = (TextView) aedInfoView.findViewById(R.id.aed_info_location_name);
        TextView locationAddress = (TextView) aedInfoView.findViewById(R.id.aed_info_location_address);
        TextView locationTelText = (TextView) aedInfoView.findViewById(R.id.aed_info_location_phone_text);
        TextView aedFloor = (TextView) aedInfoView.findViewById(R.id.aed_info_floor);
        TextView aedSpecificLocation = (TextView) aedInfoView.findViewById(R.id.aed_info_specific_location);
        TextView aedOpenTime = (TextView) aedInfoView.findViewById(R.id.aed_info_open_time);
        ImageView locationTelBtn = (ImageView) aedInfoView.findViewById(R.id.aed_info_location_phone_btn);
        ImageView aedSnapshot = (ImageView) aedInfoView.findViewById(R.id.aed_info_snapshot);
        ImageView aedFloorPlanPicture = (ImageView) aedInfoView.findViewById(R.id.aed_info_floor_plan_picture);
        locationName.setText(currentLocation.getLocationName());
        locationAddress.setText(currentLocation.getAddress());
        locationTelText.setText(currentLocation.getTel());
        // A null floor shows a placeholder; otherwise the floor text is followed by a suffix.
        aedFloor.setText((aed.getFloor() == null) ? "\u65e0\u697c\u5c42\u4fe1\u606f" : aed.getFloor() + "\u697c");
        aedSpecificLocation.setText(aed.getSpecificLocation());
        locationTelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.callPhone(currentLocation.getTel());
            }
        });
        String aedOpenTimeStr = "";
        List<AedOpenHours> openHours = aed.getOpenTime();
        // Must run before the loop, because it replaces aedOpenHoursResultList, which the loop
        // reads.
        integrationWeek(openHours);
        for (String aedOpenHoursResult : aedOpenHoursResultList) {
            aedOpenTimeStr += aedOpenHoursResult;
            aedOpenTimeStr += "\n";
        }
        aedOpenTime.setText(aedOpenTimeStr);
        String snapshotKey = aed.getSnapshotKey();
        if (snapshotKey == null || snapshotKey.length() == 0) {
            aedSnapshot.setVisibility(View.GONE);
        } else {
            aedSnapshot.setVisibility(View.VISIBLE);
        }
        String floorPlanPictureKey = aed.getFloorPlanPictureKey();
        if (floorPlanPictureKey == null || floorPlanPictureKey.length() == 0) {
            aedFloorPlanPicture.setVisibility(View.GONE);
        } else {
            aedFloorPlanPicture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places each entry in a 7-slot array by matching its day label against seven fixed strings,
     * slots 0 to 6 in the order checked. An unmatched label is dropped, a day without an entry
     * leaves its slot null, and a repeated day keeps the last entry.
     */
    private AedOpenHours[] weekSort(List<AedOpenHours> openHours) {
        AedOpenHours[] aedEveryDay = new AedOpenHours[7];
        for (AedOpenHours aedOpenHours : openHours) {
            if (aedOpenHours.getDayOfWeek().equals("\u5468\u4e00")) {
                aedEveryDay[0] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u4e8c")) {
                aedEveryDay[1] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u4e09")) {
                aedEveryDay[2] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u56db")) {
                aedEveryDay[3] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u4e94")) {
                aedEveryDay[4] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u516d")) {
                aedEveryDay[5] = aedOpenHours;
            } else if (aedOpenHours.getDayOfWeek().equals("\u5468\u65e5")) {
                aedEveryDay[6] = aedOpenHours;
            }
        }
        return aedEveryDay;
    }

    /**
     * Appends one line: label, padding, open time, " -- ", close time. Each of the eight labels
     * listed gets eight spaces; any other label gets four, and integrationWeek passes such labels
     * only with slot 0. The slot at dayOfWeek must be non-null.
     */
    private void setOpenHoursToShow(String dayLabel, AedOpenHours[] aedEveryDay, int dayOfWeek) {
        if (dayLabel.equals("\u5468\u4e00")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u4e8c")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u4e09")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u56db")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u4e94")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u516d")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u65e5")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("\u5468\u672b")) {
            aedOpenHoursResultList.add(dayLabel + "        "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        } else {
            aedOpenHoursResultList.add(dayLabel + "    "
                    + aedEveryDay[dayOfWeek].getOpenTime() + " -- "
                    + aedEveryDay[dayOfWeek].getCloseTime());
        }
    }

    /**
     * True only when both days exist and their open and close strings are equal; a missing day
     * never matches, so integrationWeek falls back to per-day lines.
     */
    private boolean checkOpenHoursEqual(AedOpenHours monOpenHours, AedOpenHours weekDayOpenHours) {
        if (monOpenHours == null || weekDayOpenHours == null) {
            return false;
        } else if (!monOpenHours.getOpenTime().equals(weekDayOpenHours.getOpenTime())) {
            return false;
        } else if (!monOpenHours.getCloseTime().equals(weekDayOpenHours.getCloseTime())) {
            return false;
        }
        return true;
    }

    /**
     * A day with no entry produces no line.
     */
    private void setOneDayOpenHoursToShow(String dayLabel, AedOpenHours[] aedEveryDay, int dayOfWeek) {
        if (aedEveryDay[dayOfWeek] != null) {
            setOpenHoursToShow(dayLabel, aedEveryDay, dayOfWeek);
        }
    }

    /**
     * Lists every filled slot under its own stored label, in slot order 0 to 6.
     */
    private void setEveryDayOpenHoursToShow(AedOpenHours[] aedEveryDay) {
        int num = 0;
        while (num < aedEveryDay.length) {
            if (aedEveryDay[num] != null) {
                setOpenHoursToShow(aedEveryDay[num].getDayOfWeek(), aedEveryDay, num);
            }
            num++;
        }
    }

    // 将开放时间相同的日子合并显示（工作日、周末、整周）
    private void integrationWeek(List<AedOpenHours> openHours) {
        // For i = 0 to 3, slots 1 to 4 are compared with slot 0; any mismatch, or an empty slot 0,
        // lists every day separately. If all match, i = 4 does nothing, i = 5 checks slot 5 and i
        // = 6 checks slot 6.
        AedOpenHours[] aedEveryDay = weekSort(openHours);
        aedOpenHoursResultList = new ArrayList<>();
        Boolean ifMonToFri = false;
        for (int i = 0; i < aedEveryDay.length; i++) {
            if (i < 4) {
                ifMonToFri = checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[i + 1]);
                if (ifMonToFri == false) {
                    setEveryDayOpenHoursToShow(aedEveryDay);
                    break;
                }
                continue;
            }
            // Slot 5 differs from slot 0: if 5 equals 6, one line for slots 0–4 and one for 5–6;
            // otherwise the 0–4 line plus separate lines for 5 and 6 when present. Example: slots
            // 0–4 open 08:00–18:00 and 5–6 open 09:00–12:00 give two lines.
            if (i == 5) {
                ifMonToFri = checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[5]);
                if (ifMonToFri == false) {
                    Boolean ifWeekEnd = checkOpenHoursEqual(aedEveryDay[5], aedEveryDay[6]);
                    if (ifWeekEnd) {
                        setOpenHoursToShow("\u5de5\u4f5c\u65e5", aedEveryDay, 0);
                        setOpenHoursToShow("\u5468\u672b", aedEveryDay, 5);
                    } else {
                        setOpenHoursToShow("\u5de5\u4f5c\u65e5", aedEveryDay, 0);
                        setOneDayOpenHoursToShow("\u5468\u516d", aedEveryDay, 5);
                        setOneDayOpenHoursToShow("\u5468\u65e5", aedEveryDay, 6);
                    }
                    break;
                }
                continue;
            }
            // Slots 0–5 all match: if slot 6 also matches, one whole-week line with slot 0's
            // hours; otherwise a line for slots 0–5 and a separate line for slot 6 when present.
            if (i == 6) {
                Boolean ifEveryDayOpen = checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[6]);
                if (ifEveryDayOpen) {
                    setOpenHoursToShow("\u5468\u4e00\u81f3\u5468\u65e5", aedEveryDay, 0);
                } else {
                    setOpenHoursToShow("\u5468\u4e00\u81f3\u5468\u516d", aedEveryDay, 0);
                    setOneDayOpenHoursToShow("\u5468\u65e5", aedEveryDay, 6);
                }
                break;
            }
        }
    }

    private void initAedNavigationView(String Url) {
        aedNavigationView = (WebView) mainView.findViewById(R.id.aed_navigation);
        initAedNavigationBar();
        // JavaScript is enabled for the route page, and the client loads every link the page
        // follows inside this same WebView.
        aedNavigationView.getSettings().setJavaScriptEnabled(true);
        aedNavigationView.loadUrl(Url);
        aedNavigationView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        aedNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows the tip list while the input has non-blank text and hides it otherwise, then asks AMap
     * input tips for the trimmed text; the request is sent even when the text is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchResultListView.setVisibility(View.VISIBLE);
        String newText = s.toString().trim();
        if (newText.length() == 0) {
            searchResultListView.setVisibility(View.GONE);
        }
        Inputtips inputTips = new Inputtips(getActivity(), new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // Tips without a POI id or a point are skipped; a result code other than 0 leaves
                // the previous list in place.
                if (rCode == 0) {// 正确返回
                    List<String> listString = new ArrayList<>();
                    for (int i = 0; i < tipList.size(); i++) {
                        if (tipList.get(i).getPoiID() == null || tipList.get(i).getPoint() == null || tipList.get(i).getPoiID().isEmpty()) {
                            continue;
                        }
                        listString.add(tipList.get(i).getName());
                    }
                    ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                            getActivity().getApplicationContext(),
                            R.layout.search_result_list_item, listString);
                    searchResultList.setAdapter(aAdapter);
                    aAdapter.notifyDataSetChanged();
                }
            }
        });
        InputtipsQuery inputtipsQuery = new InputtipsQuery(newText, "0411");
        inputTips.setQuery(inputtipsQuery);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Each call returns a new listener. On success with at least one POI it takes the first,
     * clears the map, drops a red needle there, marks the search for counting, leaves the user out
     * of the fitted bounds and searches AEDs around it, then collapses the search UI.
     */
    private PoiSearch.OnPoiSearchListener getOnPoiSearchListener() {
        PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                if (resultCode == Constants.RESULT_CODE_SUCCESE) {
                    if (poiResult != null && poiResult.getQuery() != null
                            && poiResult.getPois() != null && poiResult.getPois().size() > 0) {// 搜索poi的结果
                        PoiItem poiItem = poiResult.getPois().get(0);
                        // These locals shadow the fields of the same name, so the point the radio
                        // buttons search around stays as showHotSearchImageView set it.
                        double searchLocationLatitude = poiItem.getLatLonPoint().getLatitude();
                        double searchLocationLongitude = poiItem.getLatLonPoint().getLongitude();
                        clearMarker();
                        LatLng latlng = new LatLng(searchLocationLatitude, searchLocationLongitude);
                        MarkerOptions option = new MarkerOptions();
                        option.position(latlng);
                        Marker marker = aMap.addMarker(option);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_needle_red));
                        saveHotSearchRecord = true;
                        ifShowUserMarker = false;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        searchResultListView.setVisibility(View.GONE);
                        ActivityUtil.closeKeyboard(getActivity());
                        actionBarViewSearchView.setVisibility(View.GONE);
                        searchViewOnclickView.setVisibility(View.VISIBLE);
                        // Clearing the input fires onTextChanged with empty text, which hides the
                        // tip list again.
                        searchAtInput.setText("");
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

            }
        };
        return onPoiSearchListener;
    }

    /**
     * The button clears the map and restarts the existing client for a new fix; onLocationChanged
     * stops the client again after that single fix.
     */
    private void initLocationImageButton() {
        ifShowUserMarker = true;
        locationImageButton = (ImageButton) mainView.findViewById(R.id.locationImageButton);
        locationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewOnclick.setText("");
                ifShowUserMarker = true;
                activityUtil.showProgressDialog("\u6b63\u5728\u641c\u7d22\u9644\u8fd1NUMBER\u516c\u91cc\u4ee5\u5185\u7684AED...".replace("NUMBER", String.valueOf(Constants.GET_AED_LOCATION_AROUND_RADIUS / 1000)));
                clearMarker();
                if (hotSearchImageViewRadioGroup != null) {
                    hotSearchImageViewRadioGroup.setVisibility(View.GONE);
                }
                if (mLocationClient != null) {
                    mLocationClient.startLocation();
                }
            }
        });
    }

    /**
     * Removes every overlay from the map, including the user and search markers, and empties the
     * marker and position lists so the next setAedToMap starts again at index 0.
     */
    private void clearMarker() {
        aMap.clear();
        markerList.clear();
        markerList = new ArrayList<>();
        latLngList.clear();
    }
}
