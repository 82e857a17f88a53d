/*
 * Hosts the app's five tabs in one frame, switching them through a radio group and watching layout
 * so the tab bar collapses while the soft keyboard is up. Each tab fragment is made on its first
 * selection and afterwards only hidden and shown, so it stays alive between visits. Map tabs also
 * have their mapView toggled between GONE and VISIBLE around hide and show. On Android 6 and
 * later, if location is off, it opens location settings and asks for location permission when the
 * user comes back. A second Back press within two seconds ends the process.
 */
package cn.com.telnolor.mayday;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.telnolor.mayday.aed.AedFragment;
import cn.com.telnolor.mayday.guide.GuideFragment;
import cn.com.telnolor.mayday.hospital.HospitalFragment;
import cn.com.telnolor.mayday.rescue.MaydayFragment;
import cn.com.telnolor.mayday.user.UserMessageFragment;
import cn.com.telnolor.mayday.util.Constants;
import cn.com.telnolor.mayday.util.NetUtil;

import com.tendcloud.tenddata.TCAgent;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{
    private RadioButton tab_mayday;
    private RadioGroup main_tab_bar;
    private RelativeLayout mainLayout;
    private RelativeLayout.LayoutParams onLinearParams;
    /**
     * Cleared by setKeyboardListenerOff to stop the layout listener from resizing the tab bar;
     * setKeyboardListenerOn resumes it.
     */
    private boolean keyboardListenerOn = true;
    private FragmentManager fragmentManager;
    private MaydayFragment maydayFragment;
    public AedFragment aedFragment;
    private HospitalFragment hospitalFragment;
    private GuideFragment guideFragment;
    private UserMessageFragment userMessageFragment;
    /**
     * Time in milliseconds of the last Back press that showed the exit hint; zero means there has
     * been none yet.
     */
    private long exitTime = 0;
    /**
     * Screen density in dots per inch, read once in onCreate and used to turn the 50 dp tab bar
     * height into pixels.
     */
    private int dpi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved tab fragments are not restored: the tabs below make new ones, and restored ones
        // would stay on screen beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        mainLayout = (RelativeLayout) findViewById(R.id.main_activity_layout);
        main_tab_bar = (RadioGroup) findViewById(R.id.main_tab_bar);
        main_tab_bar.setOnCheckedChangeListener(this);
        // dpi is read before the keyboard listener is added, because setTabHostOn divides by it.
        initDensityDpi();
        controlKeyboard();
        askForPermission();
        tab_mayday = (RadioButton) findViewById(R.id.tab_mayday);
        // Checking the first tab fires onCheckedChanged, which builds and shows the rescue
        // fragment; this works only because the listener was set above.
        tab_mayday.setChecked(true);
    }

    public void askForPermission(){
        // API 23 is Android 6, the first level with runtime permissions.
        if (Build.VERSION.SDK_INT >= 23){
            //判断是否允许定位
            if (!NetUtil.isLocationOpen(this.getApplicationContext())){//跳转到手机结定位界面
                Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result comes back in onActivityResult under the same request code.
                startActivityForResult(enableLocate, Constants.REQUEST_LOCATION_PERMISSION );
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission is requested only on return from settings with location turned on; if
        // location is still off, nothing is asked.
        if(requestCode == Constants.REQUEST_LOCATION_PERMISSION){
            if (NetUtil.isLocationOpen(this.getApplicationContext())){
                //判断是否允许定位
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Coarse and fine location are requested together under the same request code.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            Constants.REQUEST_LOCATION_PERMISSION);
                    // The toast shows only when the system reports an earlier refusal, and it
                    // appears beside the permission dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {//判断是否需要请求权
                        Toast.makeText(MainActivity.this, "需要定位权限，请授权！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDensityDpi() {
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        dpi = metric.densityDpi;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One transaction per tab change: every existing fragment is hidden, the chosen one is
        // added if new or else shown, and all of it is committed together.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hiddenAllFragment(fragmentTransaction);
        switch (checkedId) {
            case R.id.tab_mayday:
                TCAgent.onPageStart(getApplicationContext(), "紧急救援");
                if (maydayFragment == null) {
                    maydayFragment = new MaydayFragment();
                    fragmentTransaction.add(R.id.frameLayout_content, maydayFragment);
                } else {
                    // On later visits the map view that hiddenAllFragment set to GONE is made
                    // visible again before the fragment is shown.
                    maydayFragment.mapView.setVisibility(View.VISIBLE);
                }
                fragmentTransaction.show(maydayFragment);
                TCAgent.onPageEnd(getApplicationContext(), "紧急救援");
                break;
            case R.id.tab_aed:
                TCAgent.onPageStart(getApplicationContext(), "寻找AED");
                if (aedFragment == null) {
                    aedFragment = new AedFragment();
                    fragmentTransaction.add(R.id.frameLayout_content, aedFragment);
                } else {
                    aedFragment.mapView.setVisibility(View.VISIBLE);
                }
                fragmentTransaction.show(aedFragment);
                TCAgent.onPageEnd(getApplicationContext(), "寻找AED");
                break;
            case R.id.tab_hospital:
                TCAgent.onPageStart(getApplicationContext(), "附近医院");
                if (hospitalFragment == null) {
                    hospitalFragment = new HospitalFragment();
                    fragmentTransaction.add(R.id.frameLayout_content, hospitalFragment);
                } else {
                    hospitalFragment.mapView.setVisibility(View.VISIBLE);
                }
                fragmentTransaction.show(hospitalFragment);
                TCAgent.onPageEnd(getApplicationContext(), "附近医院");
                break;
            // The guide and user tabs have no map view to restore, so they are only added or
            // shown.
            case R.id.tab_guide:
                TCAgent.onPageStart(getApplicationContext(), "急救指南");
                if (guideFragment == null) {
                    guideFragment = new GuideFragment();
                    fragmentTransaction.add(R.id.frameLayout_content, guideFragment);
                }
                fragmentTransaction.show(guideFragment);
                TCAgent.onPageEnd(getApplicationContext(), "急救指南");
                break;
            case R.id.tab_user:
                TCAgent.onPageStart(getApplicationContext(), "我的信息");
                if (userMessageFragment == null) {
                    userMessageFragment = new UserMessageFragment();
                    fragmentTransaction.add(R.id.frameLayout_content, userMessageFragment);
                }
                fragmentTransaction.show(userMessageFragment);
                TCAgent.onPageEnd(getApplicationContext(), "我的信息");
                break;
            // An unknown id still commits the transaction, which leaves every fragment hidden.
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Only fragments already created are touched; tabs never opened are still null and are
     * skipped.
     */
    private void hiddenAllFragment(FragmentTransaction fragmentTransaction) {
        if (aedFragment != null) {
            // Hiding the fragment takes effect only at commit and does not change its map view, so
            // map tabs also set that view to GONE directly.
            aedFragment.mapView.setVisibility(View.GONE);
            fragmentTransaction.hide(aedFragment);
        }
        if (guideFragment != null) {
            fragmentTransaction.hide(guideFragment);
        }
        if (maydayFragment != null) {
            maydayFragment.mapView.setVisibility(View.GONE);
            fragmentTransaction.hide(maydayFragment);
            maydayFragment.mapView.setVisibility(View.GONE);
        }
        if (hospitalFragment != null) {
            hospitalFragment.mapView.setVisibility(View.GONE);
            fragmentTransaction.hide(hospitalFragment);
            hospitalFragment.mapView.setVisibility(View.GONE);
        }
        if (userMessageFragment != null) {
            fragmentTransaction.hide(userMessageFragment);
        }
    }

    /**
     * Collapses the tab bar to zero height while the keyboard is up; it is called from the layout
     * listener.
     */
    public void setTabHostGone() {
        RelativeLayout.LayoutParams linearParams;
        linearParams = (RelativeLayout.LayoutParams) main_tab_bar.getLayoutParams();
        // Setting the same height again would ask for another layout pass, and the listener below
        // would then run again without end.
        if (linearParams.height == 0) {
            return;
        }
        linearParams.height = 0;
        main_tab_bar.setLayoutParams(linearParams);
    }

    public void setTabHostOn() {
        onLinearParams = (RelativeLayout.LayoutParams) main_tab_bar.getLayoutParams();
        // 50 dp in pixels: at 480 dpi this is 480 * 50 / 160 = 150 px, and integer division drops
        // any fraction, so 213 dpi gives 66. An unchanged height returns early for the same reason
        // as in setTabHostGone.
        if (onLinearParams.height == dpi * 50 / DisplayMetrics.DENSITY_DEFAULT) {
            return;
        }
        onLinearParams.height = dpi * 50 / DisplayMetrics.DENSITY_DEFAULT;
        main_tab_bar.setLayoutParams(onLinearParams);
    }

    /**
     * While the listener is off, layout changes leave the tab bar height as it is.
     */
    public void setKeyboardListenerOff() {
        this.keyboardListenerOn = false;
    }

    public void setKeyboardListenerOn() {
        this.keyboardListenerOn = true;
    }

    private void controlKeyboard() {
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the window's tree, not only when the keyboard
                // changes.
                if (keyboardListenerOn) {
                    Rect rect = new Rect();
                    mainLayout.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = mainLayout.getRootView().getHeight();
                    // Height hidden below the visible frame: with a 1920 px root view and the
                    // frame bottom at 1100, the difference is 820, which counts as the keyboard
                    // showing; 100 px or less counts as no keyboard.
                    int heightDifference = screenHeight - rect.bottom;
                    boolean visible = heightDifference > 100;
                    if (visible) {
                        setTabHostGone();
                    } else {
                        setTabHostOn();
                    }
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first press, or one more than 2000 ms after the last hint, shows the hint and
            // restarts the window; a press within it exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process after finish, not just this activity.
                System.exit(0);
            }
            // Returning true consumes Back, so the default handling does not also finish the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
