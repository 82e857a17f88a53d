/*
 * Drives the user-info tab of MainActivity under Robolectric and checks what its form and pages
 * show. Most tests start with openTab, which finds the UserMessageFragment among the activity's
 * fragments and keeps the activity in main and the fragment's root view in view. The helpers fill,
 * color, loaded and tabBarHeight all read those two fields, so openTab has to run before any of
 * them. KEYS and FIELDS are parallel arrays: entry i pairs a stored preference key with the text
 * field that shows it. The tests cover loading saved values, validation on save, the date and
 * relation pickers, and the training sign-up and volunteer-authentication pages, judged by titles,
 * WebView URLs and the tab bar height.
 */
package cn.com.telnolor.mayday.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;
import cn.com.telnolor.mayday.util.SharedHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class UserMessageFragmentTest extends Screens {
    /**
     * Index i here lines up with FIELDS[i] and with the position of each value in the arrays
     * passed to fill and in the saved values of theFormShowsWhatWasSaved.
     */
    private static final String[] KEYS = {"userName", "userGender", "phoneNo", "userBirthDate", "userIdCardNum",
            "userContactName", "userContactTel", "userContactRelation"};
    /**
     * Gender has id 0 because radio buttons show it, not a text field. fill and the first test
     * skip entries equal to 0, so findViewById is never asked for id 0.
     */
    private static final int[] FIELDS = {R.id.name_user, 0, R.id.tel_user, R.id.birthDate_user, R.id.idCardNum_user,
            R.id.name_Contact, R.id.tel_contact, R.id.relation_contact};
    /**
     * main and view are replaced on every openTab. For example, the first test reopens the tab
     * after changing the stored gender and then reads the fresh view.
     */
    private MainActivity main;
    private View view;

    private void openTab() {
        main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tab_user);
        // The fragment is picked by type, not by position, because the manager holds more than one
        // fragment (the server-unreachable test takes index 1).
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserMessageFragment) {
                view = fragment.getView();
            }
        }
        // openTab returns only once the lambda sees an adapter on the training-resource list, so
        // tests that read its rows find them set.
        ListView resources = view.findViewById(R.id.heart_association_detail);
        waitUntil(() -> resources.getAdapter() != null);
    }

    /**
     * Values come in KEYS order. Position 1 (gender) is skipped, so the "" passed there is a
     * placeholder. Fewer values than FIELDS leave the remaining fields as they were, while more
     * than eight would overrun FIELDS.
     */
    private void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            if (FIELDS[i] != 0) {
                ((EditText) view.findViewById(FIELDS[i])).setText(values[i]);
            }
        }
    }

    /**
     * Save marks invalid fields by their text colour: the tests expect Color.RED after a failed
     * save and Color.BLACK after a successful one.
     */
    private int color(int field) {
        return ((TextView) view.findViewById(field)).getCurrentTextColor();
    }

    /**
     * Reads the last URL handed to the WebView through Robolectric's shadow, so a test can see
     * which page was opened without loading it.
     */
    private String loaded() {
        return shadowOf((WebView) view.findViewById(R.id.volunteer_authentication_view)).getLastLoadedUrl();
    }

    /**
     * Read from the layout params, not the measured size: the tests expect 0 while an agreement
     * page shows and the earlier value once the flow moves on.
     */
    private int tabBarHeight() {
        return main.findViewById(R.id.main_tab_bar).getLayoutParams().height;
    }

    @Test
    public void theFormShowsWhatWasSaved() {
        // The gender "男" must check btnMan. Storing "女" and reopening must then check btnWoman,
        // which shows the radio follows the stored value.
        String[] saved = {"张三", "男", "13812345678", "1990/5/8", "21020219900508123X", "李四", "13900000000", "父母"};
        SharedHelper helper = new SharedHelper(app());
        for (int i = 0; i < KEYS.length; i++) {
            helper.saveOneToMayday(KEYS[i], saved[i]);
        }
        openTab();
        assertEquals("我的信息", text(view, R.id.action_bar_title));
        for (int i = 0; i < KEYS.length; i++) {
            if (FIELDS[i] != 0) {
                assertEquals(saved[i], text(view, FIELDS[i]));
            }
        }
        assertTrue(((RadioButton) view.findViewById(R.id.btnMan)).isChecked());

        helper.saveOneToMayday("userGender", "女");
        openTab();
        assertTrue(((RadioButton) view.findViewById(R.id.btnWoman)).isChecked());
    }

    @Test
    public void saveNamesEveryWrongFieldOrSavesThemAll() {
        openTab();
        // Three values break the rules in RegexValidationTest: the phone starts 12, the ID number
        // has 10 characters, and the contact phone is "123". The toast must name all three, in the
        // order phone, contact phone, ID number.
        fill("张三", "", "12812345678", "1990/5/8", "2102021990", "李四", "123", "");
        click(view, R.id.action_bar_right_btn_img);
        assertEquals("请输入正确的 电话号码 联系人电话 身份证号码", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, color(R.id.tel_user));
        assertEquals(Color.RED, color(R.id.tel_contact));
        assertEquals(Color.RED, color(R.id.idCardNum_user));
        // The name was valid, yet the test expects it unstored, so one bad field blocks the whole
        // save.
        assertEquals("", stored("userName"));

        // An empty contact phone and an empty relation pass validation, and both are stored as "".
        fill("张三", "", "13812345678", "1990/5/8", "21020219900508123X", "李四", "", "");
        ((RadioButton) view.findViewById(R.id.btnWoman)).setChecked(true);
        click(view, R.id.action_bar_right_btn_img);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // tel_user turned red in the failed save and must be black again, so a successful save
        // resets the error colour.
        assertEquals(Color.BLACK, color(R.id.tel_user));
        // The stored gender comes from the checked radio button ("女" from btnWoman), not from a
        // text field.
        assertEquals(Arrays.asList("张三", "女", "13812345678", "1990/5/8", "21020219900508123X", "李四", "", ""),
                Arrays.asList(stored("userName"), stored("userGender"), stored("phoneNo"), stored("userBirthDate"),
                        stored("userIdCardNum"), stored("userContactName"), stored("userContactTel"), stored("userContactRelation")));
    }

    @Test
    public void birthDateAndRelationArePicked() {
        openTab();
        click(view, R.id.birthDate_user);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May. The field must read "1990/5/8", the
        // same format the stored birth date uses.
        picker.updateDate(1990, 4, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990/5/8", text(view, R.id.birthDate_user));

        ((EditText) view.findViewById(R.id.relation_contact)).setText("朋友");
        // The relation dialog is confirmed without touching its radio group, and the text typed
        // before opening it ("朋友") must stay.
        click(view, R.id.relation_contact);
        AlertDialog relation = (AlertDialog) ShadowDialog.getLatestDialog();
        relation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("朋友", text(view, R.id.relation_contact));

        click(view, R.id.relation_contact);
        relation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the second child of relation_group and confirming must write "配偶" into the
        // field.
        RadioGroup group = relation.findViewById(R.id.relation_group);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        relation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("配偶", text(view, R.id.relation_contact));
    }

    @Test
    public void trainingEnlistSignsUpThroughTheAgreement() {
        openTab();
        // The training page lists the resources loaded during openTab; row 1 must show the
        // association name "沈阳心脏协会".
        click(view, R.id.train_enlist_btn);
        assertEquals("培训报名", text(view, R.id.action_bar_title));
        ListView resources = view.findViewById(R.id.heart_association_detail);
        assertEquals("沈阳心脏协会", text(resources.getAdapter().getView(1, null, resources), R.id.heart_association_name));

        // Clicking row 0 opens an agreement dialog. Its right button leads to a page titled with
        // the resource's name and to the trainingSignUp URL carrying "123,345".
        resources.performItemClick(resources.getAdapter().getView(0, null, resources), 0, 0);
        idle();
        assertEquals("我已阅读《红十字会》协议", dialogText(R.id.dialog_content_read));
        clickInDialog(R.id.dialog_btn_right);
        assertEquals("大连红十字会", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-portal.example/volunteers/trainingSignUp/123,345", loaded());
        // Back leaves the sign-up page and returns to the training list, not to the info form.
        click(view, R.id.action_bar_back);
        assertEquals("培训报名", text(view, R.id.action_bar_title));

        // Row 1's dialog, confirmed through dialog_content_center, opens that association's
        // agreement page. The page hides the tab bar by setting its height to 0.
        resources.performItemClick(resources.getAdapter().getView(1, null, resources), 1, 1);
        idle();
        clickInDialog(R.id.dialog_content_center);
        assertEquals("沈阳心脏协会协议", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-portal.example/volunteers/authorization/123", loaded());
        assertEquals(0, tabBarHeight());
        click(view, R.id.action_bar_back);
        assertEquals("培训报名", text(view, R.id.action_bar_title));
        // The second back leaves training entirely: the title returns to the info form and the
        // association info view must be hidden.
        click(view, R.id.action_bar_back);
        assertEquals("我的信息", text(view, R.id.action_bar_title));
        assertFalse(shown(view, R.id.heart_association_info));
    }

    @Test
    public void theAuthenticationPagesOpenWithoutTheTrainingResources() {
        withServerUnreachable(() -> {
            main = open(MainActivity.class);
            click(main.getWindow().getDecorView(), R.id.tab_user);
            // openTab is not used here, because its wait on the resource list's adapter is
            // replaced by a wait for the failure toast. The fragment is therefore taken by
            // position.
            view = main.getSupportFragmentManager().getFragments().get(1).getView();
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            // Even with the training resources never loaded, the red-cross choice must still load
            // the authorization URL.
            click(view, R.id.volunteer_authentication_btn);
            click(view, R.id.red_cross_img);
            assertEquals("https://volunteer-portal.example/volunteers/authorization/123", loaded());
        });
    }

    @Test
    public void volunteerAuthenticationGoesThroughTheChosenAgreement() {
        openTab();
        // The tab bar height is kept from before any navigation so the test can check, after
        // agreeing, that the bar gets this height back.
        int barHeight = tabBarHeight();
        click(view, R.id.volunteer_authentication_btn);
        assertEquals("志愿者认证", text(view, R.id.action_bar_title));
        assertTrue(shown(view, R.id.volunteer_authentication_choose));

        click(view, R.id.red_cross_img);
        assertEquals("红十字会协议", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-portal.example/volunteers/authorization/123", loaded());
        assertEquals(0, tabBarHeight());
        // Disagreeing goes back to the choice page instead of going forward.
        click(view, R.id.un_agree_btn);
        assertEquals("志愿者认证", text(view, R.id.action_bar_title));

        click(view, R.id.health_care_provider_img);
        assertEquals("医护人员协议", text(view, R.id.action_bar_title));
        // Agreeing to the health-care agreement goes forward to the certification page with the
        // createAuditCertification URL for "123,123", and the tab bar shows again.
        click(view, R.id.agree_btn);
        assertEquals("资格认证", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-portal.example/volunteers/createAuditCertification/123,123", loaded());
        assertEquals(barHeight, tabBarHeight());

        // Each back undoes one step, so three backs walk from certification to agreement to the
        // choice page and back to the info form.
        click(view, R.id.action_bar_back);
        assertEquals("医护人员协议", text(view, R.id.action_bar_title));
        click(view, R.id.action_bar_back);
        assertEquals("志愿者认证", text(view, R.id.action_bar_title));
        click(view, R.id.action_bar_back);
        assertEquals("我的信息", text(view, R.id.action_bar_title));
        assertTrue(shown(view, R.id.user_info_content));
    }
}
