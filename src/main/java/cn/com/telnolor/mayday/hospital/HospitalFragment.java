/*
 * Shows hospitals near the user or near a searched place on an AMap map, with one swipeable card
 * per hospital in a ViewPager kept in step with the markers. A one-shot location fix starts a POST
 * search around the user. Each response rebuilds markerList, latLngList and the card pages in the
 * same order, so marker i, coordinate i and page i describe one hospital. Typed text goes through
 * input tips and a one-result POI search, while history entries and server-supplied hot searches
 * start the same around-search from a chosen point. Flags such as searchCurrentBuilding,
 * saveHotSearchRecord and ifShowUserMarker are set before searchByBound and read when its response
 * arrives.
 */
package cn.com.telnolor.mayday.hospital;

import Model.DefaultResponse;
import Model.GetHospitalAroundResponse;
import Model.GetPopularSearchResponse;
import Model.HospitalLocation;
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
import cn.com.telnolor.mayday.adapter.SlideBarAdapter;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;
import cn.com.telnolor.mayday.util.Constants;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's location source and marker listener and watches the search input through the
 * TextWatcher callbacks, so the map, the location client and the input field all call back into
 * this one object.
 */
public class HospitalFragment extends Fragment implements LocationSource,
        AMapLocationListener,
        AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, TextWatcher {
    public MapView mapView;
    private AMap aMap;
    private View mainView;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Coordinates of the hospitals now shown, in the same order as markerList and the card pages;
     * onPageSelected and showMarkers index into it by page position.
     */
    private List<LatLng> latLngList = new ArrayList<LatLng>();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LayoutInflater mInflater;
    private View slideBarItem;
    /**
     * Hospital markers in display order. Index i belongs to card page i, which onMarkerClick
     * relies on when it turns a marker into a page number.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Radius sent with every around-search; reset to the default constant after each full result
     * and by the range button.
     */
    private Integer searchRadius = Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS;
    private List<View> slideBarItems;
    private ViewPager slideBar;
    private SlideBarAdapter slideBarAdapter;
    /**
     * Set by the current-building button and cleared by the next around-search response, which
     * then keeps only the first hospital returned.
     */
    private boolean searchCurrentBuilding = false;
    /**
     * Last computed walking time in whole minutes, overwritten by each card built and by the info
     * panel.
     */
    private int hospitalWalkTime;
    private String erroMessage;
    private ImageView actionBarBack;
    private TextView actionBarTitle;
    private View hospitalInfoView;
    /**
     * Hospital shown in the info panel; its phone button reads this field at click time.
     */
    HospitalLocation currentLocation;
    private View hospitalSearchResultListView;
    private ListView hospitalSearchResultList;
    private EditText hospitalSearchAtInput;
    private View hospitalSearchViewOnclickView;
    private EditText hospitalSearchViewOnclick;
    private View actionBarHospitalSearchView;
    private TextView searchTextViewBackBtn;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private View actionBarView;
    private TextView searchFirstHistory;
    private TextView searchSecondHistory;
    private TextView searchThirdHistory;
    private GetPopularSearchResponse getPopularSearchResponse;
    private LinearLayout hospitalHotSearchView;
    private RadioButton currentBuildingBtn;
    private RadioButton rangSearchBtn;
    private RadioButton hotSearchHiddenBtn;
    /**
     * Point chosen from a hot search; both radio buttons search around it again.
     */
    private double searchLocationLatitude;
    private double searchLocationLongitude;
    private double userLatitude;
    private double userLongitude;
    /**
     * User position used for the navigation link and the camera bounds; null until showMarkers has
     * included the user.
     */
    private LatLng userLatLng;
    private WebView hospitalNavigationView;
    private ImageButton locationImageButton;
    private RadioGroup hotSearchImageViewRadioGroup;
    /**
     * Full list from the last around-search response, including entries dropped when only the
     * first is shown; countFuzzySearch sends ids from all of them.
     */
    List<HospitalLocation> hospitalLocations;
    /**
     * When true, the next around-search response also reports the hospitals through
     * countFuzzySearch and then clears the flag.
     */
    private boolean saveHotSearchRecord = false;
    /**
     * Whether showMarkers includes the user's position in the camera bounds; cleared for searches
     * centred on another point.
     */
    Boolean ifShowUserMarker = false;
    private ActivityUtil activityUtil;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityUtil = new ActivityUtil(this.getActivity(), this.getActivity());

        PermissionUtils.verifyLocationPermissions(this.getActivity());

        mInflater = inflater;
        mainView = inflater.inflate(R.layout.fragment_hospital, container, false);
        mapView = (MapView) mainView.findViewById(R.id.mapHospital);
        // MapView needs its own onCreate with the saved state before init reads its map.
        mapView.onCreate(savedInstanceState);
        init();
        // The dialog stays until an around-search response, a request error or a failed fix
        // dismisses it. NUMBER is the default radius in kilometres by integer division, so a
        // radius of 10000 would give 10 and 2500 would give 2.
        activityUtil.showProgressDialog("正在搜索附近NUMBER公里以内的医院...".replace("NUMBER", String.valueOf(Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS / 1000)));
        return mainView;
    }

    /**
     * initSearchBarView must run before initMainActionBar, which toggles views it looks up.
     * initHotSearch sends its request at once, and the rows are added only when the response
     * arrives.
     */
    private void init() {
        initSearchBarView();
        initMainActionBar();
        initHistoryView();
        initHotSearch();
        initSlideBar();
        initSearchRadioGroup();

        // Map setup runs once for each new view's map. It also wires the locate button, which
        // needs mainView to be inflated already.
        if (aMap != mapView.getMap()) {
            initializeMap();
        }
    }


    /**
     * Looks up the search bar views and wires the input, the suggestion list and the two toggles
     * between the collapsed field and the full search bar.
     */
    private void initSearchBarView() {
        hospitalSearchResultListView = mainView.findViewById(R.id.hospital_search_result_list_view);
        hospitalSearchResultList = (ListView) mainView.findViewById(R.id.hospital_search_result_list);
        hospitalSearchAtInput = (EditText) mainView.findViewById(R.id.hospital_search_at_input);
        hospitalSearchViewOnclickView = mainView.findViewById(R.id.hospital_search_view_onclick);
        hospitalSearchViewOnclick = (EditText) mainView.findViewById(R.id.hospital_search_onclick);
        actionBarHospitalSearchView = mainView.findViewById(R.id.action_bar_hospital_search);
        searchTextViewBackBtn = mainView.findViewById(R.id.search_textview_backbtn);
        actionBarView = mainView.findViewById(R.id.action_bar_view);

        // The fragment itself is the watcher, so each edit calls onTextChanged and requests input
        // tips.
        hospitalSearchAtInput.addTextChangedListener(this);

        // Returning false hides the keyboard on touch without consuming the event, so scrolling
        // and item clicks still reach the list.
        hospitalSearchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activityUtil.closeKeyboard(HospitalFragment.this.getActivity());
                return false;
            }
        });

        hospitalSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView selectItemTextView = (TextView) view.findViewById(R.id.search_result_list_item);
                String selectedText = selectItemTextView.getText().toString();
                hospitalSearchAtInput.setText(selectedText);
                hospitalSearchViewOnclick.setText(selectedText);
                // Page size 1 and page 1 ask for the single best match; the listener from
                // getOnPoiSearchListener then searches hospitals around it.
                query = new PoiSearch.Query(selectedText, "", "大连");
                query.setPageSize(1);
                query.setPageNum(1);
                poiSearch = new PoiSearch(HospitalFragment.this.getActivity(), query);
                poiSearch.setOnPoiSearchListener(getOnPoiSearchListener());
                poiSearch.searchPOIAsyn();
                // Only picks from the suggestion list are written to the history; history and hot
                // search clicks do not rewrite it.
                saveHospitalSearchHistory(selectedText);
            }
        });

        // Returns to the collapsed search field. Clearing hospitalSearchAtInput runs onTextChanged
        // with empty text, which hides the suggestion list.
        searchTextViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.closeKeyboard(HospitalFragment.this.getActivity());
                hospitalSearchViewOnclickView.setVisibility(View.VISIBLE);
                actionBarHospitalSearchView.setVisibility(View.GONE);
                hospitalSearchAtInput.setText("");
                hospitalSearchViewOnclick.setText("");
            }
        });

        // Tapping the collapsed field opens the full search bar and hides the title bar.
        hospitalSearchViewOnclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarHospitalSearchView.setVisibility(View.VISIBLE);
                hospitalSearchViewOnclickView.setVisibility(View.GONE);
                actionBarView.setVisibility(View.GONE);
            }
        });
    }

    private void initHotSearch() {
        hospitalHotSearchView = (LinearLayout) mainView.findViewById(R.id.hot_search_view);
        // Rows are filled asynchronously when the popular search response arrives.
        getHotSearch();
    }

    public void initHistoryView() {
        SharedHelper sp = new SharedHelper(getContext());
        searchFirstHistory = (TextView) mainView.findViewById(R.id.search_first_history);
        searchSecondHistory = (TextView) mainView.findViewById(R.id.search_second_history);
        searchThirdHistory = (TextView) mainView.findViewById(R.id.search_third_history);
        // Display order is the reverse of the key order: key 2, which holds the newest text once
        // three are stored, shows first.
        searchFirstHistory.setText(sp.readHistoryByKey("2hospitalSearchHistory"));
        searchSecondHistory.setText(sp.readHistoryByKey("1hospitalSearchHistory"));
        searchThirdHistory.setText(sp.readHistoryByKey("0hospitalSearchHistory"));
        // All three entries get the same kind of listener, which searches for whatever text the
        // tapped view holds.
        searchFirstHistory.setOnClickListener(getTextViewOnClickListener());
        searchSecondHistory.setOnClickListener(getTextViewOnClickListener());
        searchThirdHistory.setOnClickListener(getTextViewOnClickListener());
    }

    private View.OnClickListener getTextViewOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the entry's text as a POI in the same way as a suggestion pick, but
                // leaves the history unchanged.
                TextView searchTextView = (TextView) v;
                hospitalSearchViewOnclick.setText(searchTextView.getText().toString());
                query = new PoiSearch.Query(searchTextView.getText().toString(), "", "大连");
                query.setPageSize(1);
                query.setPageNum(1);
                poiSearch = new PoiSearch(HospitalFragment.this.getActivity(), query);
                poiSearch.setOnPoiSearchListener(getOnPoiSearchListener());
                poiSearch.searchPOIAsyn();
            }
        };
    }

    /**
     * Stores search texts under the keys 0hospitalSearchHistory, 1hospitalSearchHistory and
     * 2hospitalSearchHistory.
     */
    private void saveHospitalSearchHistory(String searchText) {
        List<String> searchHistoryList = new ArrayList<String>();
        SharedHelper sp = new SharedHelper(getContext());
        int maxNumberOfSearchResult = 3;
        for (int index = 0; index < maxNumberOfSearchResult; index++) {
            String key = index + "hospitalSearchHistory";
            String value = sp.readHistoryByKey(key);
            // A text that is already stored ends the method without changing anything.
            if (value.equals(searchText)) {
                return;
            }
            if (value != null) {
                searchHistoryList.add(value);
            }
        }
        // With three stored entries the oldest, from key 0, drops out and the new text is
        // appended, so it is written to key 2. Example: keys hold A, B, C and D is searched; the
        // list becomes B, C, D.
        if (searchHistoryList.size() > 2) {
            searchHistoryList.remove(0);
            searchHistoryList.add(searchText);
        }
        // Writes the list back from key 0 upward, overwriting the previous slots.
        for (int index = 0; index < searchHistoryList.size(); index++) {
            String key = index + "hospitalSearchHistory";
            sp.saveSearchHistory(key, searchHistoryList.get(index));
        }
        Log.e("searchHistoryList", searchHistoryList.toString());
        // Refreshes the three views in the same reverse order as initHistoryView.
        searchFirstHistory.setText(sp.readHistoryByKey("2hospitalSearchHistory"));
        searchSecondHistory.setText(sp.readHistoryByKey("1hospitalSearchHistory"));
        searchThirdHistory.setText(sp.readHistoryByKey("0hospitalSearchHistory"));
    }

    /**
     * Shows the collapsed search field and hides the title bar; used at start and by both back
     * buttons.
     */
    private void initMainActionBar() {
        hospitalSearchViewOnclickView.setVisibility(View.VISIBLE);
        actionBarView.setVisibility(View.GONE);
    }

    /**
     * Swaps the search field for a title bar with the given title and a back button.
     */
    private void initHospitalLocationInfoActionBar(String title) {
        actionBarView.setVisibility(View.VISIBLE);
        hospitalSearchViewOnclickView.setVisibility(View.GONE);
        actionBarTitle = mainView.findViewById(R.id.action_bar_title);
        actionBarBack = mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText(title);
        actionBarBack.setVisibility(View.VISIBLE);
        // Back restores the search field, shows the locate button again and hides the info panel;
        // the listener is replaced on each call.
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMainActionBar();
                locationImageButton.setVisibility(View.VISIBLE);
                hospitalInfoView.setVisibility(View.GONE);
            }
        });
    }

    private void initSlideBar() {
        slideBar = (ViewPager) mainView.findViewById(R.id.viewpager);
        slideBar.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Scales the card pages while swiping and keeps the map markers in step with the selected
     * page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Child 0 is read without a check, so the pager must already hold a page when
            // scrolling is reported. padding is the gap on each side of a centred card.
            int childCount = slideBar.getChildCount();
            int width = slideBar.getChildAt(0).getWidth();
            int padding = (slideBar.getWidth() - width) / 2;
            for (int j = 0; j < childCount; j++) {
                View v = slideBar.getChildAt(j);
                float rate = 0;
                // Cards left of the centre slot: rate grows from 0 at the slot to 1 one card width
                // further left. Example: pager 1080 px, card 900 px, padding 90; a card with left
                // -360 gets rate 450/900 = 0.5 and scale 1.0, one at left 90 gets 0.95, and
                // farther left stays at 1.05.
                if (v.getLeft() <= padding) {
                    if (v.getLeft() >= padding - v.getWidth()) {
                        rate = (padding - v.getLeft()) * 1.0f / v.getWidth();
                    } else {
                        rate = 1;
                    }
                    v.setScaleY(0.95f + rate * 0.1f);
                    v.setScaleX(0.95f + rate * 0.1f);
                    // After each card is scaled, neighbours are reset to 0.95: with fewer than
                    // three children child 1 or child 0, chosen by getVerticalScrollbarPosition,
                    // otherwise children 0 and 2.
                    if (slideBar.getChildCount() < 3) {
                        if (slideBar.getChildAt(1) != null) {
                            if (slideBar.getVerticalScrollbarPosition() == 0) {
                                View v1 = slideBar.getChildAt(1);
                                v1.setScaleY(0.95f);
                                v1.setScaleX(0.95f);
                            } else {
                                View v1 = slideBar.getChildAt(0);
                                v1.setScaleY(0.95f);
                                v1.setScaleX(0.95f);
                            }
                        }
                    } else {
                        if (slideBar.getChildAt(0) != null) {
                            View v0 = slideBar.getChildAt(0);
                            v0.setScaleY(0.95f);
                            v0.setScaleX(0.95f);
                        }
                        if (slideBar.getChildAt(2) != null) {
                            View v2 = slideBar.getChildAt(2);
                            v2.setScaleY(0.95f);
                            v2.setScaleX(0.95f);
                        }
                    }
                } else {
                    // Cards right of the centre slot: rate falls as left grows and stays 0 past
                    // the right edge of the slot. Example with the same sizes: left 540 gives
                    // (1080 - 90 - 540) / 900 = 0.5, scale 1.0.
                    if (v.getLeft() <= slideBar.getWidth() - padding) {
                        rate = (slideBar.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth();
                    }
                    v.setScaleY(0.95f + rate * 0.1f);
                    v.setScaleX(0.95f + rate * 0.1f);
                    if (slideBar.getChildCount() < 3) {
                        if (slideBar.getChildAt(1) != null) {
                            if (slideBar.getVerticalScrollbarPosition() == 0) {
                                View v1 = slideBar.getChildAt(1);
                                v1.setScaleY(0.95f);
                                v1.setScaleX(0.95f);
                            } else {
                                View v1 = slideBar.getChildAt(0);
                                v1.setScaleY(0.95f);
                                v1.setScaleX(0.95f);
                            }
                        }
                    } else {
                        if (slideBar.getChildAt(0) != null) {
                            View v0 = slideBar.getChildAt(0);
                            v0.setScaleY(0.95f);
                            v0.setScaleX(0.95f);
                        }
                        if (slideBar.getChildAt(2) != null) {
                            View v2 = slideBar.getChildAt(2);
                            v2.setScaleY(0.95f);
                            v2.setScaleX(0.95f);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // With no markers a page change leaves the map alone.
            if (markerList.size() != 0) {
                // Every marker turns blue first, so only the selected one ends red.
                for (int m = 0; m < markerList.size(); m++) {
                    markerList.get(m).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_blue));
                }
                boolean comparisonMarkerId = true;
                // Looks up the selected marker by id among the markers AMap reports on screen; a
                // match turns red and the camera pans to its coordinate over 500 ms.
                List<Marker> listMarker = aMap.getMapScreenMarkers();
                for (int s = 0; s < listMarker.size(); s++) {
                    String id = listMarker.get(s).getId();
                    if (id.equals(markerList.get(position).getId())) {
                        listMarker.get(s).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_red));
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLngList.get(position)), 500, null);
                        comparisonMarkerId = false;
                        break;
                    }
                }

                // If the marker was found on screen and fewer markers than markerList are on
                // screen, the work is done. Otherwise the selected marker in markerList is turned
                // red and the camera pans again.
                if (listMarker.size() != markerList.size() && comparisonMarkerId == false) {
                    return;
                }

                new LatLngBounds.Builder()
                        .include(latLngList.get(position))
                        .include(userLatLng).build();
                markerList.get(position).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_red));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLngList.get(position)), 500, null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initializeMap() {
        // Set before the first fix so the first result is framed together with the user.
        ifShowUserMarker = true;
        aMap = mapView.getMap();
        // Fixed starting point at zoom 12, shown until a fix arrives.
        LatLng latLng = new LatLng(38.910316, 121.604202);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);  //是否显示默认的定位按钮
        // Registers this object as the location source; enabling my-location then makes the map
        // call activate.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);
        // Marker clicks select the matching card page through onMarkerClick.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        // The locate button is wired here, so it is set up only when the map is initialized.
        initLocationImageButton();
    }

    /**
     * Same bar as the info panel but with a navigation title; back hides the web view.
     */
    private void initHospitalNavigationBar() {
        actionBarView.setVisibility(View.VISIBLE);
        hospitalSearchViewOnclickView.setVisibility(View.GONE);
        actionBarTitle = mainView.findViewById(R.id.action_bar_title);
        actionBarBack = mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText("医院导航");
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMainActionBar();
                hospitalNavigationView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs the host's lifecycle calls forwarded to it, here and in the methods below.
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
        // Stops and destroys the location client when paused; activate builds a new one only if
        // the map calls it again.
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Null when deactivate has already run in onPause.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Called by the map once my-location is enabled. A client is created only when none exists,
     * and it starts a fix straight away.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this.getActivity());
            mLocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置为高精度定位模式
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
            // Clearing the input runs onTextChanged with empty text, which hides the suggestion
            // list.
            hospitalSearchAtInput.setText("");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only a fix with error code 0 while a listener is registered is used; anything else shows
        // the failure dialog.
        if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
            // Clears every overlay before drawing the user, so earlier hospitals and pins are
            // removed.
            clearMarker();
            userLatitude = amapLocation.getLatitude();
            userLongitude = amapLocation.getLongitude();
            LatLng latlng = new LatLng(userLatitude, userLongitude);
            MarkerOptions option = new MarkerOptions();
            option.position(latlng);
            Marker marker = aMap.addMarker(option);
            // DynamicLocationMarker fills the list with frames, which setIcons shows as an
            // animated marker.
            final ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            DynamicLocationMarker.dynamicLocationMarker(giflist);
            marker.setIcons(giflist);
            // Searches hospitals around the fix. The zoom below applies at once; showMarkers
            // refits the camera when the response arrives.
            searchByBound(userLatitude, userLongitude);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));

        } else {
            Log.e("AmapErr", "Location ERR:" + amapLocation.getErrorCode());

            // The error text from the location result replaces MESSAGE in the dialog.
            erroMessage = amapLocation.getErrorInfo();
            new AlertDialog.Builder(getContext())
                    .setTitle("")
                    .setMessage("定位失败原因:MESSAGE \n\n请确保当前网络可用，飞行模式没有开启"
                            .replace("MESSAGE", erroMessage))
                    .setPositiveButton("确定", null)
                    .show();
            // Dismisses the progress dialog opened by onCreateView or the locate button, since no
            // search follows.
            activityUtil.dismissProgressDialog();
        }

        // Each fix is a single shot: location stops after every callback and the locate button
        // restarts it.
        mLocationClient.stopLocation();
    }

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
     * Posts the point and searchRadius to the around endpoint. Latitude and longitude go as
     * strings and the radius as a number, for example
     * {"coordinate":{"latitude":"1.5","longitude":"2.5"},"radius":10000}.
     */
    public void searchByBound(final double latitude, final double longitude) {
        JSONObject params = new JSONObject();
        JSONObject coordinate = new JSONObject();
        try {
            coordinate.put("latitude", String.valueOf(latitude));
            coordinate.put("longitude", String.valueOf(longitude));
            params.put("coordinate", coordinate);
            params.put("radius", searchRadius);
        } catch (JSONException e) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }

        String url = "https://api.service.example/hospital/around";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // The anonymous TypeReference keeps the generic argument, so Jackson builds a
                    // GetHospitalAroundResponse for the data field.
                    DefaultResponse<GetHospitalAroundResponse> defaultResponse = objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<GetHospitalAroundResponse>>() {
                    });
                    GetHospitalAroundResponse getHospitalAroundResponse = defaultResponse.getData();
                    hospitalLocations = getHospitalAroundResponse.getHospitalLocationResource();
                    // Current-building mode shows only the first hospital returned and clears the
                    // flag; an empty list returns early, and finally still dismisses the progress
                    // dialog.
                    if (searchCurrentBuilding) {
                        searchCurrentBuilding = false;
                        List<HospitalLocation> searchCurrentHospitalLocations = new ArrayList<>();
                        if (hospitalLocations.size() == 0) {
                            return;
                        }
                        searchCurrentHospitalLocations.add(hospitalLocations.get(0));
                        setHospitalLocationToMap(searchCurrentHospitalLocations);
                    } else {
                        // Full results show every hospital and reset the radius to the default for
                        // the next search.
                        setHospitalLocationToMap(hospitalLocations);
                        searchRadius = Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS;
                    }

                    // Reporting runs after the map is filled and only once for each flagged
                    // search.
                    if (saveHotSearchRecord != false) {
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
                    activityUtil.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HospitalFragment", error.toString());
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });
        String tag_get_hospital_around = "get_hospital_around";
        // Queued on the shared application request queue under a tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_hospital_around);
    }

    /**
     * Requests the top hot searches for a fixed city and lays them out as rows of equal-width
     * cells in hospitalHotSearchView.
     */
    private void getHotSearch() {
        JSONObject params = new JSONObject();
        try {
            params.put("city", "大连");
            params.put("topNum", Constants.HOT_SEARCH_NUMBER);
            params.put("type", "HOSPITAL");

        } catch (JSONException e) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }
        String url = "https://api.service.example/hospital/getPopularSearch";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    DefaultResponse<GetPopularSearchResponse> defaultResponse = objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<GetPopularSearchResponse>>() {
                    });

                    // Code 0 is taken as success; any other code adds no rows.
                    if (defaultResponse.getCode() == 0) {
                        getPopularSearchResponse = defaultResponse.getData();
                        List<Poilocation> poiLocations = getPopularSearchResponse.getPoiLocations();
                        LinearLayout rowLayout = new LinearLayout(getContext());
                        for (int index = 0; index < poiLocations.size(); index++) {
                            // A new row starts at every multiple of the items per row. The first row
                            // reuses the layout created above. With an empty list nothing is added.
                            if (index % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH == 0) {
                                if (index != 0) {
                                    rowLayout = new LinearLayout(getContext());
                                }
                                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                rowLayoutParams.bottomMargin = 7;
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                hospitalHotSearchView.addView(rowLayout, rowLayoutParams);
                            }
                            addHotSearchItem(poiLocations.get(index), rowLayout);
                        }
                        // Pads the last row with empty cells of the same weight so its items keep
                        // the width of full rows. Example: with 3 per row and 7 items, rows start
                        // at 0, 3 and 6, and 3 - 7 % 3 = 2 fillers follow the seventh item.
                        if (poiLocations.size() % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH != 0) {
                            for (int i = 0; i < Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH - poiLocations.size() % Constants.NUMBER_OF_ITEMS_PER_ROW_FOR_HOT_SEARCH; i++) {
                                LinearLayout hotSearchItemView = new LinearLayout(getContext());
                                LinearLayout.LayoutParams hotSearchItemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                hotSearchItemViewParams.width = 0;
                                hotSearchItemViewParams.weight = 1;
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
                    // Dismisses whatever progress dialog is open, including the one shown by
                    // onCreateView.
                    activityUtil.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });
        String tag_get_popular_search = "get_popular_search";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_popular_search);
    }

    /**
     * Builds one cell: a grey box with a single-line label cut with an ellipsis; width 0 with
     * weight 1 gives every cell in the row the same share.
     */
    private void addHotSearchItem(final Poilocation poilocation, LinearLayout rowLayout) {
        LinearLayout hotSearchItemView = new LinearLayout(getContext());
        LinearLayout.LayoutParams hotSearchItemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hotSearchItemView.setBackgroundColor(0xeeeeeeee);
        hotSearchItemViewParams.width = 0;
        hotSearchItemViewParams.weight = 1;
        hotSearchItemViewParams.leftMargin = 10;
        hotSearchItemViewParams.rightMargin = 10;
        TextView hotSearchItemTextView = new TextView(getContext());
        LinearLayout.LayoutParams hotSearchItemTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // Clears the map, marks the next response for reporting and leaves the user out of
                // the bounds, because the search centres on the chosen place.
                clearMarker();
                hospitalSearchViewOnclick.setText(poilocation.getLocationName());
                saveHotSearchRecord = true;
                ifShowUserMarker = false;
                actionBarHospitalSearchView.setVisibility(View.GONE);
                hospitalSearchViewOnclickView.setVisibility(View.VISIBLE);
                // Checking the hidden button first makes the later check of currentBuildingBtn a
                // real change, so the RadioGroup listener fires and searches even when that button
                // was already checked.
                hotSearchHiddenBtn.setChecked(true);
                showHotSearchImageView(poilocation);
            }
        });

        rowLayout.addView(hotSearchItemView, hotSearchItemViewParams);
    }

    /**
     * Both visible buttons search around searchLocationLatitude and searchLocationLongitude from
     * showHotSearchImageView; the hidden button falls to the default case and does nothing.
     */
    private void initSearchRadioGroup() {
        currentBuildingBtn = mainView.findViewById(R.id.hospital_hot_search_current_building_btn);
        rangSearchBtn = mainView.findViewById(R.id.hospital_hot_search_rang_search_btn);
        hotSearchHiddenBtn = mainView.findViewById(R.id.hospital_hot_search_hidden_btn);
        hotSearchImageViewRadioGroup = mainView.findViewById(R.id.hospital_hot_search_imageview_view);

        hotSearchImageViewRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Current building keeps only the first hospital of the response.
                    case R.id.hospital_hot_search_current_building_btn:
                        activityUtil.showProgressDialog("正在搜索当前医院");
                        clearMarker();
                        searchCurrentBuilding = true;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        break;
                    case R.id.hospital_hot_search_rang_search_btn:
                        activityUtil.showProgressDialog("正在搜索当前位置10公里内医院");
                        clearMarker();
                        // Range search resets the radius before searching.
                        searchRadius = Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showHotSearchImageView(Poilocation searchPoilocation) {
        hotSearchImageViewRadioGroup.setVisibility(View.VISIBLE);
        // Coordinates arrive as strings; Double.valueOf throws NumberFormatException for text that
        // is not a number.
        searchLocationLatitude = Double.valueOf(searchPoilocation.getCoordinate().getLatitude());
        searchLocationLongitude = Double.valueOf(searchPoilocation.getCoordinate().getLongitude());
        // Checking this button starts the current-building search through the RadioGroup listener.
        currentBuildingBtn.setChecked(true);

    }

    /**
     * Sends the AMap POI ids of every hospital in the last response, not only the ones drawn, to
     * the count endpoint.
     */
    private void countFuzzySearch() {
        JSONObject params = new JSONObject();
        JSONArray poiIds = new JSONArray();

        try {
            for (HospitalLocation hospitalLocation : hospitalLocations) {
                poiIds.put(hospitalLocation.getAMapPoiId());
            }
            params.put("city", "大连");
            params.put("poiIds", poiIds);
            params.put("type", "HOSPITAL");

        } catch (JSONException e) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }
        String url = "https://api.service.example/aed/countFuzzySearch";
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
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });
        String tag_count_fuzzy_search = "count_fuzzy_search";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_count_fuzzy_search);
    }

    private void setHospitalLocationToMap(List<HospitalLocation> hospitalLocations) {
        // Null or empty hides the cards and shows a dialog naming the default radius in
        // kilometres.
        if (hospitalLocations == null || hospitalLocations.size() == 0) {
            slideBar.setVisibility(View.GONE);
            new AlertDialog.Builder(getContext())
                    .setMessage("当前NUMBER公里内没有医院".replace("NUMBER", String.valueOf(Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS / 1000)))
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        slideBar.setVisibility(View.VISIBLE);
        // A fresh page list and adapter each time; clearMarker has already emptied the marker
        // lists before the search.
        slideBarItems = new ArrayList<View>();
        // Markers and pages are added in one loop, so marker i and page i match.
        for (int i = 0; i < hospitalLocations.size(); i++) {
            HospitalLocation hospitalLocation = hospitalLocations.get(i);
            addMarker(hospitalLocation);
            addSlideBarItem(hospitalLocation, i);
        }
        slideBarAdapter = new SlideBarAdapter(slideBarItems);
        slideBar.setAdapter(slideBarAdapter);
        // Marker 0 turns red to match the first page.
        markerList.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_red));
        showMarkers(latLngList);

    }

    private void addMarker(HospitalLocation hospitalLocation) {
        // Coordinate strings are parsed with Double.valueOf; the LatLng goes to latLngList at the
        // same index as the marker in markerList.
        LatLng latlng = new LatLng(Double.valueOf(hospitalLocation.getCoordinate().getLatitude()), Double.valueOf(hospitalLocation.getCoordinate().getLongitude()));
        latLngList.add(latlng);
        MarkerOptions option = new MarkerOptions();
        option.position(latlng);
        Marker marker = aMap.addMarker(option);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_blue));
        markerList.add(marker);
    }

    private void addSlideBarItem(final HospitalLocation hospitalLocation, int index) {
        // Inflated without a parent; the adapter attaches it as a page.
        slideBarItem = mInflater.inflate(R.layout.hospital_slide_bar, null);
        TextView locationNameView = (TextView) slideBarItem.findViewById(R.id.hospital_name);
        TextView hospitalDistanceView = (TextView) slideBarItem.findViewById(R.id.hospital_distance);
        ImageView phoneBtn = (ImageView) slideBarItem.findViewById(R.id.btn_phone);
        ImageView infoBtn = (ImageView) slideBarItem.findViewById(R.id.btn_info);
        ImageView hospitalNavigationBtn = (ImageView) slideBarItem.findViewById(R.id.btn_hospital_navigation);
        // Numbers the cards from 1, so index 0 gives "1." followed by the name.
        locationNameView.setText((index + 1) + "." + hospitalLocation.getName());
        // Integer minutes: distance in metres over WALKING_SPEED, truncated; Integer.valueOf
        // throws for a non-numeric distance. Zero shows as 1, so 50 m with a speed of 80 would
        // show 1 minute.
        int walkTime = Integer.valueOf(hospitalLocation.getDistance()) / Constants.WALKING_SPEED;
        hospitalWalkTime = walkTime;
        hospitalDistanceView.setText("DISTANCE米    约TIME分钟".replace("DISTANCE", hospitalLocation.getDistance()).replace("TIME", String.valueOf(hospitalWalkTime == 0 ? 1 : hospitalWalkTime)));
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.callPhone(hospitalLocation.getTelephone());
            }
        });
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationImageButton.setVisibility(View.GONE);
                onInfoBtnTrigger(hospitalLocation);
            }
        });
        hospitalNavigationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link needs the user position, which exists only after showMarkers has framed
                // the user.
                if (userLatLng == null) {
                    activityUtil.showToast("定位失败,请点击定位按钮重新定位");
                    return;
                }
                // Placeholders are swapped for the user and hospital coordinates; the hospital
                // values are inserted as their original strings.
                String hospitalNavigationUrl = "http://m.amap.com/?from=LatFrom,LonFrom&to=LatTo,LonTo&type=0&opt=0".replace("LatFrom", String.valueOf(userLatLng.latitude)).replace("LonFrom", String.valueOf(userLatLng.longitude)).replace("LatTo", hospitalLocation.getCoordinate().getLatitude()).replace("LonTo", hospitalLocation.getCoordinate().getLongitude());
                initHospitalNavigationView(hospitalNavigationUrl);
            }
        });
        slideBarItems.add(slideBarItem);
    }

    /**
     * Fits the camera to every hospital, plus the user when ifShowUserMarker is set, with 50 px of
     * padding; an empty list leaves the camera where it is.
     */
    private void showMarkers(List<LatLng> latLngList) {
        if (latLngList.size() != 0) {
            Log.e("latLngList.size()", String.valueOf(latLngList.size()));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int l = 0; l < latLngList.size(); l++) {
                builder = builder.include(latLngList.get(l));
            }
            if (ifShowUserMarker) {
                // userLatLng is assigned only here, and only when the user position is included in
                // the bounds. The navigation URL and onPageSelected read it.
                userLatLng = new LatLng(userLatitude, userLongitude);
                builder = builder.include(userLatLng);
            }
            LatLngBounds bounds = builder.build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only hospital markers react; the user marker and search pin are not in markerList.
        // setCurrentItem fires onPageSelected when the page changes, which repeats the recolouring
        // and pans the camera.
        if (markerList.contains(marker)) {
            for (int m = 0; m < markerList.size(); m++) {
                markerList.get(m).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_blue));
            }
            slideBar.setCurrentItem(markerList.lastIndexOf(marker));
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hospital_red));
        }
        // Returning true consumes the click, so AMap skips its own marker handling.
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
     * Fills the info panel for one hospital and shows it under a titled bar; the caller has
     * already hidden the locate button.
     */
    private void onInfoBtnTrigger(final HospitalLocation hospitalLocation) {
        initHospitalLocationInfoActionBar(hospitalLocation.getName());
        currentLocation = hospitalLocation;
        hospitalInfoView = mainView.findViewById(R.id.hospital_info_view);
        hospitalInfoView.setVisibility(View.VISIBLE);
        TextView hospitalInfoLocation = (TextView) hospitalInfoView.findViewById(R.id.hospital_info_location);
        hospitalInfoLocation.setText(hospitalLocation.getAddress());
        TextView hospitalInfoWalkTime = (TextView) hospitalInfoView.findViewById(R.id.hospital_info_walktime);
        // The walking time of the hospital shown, not of the last card added.
        hospitalWalkTime = Integer.valueOf(currentLocation.getDistance()) / Constants.WALKING_SPEED;
        hospitalInfoWalkTime.setText("DISTANCE米    约TIME分钟".replace("DISTANCE", currentLocation.getDistance()).replace("TIME", String.valueOf(hospitalWalkTime == 0 ? 1 : hospitalWalkTime)));
        ImageView hospitalInfoPhonebtn = (ImageView) hospitalInfoView.findViewById(R.id.hospital_info_phonebtn);
        TextView hospitalInfoPhoneText = (TextView) hospitalInfoView.findViewById(R.id.hospital_info_phonetext);
        // An empty phone number shows a placeholder text and hides the call button.
        if (!currentLocation.getTelephone().equals("")) {
            hospitalInfoPhoneText.setText(currentLocation.getTelephone());
            hospitalInfoPhonebtn.setVisibility(View.VISIBLE);
        } else {
            hospitalInfoPhoneText.setText("数据完善中");
            hospitalInfoPhonebtn.setVisibility(View.GONE);
        }
        // Reads currentLocation at click time, so it calls the hospital last shown in the panel.
        hospitalInfoPhonebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.callPhone(currentLocation.getTelephone());
            }
        });
    }

    /**
     * Searches around the user again: clears the field and the map, hides the radio buttons and
     * frames the user together with the results.
     */
    private void initLocationImageButton() {
        locationImageButton = mainView.findViewById(R.id.locationImageButton);
        locationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalSearchViewOnclick.setText("");
                ifShowUserMarker = true;
                activityUtil.showProgressDialog("正在搜索附近NUMBER公里以内的医院..."
                        .replace("NUMBER", String.valueOf(Constants.GET_HOSPITAL_LOCATION_AROUND_RADIUS / 1000)));
                clearMarker();
                hotSearchImageViewRadioGroup.setVisibility(View.GONE);
                // Without a client, for example after deactivate in onPause, the click only clears
                // the map and leaves the progress dialog open.
                if (null != mLocationClient) {
                    mLocationClient.startLocation();
                }
            }
        });
    }

    /**
     * Loads the navigation page in the in-app web view and swaps the search field for a navigation
     * title bar.
     */
    private void initHospitalNavigationView(String Url) {
        hospitalNavigationView = (WebView) mainView.findViewById(R.id.hospital_navigation);
        initHospitalNavigationBar();
        hospitalNavigationView.getSettings().setJavaScriptEnabled(true);
        hospitalNavigationView.loadUrl(Url);
        // Loading the link in the same view and returning true keeps followed links inside this
        // web view.
        hospitalNavigationView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        hospitalNavigationView.setVisibility(View.VISIBLE);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The list is shown on any change and hidden again when the trimmed text is empty; tips
        // are still requested for empty text.
        hospitalSearchResultListView.setVisibility(View.VISIBLE);
        String newText = s.toString().trim();
        if (newText.length() == 0) {
            hospitalSearchResultListView.setVisibility(View.GONE);
        }
        Inputtips inputTips = new Inputtips(this.getActivity(), new Inputtips.InputtipsListener() {

            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // rCode 0 is success; only tips with a non-empty POI id and a point are listed, so
                // entries without a location are left out.
                if (rCode == 0) {
                    List<String> listString = new ArrayList<String>();
                    for (int i = 0; i < tipList.size(); i++) {
                        if (tipList.get(i).getPoiID() != null && tipList.get(i).getPoint() != null && !tipList.get(i).getPoiID().equals("")) {
                            listString.add(tipList.get(i).getName());
                        }
                    }
                    // A new adapter for each callback replaces the list's contents.
                    ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(HospitalFragment.this.getActivity().getApplicationContext(), R.layout.search_result_list_item, listString);
                    hospitalSearchResultList.setAdapter(aAdapter);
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

    private PoiSearch.OnPoiSearchListener getOnPoiSearchListener() {
        PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // Only the first POI of a successful, non-empty result is used.
                if (resultCode == Constants.RESULT_CODE_SUCCESE) {
                    if (poiResult != null && poiResult.getQuery() != null
                            && poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                        PoiItem poiItem = poiResult.getPois().get(0);
                        // These locals shadow the fields of the same name, so the radio buttons
                        // keep the coordinates of the last hot search.
                        double searchLocationLatitude = poiItem.getLatLonPoint().getLatitude();
                        double searchLocationLongitude = poiItem.getLatLonPoint().getLongitude();
                        clearMarker();
                        LatLng latlng = new LatLng(searchLocationLatitude, searchLocationLongitude);
                        MarkerOptions option = new MarkerOptions();
                        option.position(latlng);
                        Marker marker = aMap.addMarker(option);
                        // A red pin marks the searched place; the hospital markers from the
                        // response are added beside it without another clear.
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_needle_red));
                        saveHotSearchRecord = true;
                        // The search centres on the place, so the user is left out of the bounds
                        // and the next response is reported through countFuzzySearch.
                        ifShowUserMarker = false;
                        searchByBound(searchLocationLatitude, searchLocationLongitude);
                        activityUtil.closeKeyboard(HospitalFragment.this.getActivity());
                        actionBarHospitalSearchView.setVisibility(View.GONE);
                        hospitalSearchViewOnclickView.setVisibility(View.VISIBLE);
                        // Clearing the input runs onTextChanged, which hides the suggestion list.
                        hospitalSearchAtInput.setText("");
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
     * Removes every overlay from the map, including the user and pin markers, and empties both
     * parallel lists so new indices start at 0 again.
     */
    private void clearMarker() {
        aMap.clear();
        markerList.clear();
        markerList = new ArrayList<Marker>();
        latLngList.clear();
    }

}
