/*
 * Shows a map that locates the user, marks volunteers found near that fix, and lets a user with a
 * bound phone number raise a rescue request from the point under a centre needle. Map setup makes
 * this fragment the LocationSource, so activate starts a location client. Each onLocationChanged
 * clears the map, draws the animated position marker, queries nearby volunteers, pins the needle
 * again and stops the client. The rescue button opens a confirm dialog: a stored rescue id reopens
 * the rescue screen, and otherwise sendMaydayRequest posts the needle's coordinates and stores the
 * returned id. The fields maydayId, myLatitude and myLongitude are shared by the stored-request
 * path and the network path, and both end in jumpToRescueActivity.
 */
package cn.com.telnolor.mayday.rescue;

import Model.Coordinate;
import Model.DefaultResponse;
import Model.GetVolunteerAroundResponse;
import Model.MaydayResponse;
import Model.Volunteer;
import Model.VolunteerLocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.util.ActivityUtil;
import cn.com.telnolor.mayday.util.AppController;
import cn.com.telnolor.mayday.util.Constants;
import cn.com.telnolor.mayday.util.DynamicLocationMarker;
import cn.com.telnolor.mayday.util.PermissionUtils;
import cn.com.telnolor.mayday.util.PhoneBinding;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MaydayFragment extends Fragment implements LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener {

    /**
     * Helper for toasts, the progress dialog and phone calls, used by both the dialog handlers and
     * the network callbacks.
     */
    ActivityUtil activityUtil;
    private AMap aMap;

    private Context mContext;
    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private ProgressDialog progressDialog;
    private View mainView;
    public MapView mapView;
    private List<LatLng> latLngList = new ArrayList<LatLng>();
    private String erroMessage;
    private TextView noteView;
    private EditText phoneText;
    AlertDialog alert;
    PhoneBinding phoneBinding;
    private AMapLocationClient mlocationClient;

    private LocationSource.OnLocationChangedListener mListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClientOption mLocationOption;
    private Marker centerMarker;
    /**
     * Last successful fix, written only by onLocationChanged; both stay 0.0 until the first fix,
     * so refreshLocation before then moves the camera to (0, 0).
     */
    private double userLatitude;
    private double userLongitude;

    /**
     * Shared request state: getLocalMayday overwrites all three before each button decision,
     * sendMaydayRequest sets them from the needle and the reply, and jumpToRescueActivity sends
     * them on.
     */
    Double myLongitude = null;
    Double myLatitude = null;
    String maydayId = null;

    //搜索的范围（半径，单位：米）
    private Integer searchRadius = Constants.GET_VOLUNTEER_LOCATION_AROUND_RADIUS;

    public MaydayFragment() {
        // Required empty public constructor
    }

    /**
     * mapView.onCreate must run before init, because initAMap reads mapView.getMap() and the map
     * is only usable once the view has received its create call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activityUtil = new ActivityUtil(getActivity(), getActivity());
        mainView = inflater.inflate(R.layout.fragment_mayday, container, false);
        mapView = (MapView) mainView.findViewById(R.id.mapVolunteer);
        mapView.onCreate(savedInstanceState);
        init();


        return mainView;

    }

    /**
     * mContext is set first because initNoteView builds PhoneBinding from it; the permission check
     * runs last, after setUpMap has already enabled location display.
     */
    private void init() {
        mContext = getContext();
        initMainActionBar();
        initAMap();
        initNoteView();
        initMaydayButton();
        initRefreshPlace();
        PermissionUtils.verifyLocationPermissions(getActivity());

    }

    private void initRefreshPlace() {
        ImageView refreshPlaceView = (ImageView) mainView.findViewById(R.id.mayday_location_btn);

        refreshPlaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
            }
        });
    }

    /**
     * Re-runs setUpMap, which jumps to the fixed start point at zoom 18 and enables location
     * display again, then moves the camera to the last fix. activate only starts a new client when
     * deactivate has released the previous one.
     */
    private void refreshLocation() {
        setUpMap();
        LatLng latlng = new LatLng(userLatitude, userLongitude);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));

    }


    private void initMainActionBar() {
        actionBarTitle = (TextView) mainView.findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) mainView.findViewById(R.id.action_bar_back);
        actionBarTitle.setText("紧急救援");
        actionBarBack.setVisibility(View.GONE);
    }


    /**
     * The null guard means the click listener is registered and setUpMap runs only the first time
     * aMap is fetched.
     */
    private void initAMap() {

        //初始化地图
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            setUpMap();
        }
    }

    /**
     * The fixed coordinate is only the starting view until a fix arrives. Registering this
     * fragment as location source and then enabling location display is what leads the map to call
     * activate.
     */
    private void setUpMap() {
        //以制定的坐标为中心点，并指定缩放级别
        LatLng latLng = new LatLng(38.910316, 121.604202);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        //设置自定义定位地址
        aMap.setLocationSource(this);
        // 隐藏定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //禁用缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置为true表示启动显示定位蓝点，设置为false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(1);
    }

    /**
     * The text depends on whether a phone number is bound; it runs again after a successful
     * binding in the phone popup so the hint switches. Html.fromHtml is needed for the red font
     * and line breaks.
     */
    private void initNoteView() {
        noteView = (TextView) mainView.findViewById(R.id.noteView);
        phoneBinding = new PhoneBinding(mContext);
        String noteText = "由于您没有设置手机号，所以我们不提供求救功能";
        if (phoneBinding.isPhoneBinding()) {
            noteText = "确定位置并点击<font color=\"red\">求救</font><br>我们将拨打急救电话<br>并呼叫周围的志愿者";
        }
        noteView.setText(Html.fromHtml(noteText));
    }

    private void initMaydayButton() {
        ImageButton maydayButton = (ImageButton) mainView.findViewById(R.id.button_mayday);
        maydayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJumpConfirmDialog();
            }
        });
    }

    /**
     * Both buttons share one flow and differ only in whether the rescue number is dialled before
     * sending. A non-empty stored id skips both the call and the request and opens the rescue
     * screen with the stored coordinates.
     */
    private void showJumpConfirmDialog() {

        //    自定义alertDialog
        View view_dialog = getActivity().getLayoutInflater().inflate(R.layout.view_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        alert = builder.setView(view_dialog).create();

        //为自定义dialog中的控件绑定事件



        TextView content = (TextView) view_dialog.findViewById(R.id.dialog_content);
        TextView leftBtn = (TextView) view_dialog.findViewById(R.id.dialog_btn_left);
        TextView rightBtn = (TextView) view_dialog.findViewById(R.id.dialog_btn_right);

        content.setText(Html.fromHtml("是否请求救援<br>并呼叫120急救?"));

        leftBtn.setText("确认呼叫");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                // getLocalMayday runs first so the decision uses the id in preferences rather than
                // whatever an earlier request left in the field.
                if (phoneBinding.isPhoneBinding()) {
                    getLocalMayday();
                    Log.e("maydayId ===> : ", maydayId);
                    if (maydayId.length() > 0) {
                        jumpToRescueActivity();
                    } else {
                        activityUtil.callPhone(Constants.RESCUE_TEL);
                        sendMaydayRequest();
                    }

                } else {
                    // Without a bound number, dialling and sending are deferred to the popup's
                    // confirm button.
                    showPhoneInputDialog(noteView);
                }

            }
        });


        rightBtn.setText("只求救");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                if (phoneBinding.isPhoneBinding()) {
                    getLocalMayday();
                    Log.e("maydayId ===> : ", maydayId);
                    if (maydayId.length() > 0) {
                        jumpToRescueActivity();
                    } else {
                        sendMaydayRequest();
                    }

                } else {
                    showPhoneInputDialog(noteView);
                }

            }
        });


        alert.show();
    }


    /**
     * The anchor view is only used to place the popup at the screen centre. The last constructor
     * argument makes the popup focusable so the EditText can take keyboard input.
     */
    private void showPhoneInputDialog(View v) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_phone_binding, null, false);
        Button confirmButton = (Button) view.findViewById(R.id.button_phone_binding_pop_confirm);
        Button cancelButton = (Button) view.findViewById(R.id.button_phone_binding_pop_cancel);
        phoneText = (EditText) view.findViewById(R.id.text_phone_no_binding_pop);

        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A transparent background is set so the popup stays invisible behind its layout while
        // still having the background PopupWindow uses for outside-touch dismissal.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phoneNo = phoneText.getText().toString();

                // Only a valid number is stored. Confirming then always dials and sends, whichever
                // dialog button led here, and initNoteView switches the hint to the bound-phone
                // text.
                if (phoneBinding.isEffectivePhoneNo(phoneNo)) {
                    phoneBinding.storePhoneNo(phoneNo);
                    activityUtil.callPhone(Constants.RESCUE_TEL);
                    sendMaydayRequest();
                    popWindow.dismiss();
                    initNoteView();
                } else {
                    activityUtil.showToast("请输入有效的号码!!");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });


    }

    /**
     * The rescue point is the map position under the centre needle, not the raw fix. centerMarker
     * exists after the first onLocationChanged call; until then nothing is sent.
     */
    private void sendMaydayRequest() {
        if (centerMarker == null) {
            activityUtil.showToast("正在定位,请稍后再试");
            return;
        }

        activityUtil.showProgressDialog("正在发送求救信息...");

        // The needle sits at the screen centre while the map pans, so its position is the map
        // coordinate the user has placed under the centre, not necessarily the raw fix.
        myLongitude = centerMarker.getPosition().longitude;
        myLatitude = centerMarker.getPosition().latitude;

        String requestorPhone = phoneBinding.getPhoneNo();

        //提交的参数
        JSONObject params = new JSONObject();
        JSONObject coordinate = new JSONObject();

        try {
            // Coordinates go out as JSON numbers here, whereas searchByBound sends them as
            // strings.
            coordinate.put("latitude", myLatitude);
            coordinate.put("longitude", myLongitude);
            params.put("coordinate", coordinate);
            params.put("requestorPhone", requestorPhone);
        } catch (JSONException e) {
            activityUtil.showToast("暂时无法接通,请重试!!");
        }

        String url = "https://mayday-api.example/mayday";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only an id from this reply opens the rescue screen.
                        maydayId = null;
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // The TypeReference keeps the generic argument, so the data field is
                            // read as a MaydayResponse rather than as a plain map.
                            DefaultResponse<MaydayResponse> defaultResponse = objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<MaydayResponse>>() {
                            });
                            // A reply without data leaves maydayId null, which leads to the retry
                            // toast below.
                            maydayId = defaultResponse.getData() == null ? null : defaultResponse.getData().getMaydayId().toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block closes the progress dialog even when parsing
                            // throws.
                            activityUtil.dismissProgressDialog();
                        }

                        // 跳转救援页
                        if (maydayId != null) {
                            //把maydayId存入共享首选项
                            storeLocalMayday(maydayId, myLatitude, myLongitude);
                            // The id and coordinates are stored before the jump, so the next
                            // button press takes the stored-id path instead of sending again.
                            jumpToRescueActivity();
                        } else {
                            activityUtil.showToast("暂时无法接通,请重试!!");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // No id is stored on failure, so the next button press sends a new request.
                activityUtil.dismissProgressDialog();
                activityUtil.showToast("暂时无法接通,请重试!!");
            }
        });

        // Adding request to request queue
        String tag_mayday_create = "mayday_create";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_mayday_create);

    }

    /**
     * Values are saved as strings, for example a latitude of 38.9103 becomes "38.9103", which
     * getLocalMayday parses back with Double.valueOf.
     */
    private void storeLocalMayday(String maydayId, Double myLatitude, Double myLongitude) {

        SharedHelper sharedHelper = new SharedHelper(mContext);
        sharedHelper.saveOneToMayday("maydayId", maydayId);
        sharedHelper.saveOneToMayday("myLatitude", String.valueOf(myLatitude));
        sharedHelper.saveOneToMayday("myLongitude", String.valueOf(myLongitude));

    }

    /**
     * An empty stored coordinate is replaced by "0" so Double.valueOf yields 0.0 instead of
     * throwing NumberFormatException; with nothing stored, both coordinates read as 0.0.
     */
    private void getLocalMayday() {
        SharedHelper sharedHelper = new SharedHelper(mContext);
        maydayId = sharedHelper.readByKeyFromMayday("maydayId");
        myLatitude = Double.valueOf(sharedHelper.readByKeyFromMayday("myLatitude").length() == 0 ? "0" : sharedHelper.readByKeyFromMayday("myLatitude"));
        myLongitude = Double.valueOf(sharedHelper.readByKeyFromMayday("myLongitude").length() == 0 ? "0" : sharedHelper.readByKeyFromMayday("myLongitude"));

    }

    /**
     * The extras are keyed maydayId, latitude and longitude. The coordinates come from whichever
     * path last filled the shared fields.
     */
    private void jumpToRescueActivity() {


        Intent intent = new Intent();
        intent.setClass(getActivity(), RescueActivity.class);
        intent.putExtra("maydayId", maydayId);
        intent.putExtra("latitude", myLatitude);
        intent.putExtra("longitude", myLongitude);
        getActivity().startActivity(intent);
    }


    /**
     * MapView needs each host lifecycle call forwarded to it; the same holds for the resume, pause
     * and destroy overrides below.
     */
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

    /**
     * deactivate stops location while the fragment is paused and releases the client, so the next
     * activate builds a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    /**
     * The client is usually already null here because onPause's deactivate released it, hence the
     * guard.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * Fix handling needs an active listener. A successful fix clears the map, which removes old
     * volunteer markers and the needle, so setMarkerOnCenter at the end adds the needle back. The
     * trailing stopLocation gives one fix per activation.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                aMap.clear();
                //把蓝点 的背景框的 颜色设置为透明，圆圈的宽度为零
                myLocationStyle.radiusFillColor(Color.TRANSPARENT);
                myLocationStyle.strokeWidth(0);
                //把自定义的 style 设此置给 aMap
                aMap.setMyLocationStyle(myLocationStyle);
                //定位成功回调信息，设置相关消息
                userLatitude = amapLocation.getLatitude();//获取纬度
                userLongitude = amapLocation.getLongitude();//获取经度
                LatLng latlng = new LatLng(userLatitude, userLongitude);
                MarkerOptions option = new MarkerOptions();
                option.position(latlng);
                Marker marker = aMap.addMarker(option);
                ArrayList<BitmapDescriptor> gifList = new ArrayList<BitmapDescriptor>();
                // The helper fills gifList with frames, and setIcons cycles them to animate the
                // marker.
                DynamicLocationMarker.dynamicLocationMarker(gifList);//动画效果
                marker.setIcons(gifList);

                //查询本地志愿者
                searchByBound(userLatitude, userLongitude);
                // The volunteer search is only queued above; its markers appear later, on top of
                // this view.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));//放大缩小
            } else {
                // On failure the error code is logged and the reason is shown in a dialog.
                String errText = "Location ERR:" + amapLocation.getErrorCode();
                Log.e("AmapErr", errText);
                erroMessage = amapLocation.getErrorInfo();
                new AlertDialog.Builder(getContext())
                        .setTitle("")
                        .setMessage("定位失败原因：" + erroMessage + "\n\n请确保当前网络可用，飞行模式没有开启")
                        .setPositiveButton("确定", null)
                        .show();
                dismissProgressDialog();
            }
        }
        // This runs on success and failure alike, so the needle exists after any callback and
        // sendMaydayRequest can use the map centre even without a fix.
        setMarkerOnCenter();
        mlocationClient.stopLocation();
    }


    /**
     * The listener is stored for onLocationChanged's null check. A client is built and started
     * only when none exists, which after deactivate is always the case.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            //初始化AMapLocationClient
            mlocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Clearing mListener makes any late callback skip fix handling; nulling the client lets
     * activate start over.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 查询指定坐标周围的志愿者并显示在地图上
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public void searchByBound(double latitude, double longitude) {

        //提交的参数
        JSONObject params = new JSONObject();
        JSONObject coordinate = new JSONObject();

        try {
            // Coordinates are sent as strings and the radius in metres from searchRadius.
            coordinate.put("latitude", String.valueOf(latitude));
            coordinate.put("longitude", String.valueOf(longitude));

            params.put("coordinate", coordinate);
            params.put("radius", searchRadius);
        } catch (JSONException e) {
            activityUtil.showToast("暂时无法接通,请重试!");
        }

        String url = "https://mayday-api.example/volunteer/location/around";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            DefaultResponse<GetVolunteerAroundResponse> defaultResponse = objectMapper.readValue(response.toString(), new TypeReference<DefaultResponse<GetVolunteerAroundResponse>>() {
                            });

                            // Each returned location becomes a Volunteer carrying only its
                            // coordinate, which is all addMarker reads.
                            GetVolunteerAroundResponse getVolunteerAroundResponse = defaultResponse.getData();

                            List<VolunteerLocation> searchCurrentVolunteerLocations = getVolunteerAroundResponse.getVolunteerLocationResource();

                            List<Volunteer> volunteers = new ArrayList<Volunteer>();
                            for (VolunteerLocation volunteerLocation : searchCurrentVolunteerLocations) {
                                Volunteer volunteer = new Volunteer();
                                Coordinate coordinate = volunteerLocation.getCoordinate();
                                volunteer.setCoordinate(coordinate);
                                volunteers.add(volunteer);
                            }

                            // An empty result shows the no-volunteer dialog instead of markers;
                            // the progress dialog is dismissed only after this succeeds.
                            setVolunteerToMap(volunteers);
                            activityUtil.dismissProgressDialog();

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
                // Failures only show a toast; the map keeps the position marker and the needle.
                activityUtil.showToast("暂时无法接通,请重试!");
            }
        });

        // Adding request to request queue
        String tag_get_volunteer_around = "get_volunteer_around";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_get_volunteer_around);


    }

    /**
     * @param VolunteerLocations 志愿者位置array
     */
    private void setVolunteerToMap(List<Volunteer> VolunteerLocations) {
        // The radius in the message is shown in whole kilometres by integer division: 5000 metres
        // shows 5, 1500 shows 1. It reads the constant, not searchRadius.
        if (VolunteerLocations == null || VolunteerLocations.size() == 0) {
            new AlertDialog.Builder(getContext())
                    .setMessage("当前NUMBER公里内没有志愿者".replace("NUMBER", String.valueOf(Constants.GET_VOLUNTEER_LOCATION_AROUND_RADIUS / 1000)))
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }

        // The markers stay until the next onLocationChanged clears the map.
        for (int i = 0; i < VolunteerLocations.size(); i++) {
            Volunteer volunteerLocation = VolunteerLocations.get(i);
            addMarker(volunteerLocation);
        }

    }

    /**
     * @param volunteerLocation 志愿者位置
     */
    private void addMarker(Volunteer volunteerLocation) {

        // Each position is also appended to latLngList before its marker is drawn with the
        // volunteer icon.
        LatLng latlng = new LatLng(Double.valueOf(volunteerLocation.getCoordinate().getLatitude()), Double.valueOf(volunteerLocation.getCoordinate().getLongitude()));
        latLngList.add(latlng);
        MarkerOptions option = new MarkerOptions();
        option.position(latlng);
        Marker marker = aMap.addMarker(option);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_volunteer));
    }


    /**
     * 设置中间位置的标识
     */
    private void setMarkerOnCenter() {

        // Any previous needle is removed so only one exists. The new one is pinned at the pixel
        // centre of the container view: a 1080×1500 view puts it at (540, 750), and a view not yet
        // laid out puts it at (0, 0).
        View view = mainView.findViewById(R.id.volunteerLinearyout);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_needle_red));
        if (centerMarker != null) {
            centerMarker.remove();
        }
        centerMarker = aMap.addMarker(markerOptions.draggable(true));
        centerMarker.setPositionByPixels(view.getWidth() / 2, view.getHeight() / 2);

    }


    /**
     * 关闭ProgressDialog
     */
    private void dismissProgressDialog() {
        // Only acts on progressDialog when it is non-null.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returning false leaves the map's default marker-click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {



        return false;
    }
}
