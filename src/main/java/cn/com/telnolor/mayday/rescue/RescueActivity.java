package cn.com.telnolor.mayday.rescue;

import Model.Aed;
import Model.AedLocation;
import Model.AedOpenHours;
import Model.Coordinate;
import Model.DefaultResponse;
import Model.GetMaydayResponse;
import Model.RescueStatusBar;
import Model.Volunteer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.adapter.AedListAdapter;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;
import cn.com.telnolor.mayday.util.Constants;
import cn.com.telnolor.mayday.util.DynamicAedMarker;
import cn.com.telnolor.mayday.util.DynamicLocationMarker;
import cn.com.telnolor.mayday.util.PermissionUtils;
import cn.com.telnolor.mayday.util.PhoneBinding;
import cn.com.telnolor.mayday.util.SharedHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RescueActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener {
    /**
     * Message codes that checkMaydayStatus posts to handler, one for each branch of the server
     * status.
     */
    private final static int MAYDAY_WAITING_TO_COMPLETE=10001;
    private final static int MAYDAY_PROCESSING =10002;
    private final static int MAYDAY_COMPLETED =10003;
    private ImageView cprEndView;

    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private FragmentManager fragmentManager;

    FrameLayout volunteerInfoView;
    private RadioGroup rescue_tab_bar;
    private RadioButton tab_cpr, tab_mayday_status, tab_rescue_center,tab_hideBtn;
    public CprFragment cprFragment;
    private RecyclerView recyclerView;

    private MapView mapView;
    private AMap aMap;
    private Marker userMarker;
    private Double myLongitude, myLatitude;
    /**
     * Request id from the launching intent; every server call and the status poll use it.
     */
    private String maydayId;
    private ListView list_aed;
    /**
     * The AED strip item whose panel is open; the header phone button, the device clicks and
     * setAedInfoView read it after showAedLocationInfo has returned.
     */
    private RescueStatusBar rescueStatusBarForAedHours;
    /**
     * lastTimeMarker is the marker currently animated as selected, and addVolunteerMarkers matches
     * its title to keep the animation across marker rebuilds; thisTimeMarker is the marker of the
     * click being handled.
     */
    private Marker lastTimeMarker,thisTimeMarker;
    private ImageButton hideRescueAedListImageBtn;
    /**
     * Position tapped in list_aed with the header counted, so the device index in the site's
     * resources is aedPosition - 1.
     */
    private int aedPosition;
    /**
     * Latest parsed poll reply, written by the Volley callback and read by the handler's refresh
     * on the main thread; null until the first successful parse.
     */
    GetMaydayResponse getMaydayResponse;
    private LatLng showLatLng;


    /**
     * Type tags stored on each strip item; showItemInfo and the volunteer-id scans branch on them.
     */
    private final String RESCUE_BAR_ITEM_TYPE_AED = "aed";
    private final String RESCUE_BAR_ITEM_TYPE_VOLUNTEER = "volunteer";
    private List<Aed> mData = null;
    /**
     * @Fields rescueAedListAdapter :救援地点详情适配器
     */
    private AedListAdapter rescueAedListAdapter = null;
    private Aed aedDetail;
    private View rescueAedInfoView = null;
    GetMaydayStatusLoop getMaydayStatusLoop;
    /**
     * Status text from the latest poll reply; checkMaydayStatus switches on it.
     */
    String maydayStatus = "";
    /**
     * Holds whichever completion dialog was built last, so its buttons can dismiss it and a second
     * prompt is not stacked on one that is showing.
     */
    AlertDialog alert;
    LinearLayout aedLocationInfoView;
    /**
     * Set to false once the user has chosen to end, which suppresses the server-driven prompt
     * while the completion request is pending; an error reply sets it back to true.
     */
    private boolean isFinishBtnUnpressed = true;
    ActivityUtil activityUtil;
    FragmentTransaction fragmentTransaction;
    /**
     * Loop flag of the poller, written on the main thread and read on the poller thread, hence
     * volatile.
     */
    volatile Boolean ifLoop = true;
    /**
     * AED markers are created once, on the first refresh that has a reply; later refreshes rebuild
     * only the volunteer markers.
     */
    private boolean ifFirstTimeRun = true;
    private List<AedLocation> aedLocations;
    private List<Volunteer> volunteers;
    /**
     * Every position ever passed to getMarkerOptions, the patient's included; the list only grows,
     * and showAMapMarkers fits the camera to it once.
     */
    private List<LatLng> latLngList = new ArrayList<LatLng>();
    private List<Marker> currentVolunteerMarkers = new ArrayList<Marker>();
    private List<Marker> currentAedMarkers = new ArrayList<Marker>();
    private TextView rescueNote;
    private List<RescueStatusBar> rescueStatusBarsUnDone;
    private List<RescueStatusBar> rescueStatusBarsDone;
    private boolean isFirstTimeUpdateRescueStatusBar = true;
    private RescueStatusBarAdapter adapter = null;
    private List<Map<String, Object>> aedOpenHoursList;
    private List<RescueStatusBar> currentRescueStatusBars;
    /**
     * Volunteer ids already in the strip's adapter, rebuilt on each refresh; its size gives the
     * insert position for a new volunteer.
     */
    ArrayList<Integer> currentRescueStatusBarsVolunteerList = new ArrayList<Integer>();
    private boolean isFirstTimeMoveAMapCamera=true;
    private RouteSearch routeSearch;
    private Polyline polyline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue);
        PermissionUtils.verifyLocationPermissions(this);
        activityUtil = new ActivityUtil(this, this);
        Intent intent = getIntent();
        maydayId = intent.getStringExtra("maydayId");
        // Patient coordinates, with the Constants defaults when the extras are absent; every
        // walking route starts from this point.
        myLatitude = intent.getDoubleExtra("latitude", Constants.DEFAULT_LATITUDE);
        myLongitude = intent.getDoubleExtra("longitude", Constants.DEFAULT_LONGITUDE);
        mapView = (MapView) findViewById(R.id.map_rescue);
        // The map view must receive its own onCreate with the saved state before init reads the
        // map from it.
        mapView.onCreate(savedInstanceState);
        init();
        // The poller starts only after init, because its handler messages touch the views and the
        // map that init sets up.
        getMaydayStatusLoop = new GetMaydayStatusLoop();
        getMaydayStatusLoop.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs each activity lifecycle call forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The poller would else go on asking and posting to this closed screen.
        ifLoop = false;
        getMaydayStatusLoop.interrupt();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean goBack = false;
        // Back is consumed with a toast so that key cannot leave the rescue; other keys return
        // false without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showErrorDialog("救援中,不可直接退出\n请等待志愿者或急救中心结束救援!");
            goBack = true;
        }

        return goBack;

    }

    private void init() {
        // Order matters: initRescueTabBar registers the change listener, then initFragment checks
        // the CPR tab, which runs onCheckedChanged; that handler uses the action bar views, the
        // recycler view and fragmentManager, so they are set up first. initMarkerOnclickListener
        // needs aMap from initAMap.
        initActionBar();
        initAMap();
        initRescueTabBar();
        initRecyclerView();
        initFragment();
        initMarkerOnclickListener();
        bindView();
    }

    private void bindView() {
        // The end button opens the user-initiated completion dialog.
        cprEndView = (ImageView)findViewById(R.id.rescue_end_iv);
        cprEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompleteMayday();
            }
        });
    }

    private void showCompleteMayday(){
        final View view_dialog = getLayoutInflater().inflate(R.layout.view_dialog,null,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alert = builder.setView(view_dialog).create();
        final TextView content = (TextView)view_dialog.findViewById(R.id.dialog_content);
        final TextView leftBtn = (TextView)view_dialog.findViewById(R.id.dialog_btn_left);
        final TextView rightBtn = (TextView)view_dialog.findViewById(R.id.dialog_btn_right);

        content.setText("确定结束救援?");
        leftBtn.setText("取消");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        rightBtn.setText("确定");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Unlike the server-driven prompt, this path finishes at once without waiting for
                // the reply; clearing the flag keeps the poller's prompt away while the request is
                // in flight, and a success reply still runs jumpBackToMayday.
                isFinishBtnUnpressed = false;
                sendMaydayCompleted();
                activityUtil.showProgressDialog("正在结束");
                finish();
            }
        });
        alert.show();
    }
    /**
     * 设置地图标记点击事件
     */
    private void initMarkerOnclickListener() {
        aMap.setOnMarkerClickListener(this);
    }


    private void initActionBar() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) findViewById(R.id.action_bar_back);
        actionBarTitle.setText("救援状态");
        actionBarBack.setVisibility(View.GONE);
    }

    /**
     * Used by every panel to set the title and show or hide the back arrow.
     */
    private void setActionBar(String title, int btnBackVisibility) {
        actionBarTitle.setText(title);
        actionBarBack.setVisibility(btnBackVisibility);
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears the highlight from every attached item before marking the tapped one.
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                    recyclerView.getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));
                view.setBackgroundColor(Color.parseColor("#969595"));
                // showItemInfo indexes rescueStatusBarsUnDone with this adapter position; after
                // the first refresh that field points at the adapter's own list, so the two agree.
                showItemInfo(position);
            }
        }));
    }

    /**
     * Also stores both panel views in fields; showItemInfo calls it before it uses
     * aedLocationInfoView and volunteerInfoView.
     */
    private void hiddenInfoView() {
        aedLocationInfoView = (LinearLayout) findViewById(R.id.aed_location_info);
        volunteerInfoView = (FrameLayout) findViewById(R.id.volunteer_info);
        aedLocationInfoView.setVisibility(View.GONE);
        volunteerInfoView.setVisibility(View.GONE);
    }

    private void showItemInfo(int position) {
        // Checking the hidden tab takes the selection off the visible tabs and runs
        // onCheckedChanged through its default branch, so a later tap on any visible tab counts as
        // a change.
        tab_hideBtn.setChecked(true);
        initRescueTabBar();
        hiddenInfoView();
        // Hides the CPR fragment through the transaction field last set by onCheckedChanged.
        hiddenAllFragment(fragmentTransaction);
        // Volunteer items come first in this list and AED items after them, so the same position
        // can come from a strip tap or from a marker index.
        RescueStatusBar rescueStatusBar = rescueStatusBarsUnDone.get(position);
        if (RESCUE_BAR_ITEM_TYPE_AED.equals(rescueStatusBar.getType())) {
            setActionBar("AED设备", View.GONE);
            if (list_aed != null) {
                list_aed.setVisibility(View.VISIBLE);
            }
            hideRescueAedListImageBtn = (ImageButton) aedLocationInfoView.findViewById(R.id.hide_aedlist_imageButton);
            hideRescueAedListImageBtn.setImageResource(R.mipmap.hide_aed_list);
            aedLocationInfoView.setVisibility(View.VISIBLE);
            showAedLocationInfo(rescueStatusBar);

        } else if (RESCUE_BAR_ITEM_TYPE_VOLUNTEER.equals(rescueStatusBar.getType())) {
            setActionBar("志愿者", View.GONE);
            volunteerInfoView.setVisibility(View.VISIBLE);
            showVolunteerInfo(rescueStatusBar);
        }
    }

    private void hideRescueAedInfoView() {
        if (rescueAedInfoView != null) {
            rescueAedInfoView.setVisibility(View.GONE);
        }
    }

    private void showAedLocationInfo(RescueStatusBar rescueStatusBar) {
        Coordinate aedCoordinate = rescueStatusBar.getAedLocation().getCoordinate();
        // Coordinates arrive as strings and are parsed into a LatLng; the walking route is
        // requested before the marker highlight changes.
        final LatLng latLng = new LatLng(Double.valueOf(aedCoordinate.getLatitude()), Double.valueOf(aedCoordinate.getLongitude()));
        addNavigationRoute(latLng);
        // Every marker goes back to its static icon before the selected one gets the animated
        // frames.
        setAllAedMarkerUnSelected();
        setAllVolunteerMarkerUnSelected();
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        DynamicAedMarker.dynamicAedMarker(gifList);
        // The item's 1-based index picks its marker from currentAedMarkers, which holds the AED
        // markers in site order.
        lastTimeMarker = currentAedMarkers.get(rescueStatusBar.getIndex()-1);
        lastTimeMarker.setIcons(gifList);

        list_aed = (ListView) findViewById(R.id.aed_location_info_list);
        // The wrapped adapter gives the header views first, scrolled or not.
        for (int i = 0; i < list_aed.getHeaderViewsCount(); i++) {
            list_aed.removeHeaderView(list_aed.getAdapter().getView(i, null, list_aed));
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh header describing the site is built on every call, which is why earlier headers
        // are removed above.
        LinearLayout headView = (LinearLayout) inflater.inflate(R.layout.rescue_aed_list_head, null, false);

        TextView indexView = (TextView) headView.findViewById(R.id.aed_location_index_view);
        TextView locationNameView = (TextView) headView.findViewById(R.id.aed_location_name);
        TextView locationPhoneView = (TextView) headView.findViewById(R.id.aed_location_phone);
        TextView locationAddressView = (TextView) headView.findViewById(R.id.aed_location_address);
        TextView locationDistanceView = (TextView) headView.findViewById(R.id.aed_location_distance);
        final ImageView rescueAedListHeadPhoneBtn = (ImageView) headView.findViewById(R.id.resuce_aed_list_head_phonebtn);
        indexView.setText(String.valueOf(rescueStatusBar.getIndex()));
        AedLocation aedLocation = rescueStatusBar.getAedLocation();
        locationNameView.setText(aedLocation.getLocationName() == null ? "" : aedLocation.getLocationName());
        locationPhoneView.setText(aedLocation.getTel() == null ? "" : aedLocation.getTel());
        locationAddressView.setText(aedLocation.getAddress() == null ? "" : aedLocation.getAddress());
        // Distance and walking time were already formatted with their units when the strip item
        // was built.
        locationDistanceView.setText(rescueStatusBar.getDistance() + "  " + rescueStatusBar.getWalkingTime());

        // The adapter takes a LinkedList, so the site's devices are copied into one; list
        // positions then run header first and devices from 1.
        mData = new LinkedList<Aed>();
        mData.addAll(aedLocation.getAedResources());
        list_aed.addHeaderView(headView);
        rescueAedListAdapter = new AedListAdapter((LinkedList<Aed>) mData,
                getApplication());
        list_aed.setAdapter(rescueAedListAdapter);
        rescueStatusBarForAedHours = rescueStatusBar;
        // Wires the collapse button only; the list stays visible until that button is tapped.
        hideAedLocationInfoList();
        list_aed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                showRescueInfoView(position);
            }

        });

        rescueAedListHeadPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the site held in the field at tap time.
                activityUtil.callPhone(rescueStatusBarForAedHours.getAedLocation().getTel());
            }
        });

    }

    private void hideAedLocationInfoList() {
        hideRescueAedListImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the device list and swaps the button between its hide and open images.
                if (list_aed.getVisibility() == View.GONE) {
                    list_aed.setVisibility(View.VISIBLE);
                    hideRescueAedListImageBtn.setImageResource(R.mipmap.hide_aed_list);
                } else {
                    list_aed.setVisibility(View.GONE);
                    hideRescueAedListImageBtn.setVisibility(View.VISIBLE);
                    hideRescueAedListImageBtn.setImageResource(R.mipmap.open_aed_list);
                }

            }
        });
    }

    private void showRescueInfoView(int position) {
        aedPosition = position;
        rescueAedInfoView = findViewById(R.id.rescue_aed_info);

        // position 0 is the list header
        if (position != 0) {
            // The header takes list position 0, so position 2 means the second device, index 1 in
            // getAedResources.
            String aedId = rescueStatusBarForAedHours.getAedLocation().getAedResources().get(aedPosition - 1)
                    .getId().toString();
            // Fetches the device details; setAedInfoView runs from the reply and reads aedPosition
            // as set above.
            getAedByAedId(aedId);
            aedLocationInfoView.setVisibility(View.GONE);
            setActionBar(rescueStatusBarForAedHours.getAedLocation().getLocationName(), View.VISIBLE);
            // The back arrow returns from the device panel to the site panel; its listener is
            // replaced on each device click.
            actionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aedLocationInfoView.setVisibility(View.VISIBLE);
                    hideRescueAedInfoView();
                    setActionBar("AED设备", View.GONE);
                }
            });
        }

    }

    /**
     * 获取aed详细信息
     */
    private void getAedByAedId(String id) {
        // A progress dialog stays up until the reply; both callbacks dismiss it, the success one
        // in finally so a parse failure still clears it.
        activityUtil.showProgressDialog("加载中...");
        String url = "https://mayday.example/aed/id";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url.replace("id", id), "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // The body is mapped straight to Aed; a mapping failure is only printed, and
                    // the device panel is then not shown.
                    aedDetail = objectMapper.readValue(
                            response.toString(), Aed.class);
                    setAedInfoView();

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

        String tag_get_aed_by_id = "get_aed_by_id";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_aed_by_id);
    }

    private void setAedInfoView() {
        // Rebuilds aedOpenHoursList from aedDetail before the adapter below binds it.
        integrationWeek();

        rescueAedInfoView.setVisibility(View.VISIBLE);

        ListView openHourList = (ListView) rescueAedInfoView.findViewById(R.id.resuce_aed_info_openhours_listViews);
        // Each row map supplies an image under img and the text under openHour; img is always null
        // here.
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), aedOpenHoursList,
                R.layout.resuce_aed_info_openhour,
                new String[]{"img", "openHour"},
                new int[]{R.id.resuce_aed_info_openhours_listView_img,
                        R.id.resuce_aed_info_openhours_listView_openhour});
        openHourList.setAdapter(adapter);

        TextView rescueAedInfoFloor = (TextView) rescueAedInfoView.findViewById(R.id.resuce_aed_info_floor);
        // Floor and directions come from the strip item's own device list at aedPosition - 1, not
        // from the fetched aedDetail.
        rescueAedInfoFloor.setText(rescueStatusBarForAedHours.getAedLocation().getAedResources().get(aedPosition - 1).getFloor() + "楼");

        TextView rescueAedInfoAedDetailedLocation = (TextView) rescueAedInfoView.findViewById(R.id.resuce_aed_info_aed_detailedloction);
        rescueAedInfoAedDetailedLocation.setText(rescueStatusBarForAedHours.getAedLocation().getAedResources().get(aedPosition - 1).getDirectionToFind());

        final ImageView aedInfoPhoneBtn = (ImageView) rescueAedInfoView.findViewById(R.id.resuce_aed_info_phonebtn);
        aedInfoPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityUtil.callPhone(rescueStatusBarForAedHours.getAedLocation().getTel());
            }
        });
    }

    private boolean checkOpenHoursEqual(AedOpenHours monOpenHours, AedOpenHours weekDayOpenHours) {
        // Two days match only when both entries exist and their open and close strings are equal;
        // a missing day never matches, not even another missing day.
        if (monOpenHours == null || weekDayOpenHours == null) {
            return false;
        } else if ((monOpenHours.getOpenTime().equals(weekDayOpenHours.getOpenTime()))
                && (monOpenHours.getCloseTime().equals(weekDayOpenHours.getCloseTime()))) {
            return true;
        }
        return false;
    }


    /**
     * Builds one row from the entry at dayOfWeek under the given label and appends it to
     * aedOpenHoursList. The seven single-day labels and the weekend label get an eight-space gap,
     * while every other label, such as the range and workday ones, keeps the four-space default;
     * the first put is overwritten in every branch.
     */
    private void setOpenHoursToShow(String dayLabel, AedOpenHours[] aedEveryDay, int dayOfWeek) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", null);
        map.put("openHour", dayLabel + "    " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        if (dayLabel.equals("周一")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周二")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周三")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周四")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周五")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周六")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周日")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else if (dayLabel.equals("周末")) {
            map.put("openHour", dayLabel + "        " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        } else {
            map.put("openHour", dayLabel + "    " + aedEveryDay[dayOfWeek].getOpenTime() + " -- " + aedEveryDay[dayOfWeek].getCloseTime());
        }

        aedOpenHoursList.add(map);
    }

    /**
     * Adds the row only when that day has an entry.
     */
    private void setOneDayOpenHoursToShow(String dayLabel, AedOpenHours[] aedEveryDay, int dayOfWeek) {
        if (aedEveryDay[dayOfWeek] != null) {
            setOpenHoursToShow(dayLabel, aedEveryDay, dayOfWeek);
        }
    }

    /**
     * Lists each present day under its own label in Monday-to-Sunday slot order and skips missing
     * days.
     */
    private void setEveryDayOpenHoursToShow(AedOpenHours[] aedEveryDay) {
        for (int num = 0; num < aedEveryDay.length; num++) {
            if (aedEveryDay[num] != null) {

                setOpenHoursToShow(aedEveryDay[num].getDayOfWeek(), aedEveryDay, num);

            }
        }
    }

    /**
     * Places each entry in a seven-slot array by its day label, Monday at 0 through Sunday at 6.
     * Days with no entry stay null, an unknown label is dropped, and a repeated label keeps the
     * last entry.
     */
    private AedOpenHours[] weekSort() {
        AedOpenHours[] aedEveryDay = new AedOpenHours[7];
        for (AedOpenHours aedOpenHours : aedDetail.getOpenTime()) {

            if (aedOpenHours.getDayOfWeek().equals("周一")) {
                aedEveryDay[0] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周二")) {
                aedEveryDay[1] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周三")) {
                aedEveryDay[2] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周四")) {
                aedEveryDay[3] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周五")) {
                aedEveryDay[4] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周六")) {
                aedEveryDay[5] = aedOpenHours;
                continue;
            }

            if (aedOpenHours.getDayOfWeek().equals("周日")) {
                aedEveryDay[6] = aedOpenHours;
                continue;
            }

        }
        return aedEveryDay;
    }

    /**
     * Collapses the week into the fewest rows. If any of Tuesday to Friday differs from Monday,
     * every present day is listed. Otherwise Saturday is checked against Monday: if it differs, a
     * workday row from Monday is followed by one weekend row when Saturday equals Sunday, or else
     * by separate Saturday and Sunday rows. If Saturday matches too, Sunday decides between one
     * all-week row and a Monday-to-Saturday row plus Sunday.
     */
    private void integrationWeek() {

        AedOpenHours[] aedEveryDay = weekSort();

        aedOpenHoursList = new ArrayList<>();

        // Example: Monday to Friday 08:00-18:00 and both weekend days 10:00-16:00. Passes 0 to 3
        // find each weekday equal, pass 4 matches no branch, and pass 5 finds Saturday different
        // from Monday but equal to Sunday, so two rows result: the workday label with Monday's
        // hours and the weekend label with Saturday's.
        for (int i = 0; i < aedEveryDay.length; i++) {

            // A missing Monday never matches, so it always leads to listing each present day on
            // the first pass.
            if (i < 4 && !checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[i + 1])) {

                setEveryDayOpenHoursToShow(aedEveryDay);
                break;

            } else if (i == 5 && !checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[5])) {

                // Saturday differs from Monday, so the weekdays share one row built from Monday's
                // entry.
                if (checkOpenHoursEqual(aedEveryDay[5], aedEveryDay[6])) {
                    setOpenHoursToShow("工作日", aedEveryDay, 0);
                    setOpenHoursToShow("周末", aedEveryDay, 5);
                } else {
                    setOpenHoursToShow("工作日", aedEveryDay, 0);
                    setOneDayOpenHoursToShow("周六", aedEveryDay, 5);
                    setOneDayOpenHoursToShow("周日", aedEveryDay, 6);
                }

                break;

            } else if (i == 6 && checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[6])) {
                // All seven days equal Monday, so one row covers the week.
                setOpenHoursToShow("周一至周日", aedEveryDay, 0);
                break;
            } else if (i == 6 && !checkOpenHoursEqual(aedEveryDay[0], aedEveryDay[6])) {
                // Sunday differs or is missing; its own row is added only if an entry exists.
                setOpenHoursToShow("周一至周六", aedEveryDay, 0);
                setOneDayOpenHoursToShow("周日", aedEveryDay, 6);
                break;
            }

        }
    }

    private void showVolunteerInfo(final RescueStatusBar rescueStatusBar) {
        Coordinate volunteerCoordinate = rescueStatusBar.getVolunteer().getCoordinate();
        final LatLng latLng = new LatLng(Double.valueOf(volunteerCoordinate.getLatitude()), Double.valueOf(volunteerCoordinate.getLongitude()));
        addNavigationRoute(latLng);
        setAllAedMarkerUnSelected();
        setAllVolunteerMarkerUnSelected();
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        DynamicLocationMarker.dynamicLocationMarker(gifList);
       // Same selection scheme as the AED panel, indexing currentVolunteerMarkers by the item's
       // 1-based index.
       lastTimeMarker = currentVolunteerMarkers.get(rescueStatusBar.getIndex()-1);
        lastTimeMarker.setIcons(gifList);
        ImageView volunteerHeadView = (ImageView) findViewById(R.id.volunteer_head_view);
        // The picture field holds the key stored by updateVolunteerStatusBar and is loaded as an
        // image URL.
        getVolunteerUrlPhoto(rescueStatusBar.getPictureUrl(), volunteerHeadView);

        TextView indexView = (TextView) findViewById(R.id.volunteer_index_view);
        TextView volunteerNameView = (TextView) findViewById(R.id.volunteer_name);
        final ImageView volunteerPhoneView = (ImageView) findViewById(R.id.volunteer_phone);
        TextView volunteerPhoneStr = (TextView) findViewById(R.id.volunteer_phone_str);
        TextView volunteerDistanceView = (TextView) findViewById(R.id.volunteer_distance);

        indexView.setText(String.valueOf(rescueStatusBar.getIndex()));
        volunteerNameView.setText(rescueStatusBar.getVolunteer().getVolunteerName());
        volunteerPhoneStr.setText(rescueStatusBar.getVolunteer().getVolunteerPhone());
        volunteerDistanceView.setText(rescueStatusBar.getDistance() + "  " + rescueStatusBar.getWalkingTime());
        volunteerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read back from the displayed text at tap time; an empty text
                // places no call.
                TextView volunteerPhoneStr = (TextView) findViewById(R.id.volunteer_phone_str);
                String tel = volunteerPhoneStr.getText().toString();
                if (tel != null && tel.length() > 0) {
                    activityUtil.callPhone(tel);
                }
            }
        });

    }

    /**
     * The image loader shows the default head image both while loading and on error; a null URL is
     * replaced before the request.
     */
    private void getVolunteerUrlPhoto(String pictureUrl, ImageView imageView) {
        ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
        mImageLoader.get(pictureUrl == null ? "" : pictureUrl, ImageLoader.getImageListener(imageView, R.mipmap.volunteer_head_default, R.mipmap.volunteer_head_default));
    }

    /**
     * Looks up the tab buttons, registers this activity as the group's listener and unchecks every
     * button; showItemInfo calls it again to clear the selection.
     */
    private void initRescueTabBar() {
        rescue_tab_bar = (RadioGroup) findViewById(R.id.rescue_tab_bar);
        rescue_tab_bar.setOnCheckedChangeListener(this);
        tab_cpr = (RadioButton) findViewById(R.id.tab_cpr);
        tab_mayday_status = (RadioButton) findViewById(R.id.tab_mayday_status);
        tab_rescue_center = (RadioButton) findViewById(R.id.tab_rescue_center);
        tab_hideBtn = (RadioButton) findViewById(R.id.tab_hideBtn);
        tab_cpr.setChecked(false);
        tab_mayday_status.setChecked(false);
        tab_rescue_center.setChecked(false);
        tab_hideBtn.setChecked(false);

    }

    /**
     * Checking the CPR tab fires onCheckedChanged, so the CPR fragment is added and shown at
     * start-up; fragmentManager must be set before it.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();

        tab_cpr.setChecked(true);

    }


    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // Runs once per map; the camera starts at a fixed coordinate at zoom 12 until the first
        // marker fit moves it.
        if (aMap == null) {
            aMap = mapView.getMap();
            LatLng latLng = new LatLng(38.910316, 121.604202);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏掉放大缩小按钮

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // One transaction per change, kept in a field because showItemInfo reuses it; it is
        // committed at the end of every branch, including the default one taken by the hidden tab.
        fragmentTransaction = fragmentManager.beginTransaction();
        hideRescueAedInfoView();
        switch (checkedId) {
            case R.id.tab_cpr:
                setActionBar("开始CPR", View.GONE);
                hiddenInfoView();
                hiddenAllFragment(fragmentTransaction);
                // The fragment is created and added once, then only shown or hidden.
                if (cprFragment == null) {
                    cprFragment = new CprFragment();
                    fragmentTransaction.add(R.id.rescue_frameLayout_content, cprFragment);
                }
                fragmentTransaction.show(cprFragment);
                resetMenuBar(R.id.tab_cpr);
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                    recyclerView.getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));
                // Leaving for the CPR tab drops the route line.
                if (polyline != null) {
                    polyline.remove();
                }
                break;

            case R.id.tab_mayday_status:
                setActionBar("救援状态", View.GONE);
                hiddenInfoView();
                hiddenAllFragment(fragmentTransaction);
                mapView.setVisibility(View.VISIBLE);
                resetMenuBar(R.id.tab_mayday_status);
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                    recyclerView.getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));
                break;

            case R.id.tab_rescue_center:

                // This tab only places a call; the fragment and panels stay as they are.
                activityUtil.callPhone("39077777");
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                    recyclerView.getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));

                if (polyline != null) {
                    polyline.remove();
                }
                break;

            default:
                break;
        }

        fragmentTransaction.commit();
    }

    private void hiddenAllFragment(FragmentTransaction fragmentTransaction) {
        if (cprFragment != null) {
            fragmentTransaction.hide(cprFragment);
        }
    }

    /**
     * Every tab gets the same bar background; the id argument is not read.
     */
    private void resetMenuBar(int viewId) {
        FrameLayout rescue_tab_bar_view = (FrameLayout) findViewById(R.id.rescue_tab_bar_view);
        rescue_tab_bar_view.setBackgroundResource(R.drawable.bg_menu_bar_bottom);
    }


    /**
     * Queues a GET for the request; when the reply arrives on the main thread, its data and status
     * are stored for a later checkMaydayStatus. Parse failures are printed and keep the previous
     * values, and a network error only shows a toast.
     */
    private void getMaydayStatus(String maydayId) {
        String url = "https://mayday.example/mayday/maydayId";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url.replace("maydayId", maydayId), "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    DefaultResponse<GetMaydayResponse> defaultResponse = objectMapper.readValue(
                            response.toString(), new TypeReference<DefaultResponse<GetMaydayResponse>>() {
                            });

                    getMaydayResponse = defaultResponse.getData();
                    maydayStatus = getMaydayResponse.getStatus();
                    Log.e("-->", getMaydayResponse.toString());
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });

        String tag = "get_mayday_status";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag);
    }


    /**
     * 显示错误提示信息
     */
    private void showErrorDialog(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private class GetMaydayStatusLoop extends Thread {
        @Override
        public void run() {
            // Each pass queues a status request, posts a handler message for the status stored so
            // far, posts the camera fit, then sleeps 5 s. The request is asynchronous, so the
            // status acted on comes from an earlier reply.
            while (ifLoop) {
                try {
                    getMaydayStatus(maydayId);
                    // The handler message is queued on the main thread before the runnable below,
                    // so markers added by a refresh in this pass are in latLngList when the bounds
                    // are built.
                    checkMaydayStatus();
                    // The camera fit reads the marker positions that the main thread adds, so it
                    // runs there too.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAMapMarkers();
                        }
                    });
                    // An interrupt from onDestroy ends the sleep early, and the loop then exits
                    // because ifLoop was cleared first.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Created on the main thread with the default constructor, so these branches run on the main
     * looper, where views and map objects may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAYDAY_WAITING_TO_COMPLETE:
                    // Skipped once the user has chosen to end.
                    if (isFinishBtnUnpressed)
                        showConfirmToCompleteMaydayView();
                    break;
                case MAYDAY_PROCESSING:
                    updateRescueStatusBar();
                    updateMarker();
                    break;
                case MAYDAY_COMPLETED:
                    // Stops polling, deletes the stored request id and closes the screen.
                    ifLoop = false;
                    jumpBackToMayday();
                    break;
            }
        }
    };


    private void checkMaydayStatus() {
        Message msg = new Message();
        // Any status other than the two named ones leads to a refresh of the strip and markers.
        switch (maydayStatus) {
            case "WAITING_FOR_CONFIRMATION_TO_COMPLETE":
                msg.what = MAYDAY_WAITING_TO_COMPLETE;
                break;
            case "COMPLETED":
                // The loop flag is also cleared here on the poller thread, so no further pass
                // starts even before the handler runs.
                ifLoop = false;
                msg.what = MAYDAY_COMPLETED;
                break;
            default:
                msg.what = MAYDAY_PROCESSING;
                break;
        }
        handler.sendMessage(msg);

    }

    private void showConfirmToCompleteMaydayView() {
        // One prompt at a time, though the poller asks again every 5 s while the server waits.
        if (alert != null && alert.isShowing()) {
            return;
        }
        final View view_dialog = getLayoutInflater().inflate(R.layout.view_dialog,null,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alert = builder.setView(view_dialog).create();
        final TextView content = (TextView)view_dialog.findViewById(R.id.dialog_content);
        final TextView leftBtn = (TextView)view_dialog.findViewById(R.id.dialog_btn_left);
        final TextView rightBtn = (TextView)view_dialog.findViewById(R.id.dialog_btn_right);
        content.setText("是否结束救援");
        leftBtn.setText("继续");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Continue asks the server to keep the request open; the dialog can appear again
                // on a later poll if the status stays the same.
                sendMaydayContinue();
            }
        });
        rightBtn.setText("结束");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Ending waits for the server: jumpBackToMayday runs from the success reply, while
                // an error re-enables the prompt.
                isFinishBtnUnpressed = false;
                sendMaydayCompleted();
                activityUtil.showProgressDialog("正在结束");
            }
        });
        alert.show();

    }


    private void sendMaydayContinue() {
        activityUtil.showProgressDialog("发送请求...");
        PhoneBinding phoneBinding = new PhoneBinding(this);
        String requesterPhone = phoneBinding.getPhoneNo();

        Log.e("maydayId-> ", maydayId);
        Log.e("requesterPhone-> ", requesterPhone);
        // The body carries the request id and the phone number bound on this device; a JSON error
        // only shows a toast and the request is still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("maydayId", maydayId);
            params.put("requesterPhone", requesterPhone);
        } catch (JSONException e3) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }
        String url = "https://mayday.example/mayday/continueMayday";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is only logged; both callbacks clear the progress dialog.
                    Log.d("resultCode-->", response.getString("resultCode"));
                } catch (JSONException e) {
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
        String tag = "continue_mayday_status";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag);

    }


    private void sendMaydayCompleted() {
        PhoneBinding phoneBinding = new PhoneBinding(this);
        String requesterPhone = phoneBinding.getPhoneNo();
        JSONObject params = new JSONObject();
        try {
            params.put("maydayId", maydayId);
            params.put("requesterPhone", requesterPhone);
        } catch (JSONException e1) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }
        String url = "https://mayday.example/mayday/complete/confirm";
        // PUT with the same body as the continue call; success runs jumpBackToMayday, and an error
        // sets isFinishBtnUnpressed back to true so a later poll can prompt again.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                jumpBackToMayday();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFinishBtnUnpressed = true;
                activityUtil.showToast("暂时无法接通,请重试!");

            }
        });
        String tag = "complete_mayday_status";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag);

    }

    /**
     * Shared exit: forgets the stored request id, clears any progress dialog and finishes.
     */
    private void jumpBackToMayday() {
        deleteLocalMaydayId();
        activityUtil.dismissProgressDialog();
        finish();
    }

    private void deleteLocalMaydayId() {
        new SharedHelper(getApplicationContext()).deleteByKeyFromMayday("maydayId");
    }


    private void updateVolunteerStatusBar(List<Volunteer> volunteers) {
        // Appends at most the first three volunteers with 1-based indexes, so they take strip
        // positions 0 to 2 ahead of the AED items.
        for (int i = 0; i < volunteers.size() && i < 3; i++) {
            Volunteer volunteer = volunteers.get(i);
            RescueStatusBar rescueStatusBar = new RescueStatusBar();
            rescueStatusBar.setType(RESCUE_BAR_ITEM_TYPE_VOLUNTEER);
            rescueStatusBar.setIndex(i + 1);
            rescueStatusBar.setDistance(volunteer.getDistance() + getString(R.string.distance_unit_meter));
            // The walk time arrives as a string; a value of 0 is shown as 1 minute, and
            // Integer.valueOf throws on text that is not a number.
            rescueStatusBar.setWalkingTime((Integer.valueOf(volunteer.getWalkTime()) == 0 ? "1" : volunteer.getWalkTime()) + "分钟");
            rescueStatusBar.setVolunteer(volunteer);
            rescueStatusBar.setPictureUrl(volunteer.getHeadPictureKey());
            rescueStatusBarsUnDone.add(rescueStatusBar);
            Log.e("RescueActivity", "rescueStatusBarsUnDone.size(): 915" + rescueStatusBarsUnDone.size());
        }
    }

    private void updateAedStatusBar(List<AedLocation> aedLocations) {
        // Appends at most the first two AED sites after the volunteers, with indexes starting
        // again at 1.
        for (int i = 0; i < aedLocations.size() && i < 2; i++) {
            AedLocation aedLocation = aedLocations.get(i);
            RescueStatusBar rescueStatusBar = new RescueStatusBar();
            rescueStatusBar.setType(RESCUE_BAR_ITEM_TYPE_AED);
            rescueStatusBar.setIndex(i + 1);
            int distance = aedLocation.getDistance();
            rescueStatusBar.setDistance(String.valueOf(distance) + getString(R.string.distance_unit_meter));
            // Integer division of metres by Constants.WALKING_SPEED truncates, and a result of 0
            // is shown as 1, so a nearby site never reads as zero minutes.
            int walkTime = distance / Constants.WALKING_SPEED;
            rescueStatusBar.setWalkingTime((walkTime == 0 ? 1 : String.valueOf(walkTime)) + getString(R.string.time_unit_minute));
            rescueStatusBar.setAedLocation(aedLocation);
            rescueStatusBarsUnDone.add(rescueStatusBar);
            Log.e("RescueActivity", "rescueStatusBarsUnDone:" + rescueStatusBarsUnDone.size());
        }
    }


    private void updateMarker() {
        if (getMaydayResponse != null) {
            // The patient marker is replaced on every refresh, AED markers are added once, and
            // volunteer markers are rebuilt each time so their positions follow the latest reply.
            addUserMarker();
            if (ifFirstTimeRun) {
                updateAedMarker();
                ifFirstTimeRun = false;
            }
            updateVolunteerMarker();
        }
    }

    private void updateAedMarker() {
        // Titles hold getAMapPoiId as text; click handling compares titles to tell AED markers
        // from volunteer markers.
        for (int i = 0; i < aedLocations.size() && i < 2; i++) {
            Coordinate coordinate = aedLocations.get(i).getCoordinate();
            Marker aedMarker = addAedMarker(coordinate);
            aedMarker.setTitle(String.valueOf(aedLocations.get(i).getAMapPoiId()));
            currentAedMarkers.add(aedMarker);
        }

    }

    private void updateVolunteerMarker() {
        // Old volunteer markers are removed from the map and the list before new ones are added.
        removeCurrentVolunteerMarkers();
        addVolunteerMarkers();
    }

    private void removeCurrentVolunteerMarkers() {
        for (int i = 0; i < currentVolunteerMarkers.size(); i++) {
            currentVolunteerMarkers.get(i).remove();
        }
        currentVolunteerMarkers.clear();
    }

    private void addVolunteerMarkers() {
        for (int i = 0; i < volunteers.size() && i < 3; i++) {
            Coordinate coordinate = volunteers.get(i).getCoordinate();
            Marker volunteerMarker = addVolunteerMarker(coordinate);
            // Titles hold the volunteer id as text, the key used by the click lookups and by the
            // selection check below.
            volunteerMarker.setTitle(String.valueOf(volunteers.get(i).getVolunteerId()));
            if(lastTimeMarker!=null){
                // If the selected marker was a volunteer with the same id, the rebuilt marker
                // keeps the animated icon, so the selection survives the refresh.
                if((lastTimeMarker.getTitle()==null?"":lastTimeMarker.getTitle()).equals(volunteerMarker.getTitle())){
                    ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
                    DynamicLocationMarker.dynamicLocationMarker(gifList);
                    volunteerMarker.setIcons(gifList);
                }

            }
            currentVolunteerMarkers.add(volunteerMarker);
        }
    }

    private Marker addAedMarker(Coordinate coordinate) {
        // getMarkerOptions also records this position in latLngList for the camera fit.
        MarkerOptions option = getMarkerOptions(coordinate);
        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_red));
        return aMap.addMarker(option);
    }

    private Marker addVolunteerMarker(Coordinate coordinate) {
        MarkerOptions option = getMarkerOptions(coordinate);
        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.volunteer_marker_icon));
        return aMap.addMarker(option);
    }

    private void addUserMarker() {
        // The coordinates are turned back into strings because getMarkerOptions parses Coordinate
        // strings.
        Coordinate coordinate = new Coordinate();
        coordinate.setLongitude(String.valueOf(myLongitude));
        coordinate.setLatitude(String.valueOf(myLatitude));
        MarkerOptions option = getMarkerOptions(coordinate);
        option.icon(BitmapDescriptorFactory.fromResource(R.drawable.patient));
        if (userMarker != null) {
            userMarker.remove();
        }
        userMarker = aMap.addMarker(option);
        // onMarkerClick compares against this title to ignore taps on the patient.
        userMarker.setTitle("患者");
    }

    /**
     * Parses the string coordinates, records the position for the camera fit and returns options
     * that carry only the position; callers add the icon.
     */
    private MarkerOptions getMarkerOptions(Coordinate coordinate) {
        LatLng latlng =
                new LatLng(Double.valueOf(coordinate.getLatitude()), Double.valueOf(coordinate.getLongitude()));
        latLngList.add(latlng);
        final MarkerOptions option = new MarkerOptions();
        option.position(latlng);
        return option;

    }

    private void updateRescueStatusBar() {
        if (getMaydayResponse != null) {
            // A fresh item list is built from each reply; missing lists count as empty, and when
            // both are empty a note replaces the strip.
            rescueStatusBarsUnDone = new ArrayList<>();

            rescueNote = (TextView) findViewById(R.id.note_rescue);
            aedLocations = getMaydayResponse.getMaydayAedLocations() == null ? new ArrayList<>() : getMaydayResponse.getMaydayAedLocations();
            volunteers = getMaydayResponse.getMaydayVolunteers() == null ? new ArrayList<>() : getMaydayResponse.getMaydayVolunteers();
            if (aedLocations.size() == 0 && volunteers.size() == 0) {
                rescueNote.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                rescueNote.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateVolunteerStatusBar(volunteers);
                updateAedStatusBar(aedLocations);
            }
            // The first refresh hands the whole list to a new adapter. Later refreshes only insert
            // volunteers whose id is not yet shown; AED items and volunteers already listed stay
            // as first shown.
            if (isFirstTimeUpdateRescueStatusBar) {
                adapter = new RescueStatusBarAdapter(rescueStatusBarsUnDone);
                recyclerView.setAdapter(adapter);
                isFirstTimeUpdateRescueStatusBar = false;
            } else {
                getCurrentRescueStatusBarsVolunteerList();
                addRescueStatusBarItemVolunteer();
                // The field then points at the adapter's list, so positions from strip taps and
                // marker lookups index what is displayed.
                rescueStatusBarsUnDone = adapter.getRescueStatusBars();
            }
        }

    }

    /**
     * Collects the ids of volunteer items already in the adapter, once each, so the list's size is
     * the number of volunteer items.
     */
    public void getCurrentRescueStatusBarsVolunteerList() {
        currentRescueStatusBarsVolunteerList.clear();
        currentRescueStatusBars = adapter.getRescueStatusBars();
        for (int position = 0; position < currentRescueStatusBars.size(); position++) {
            RescueStatusBar rescueStatusBar = currentRescueStatusBars.get(position);
                if (RESCUE_BAR_ITEM_TYPE_VOLUNTEER.equals(rescueStatusBar.getType())) {
                    currentRescueStatusBarsVolunteerList.add(rescueStatusBar.getVolunteer().getVolunteerId());
                }
        }
    }

    public void addRescueStatusBarItemVolunteer() {

        // Walks this refresh's items and inserts each volunteer whose id is not yet in the
        // adapter.
        for (RescueStatusBar rescueStatusBar : rescueStatusBarsUnDone) {
            if (RESCUE_BAR_ITEM_TYPE_VOLUNTEER.equals(rescueStatusBar.getType())) {
                Integer volunteerId =rescueStatusBar.getVolunteer().getVolunteerId();
                // Example: two volunteers are shown at positions 0 and 1; a new id makes the list
                // size 3, so the item is inserted at position 2, ahead of the first AED item.
                if(currentRescueStatusBarsVolunteerList.indexOf(volunteerId)==-1){
                    currentRescueStatusBarsVolunteerList.add(rescueStatusBar.getVolunteer().getVolunteerId());
                    // New volunteers go after the volunteers already shown and before the AED items,
                    // the order that the marker clicks count on.
                    adapter.addData(currentRescueStatusBarsVolunteerList.size() - 1, rescueStatusBar);
                }
            }
        }
    }

    private void showAMapMarkers() {
        if (latLngList.size() != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int l = 0; l < latLngList.size(); l++) {
                builder = builder.include(latLngList.get(l));
            }
            LatLngBounds bounds = builder.build();
            // The camera is fitted once, with 50 pixels of padding, the first time any position is
            // recorded; later passes build the bounds but do not move it.
            if (isFirstTimeMoveAMapCamera) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                isFirstTimeMoveAMapCamera = false;
            }
        }

    }
    private void addNavigationRoute(LatLng location) {

        showLatLng=location;
        LatLonPoint startPoint = new LatLonPoint(myLatitude, myLongitude);
        LatLonPoint endPoint = new LatLonPoint(location.latitude, location.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        // A new RouteSearch is made per call; the walking route from the patient to the target
        // arrives later in onWalkRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        routeSearch.calculateWalkRouteAsyn(query);

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        // The previous route line is removed first, so a failed search leaves no route shown.
        if (polyline != null) {
            polyline.remove();
        }

        // A result code of 0 is treated as success; any other code only logs.
        if (i != 0) {
            Log.e("RouteSearch", "walk route search failure!");
        } else {
            // Only the first path is drawn, with every step's points appended in order to one
            // polyline.
            WalkPath walkPath = walkRouteResult.getPaths().get(0);
            if (walkPath == null) {
                Log.e("RouteSearch", "find empty walk path");
            } else {

                PolylineOptions polylineOptions = new PolylineOptions();
                for (WalkStep walkStep : walkPath.getSteps()) {
                    List<LatLng> latLngs = new ArrayList();
                    for (LatLonPoint point : walkStep.getPolyline()) {
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        latLngs.add(latLng);
                    }
                    polylineOptions.addAll(latLngs);
                    polylineOptions.color(Color.BLUE);
                }
                polyline = aMap.addPolyline(polylineOptions);

            }

        }
    }

    private void onMarkerClickNavigation(Marker marker) {
        double markerLatiude = marker.getPosition().latitude;
        double markerLongitude = marker.getPosition().longitude;
        LatLng markerLatLon = new LatLng(markerLatiude, markerLongitude);
        addNavigationRoute(markerLatLon);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on the patient marker are ignored by comparing titles.
        if (!marker.getTitle().equals(userMarker.getTitle())) {
            // thisTimeMarker must be set before the calls below, which read it. lastTimeMarker is
            // updated only after the new selection is drawn.
            thisTimeMarker = marker;
            showMarkerItemInfo();
            setAllVolunteerMarkerUnSelected();
            setAllAedMarkerUnSelected();
            setThisTimeMarkerSelected();
            onMarkerClickNavigation(marker);
        lastTimeMarker = marker;
        }
        // Returning true marks the click as handled by this listener.
        return true;
    }

    private void showMarkerItemInfo() {
        // The marker is looked up by title in both lists, and the matching strip position is
        // opened through showItemInfo, which also requests the route and redraws the highlight.
        if (checkIsInAedMarkerList(thisTimeMarker)) {
            showItemInfo(getAedMarkerIndex());
        }
        if (checkIsInVolunteerMarkerList(thisTimeMarker)) {
            showItemInfo(getVolunteerMarkerIndex());
        }
    }

    // AED items follow the volunteer items in the status bar
    private  int  getAedMarkerIndex(){
        // Example: with two volunteer markers, a tap on the second AED marker gives 2 + 1 = 3, the
        // fourth strip item; a title that is not found gives offset 0.
        int currentVolunteerMarkersSizeInt = currentVolunteerMarkers.size();
        int clickedAedMarkerIndex = 0;
        for (int i = 0; i < currentAedMarkers.size(); i++) {
            if (thisTimeMarker.getTitle().equals(currentAedMarkers.get(i).getTitle())) {
                clickedAedMarkerIndex = i;
            }
        }
        return currentVolunteerMarkersSizeInt + clickedAedMarkerIndex;
    }

    private   int  getVolunteerMarkerIndex(){
        // Returns the position of the matching title, or 0 when none matches; volunteers occupy
        // the front of the strip, so the result is used as the strip position directly.
        int releventVolunteerIndex = 0;
        for (int i = 0; i < currentVolunteerMarkers.size(); i++) {
            if (thisTimeMarker.getTitle().equals(currentVolunteerMarkers.get(i).getTitle())) {
                releventVolunteerIndex = i;
            }
        }
        return releventVolunteerIndex;
    }

    private void setThisTimeMarkerSelected() {

        // Gives the clicked marker the animated frames of whichever list holds its title.
        if (checkIsInAedMarkerList(thisTimeMarker)) {
            setAedMarkerSelected(thisTimeMarker);
            setAllVolunteerMarkerUnSelected();
        }
        if (checkIsInVolunteerMarkerList(thisTimeMarker)) {
            setVolunteerMarkerSelected(thisTimeMarker);
        }
    }

    /**
     * Membership is by title only, so any marker whose title equals one in the list counts as a
     * member.
     */
    private boolean checkIsInAedMarkerList(Marker marker) {
        boolean isInAedList = false;
        for (int i = 0; i < currentAedMarkers.size(); i++) {
            if (marker.getTitle().equals(currentAedMarkers.get(i).getTitle())) {
                isInAedList = true;
                return isInAedList;
            }
        }
        return isInAedList;
    }

    private boolean checkIsInVolunteerMarkerList(Marker marker) {
        boolean isInVolunteerList = false;
        for (int i = 0; i < currentVolunteerMarkers.size(); i++) {
            if (marker.getTitle().equals(currentVolunteerMarkers.get(i).getTitle())) {
                isInVolunteerList = true;
                return isInVolunteerList;
            }
        }
        return isInVolunteerList;

    }

    private void setVolunteerMarkerSelected(Marker marker) {
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        DynamicLocationMarker.dynamicLocationMarker(gifList);
        marker.setIcons(gifList);
    }

    private void setAedMarkerSelected(Marker marker) {
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        DynamicAedMarker.dynamicAedMarker(gifList);
        marker.setIcons(gifList);
    }

    /**
     * Restores the static icon on every current volunteer marker before a new selection is drawn.
     */
    private void setAllVolunteerMarkerUnSelected() {
        for (int i = 0; i < currentVolunteerMarkers.size(); i++) {
            currentVolunteerMarkers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.volunteer_marker_icon));
        }
    }

    private void setAllAedMarkerUnSelected() {
        for (int i = 0; i < currentAedMarkers.size(); i++) {
            currentAedMarkers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_aed_around_red));
        }
    }

}
