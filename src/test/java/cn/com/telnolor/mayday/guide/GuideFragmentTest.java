/*
 * Drives the guide tab: a collapsible tree of guide topics, the guide pages with their menu, and
 * the training sign-up flow through an agreement dialog and web pages. openTab fills the main and
 * view fields and waits for the training resources from the test server. Some tests change the
 * server's data or make it unreachable, and restore it in finally blocks. Every test reads the
 * screen back through the rows, image, loaded and tabBarHeight helpers.
 */
package cn.com.telnolor.mayday.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.TreeElement;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telnolor.mayday.MainActivity;
import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideFragmentTest extends Screens {
    private MainActivity main;
    private View view;

    /** Opens the guide tab once the training resources have arrived. */
    private void openTab() {
        main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tab_guide);
        // The last GuideFragment found provides the view; the tab click must already have added
        // it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuideFragment) {
                view = fragment.getView();
            }
        }
        ListView resources = view.findViewById(R.id.heart_association_detail);
        // The training list gets an adapter only once the resources have arrived, so waiting here
        // keeps later reads from finding no adapter.
        waitUntil(() -> resources.getAdapter() != null);
    }

    private List<String> rows() {
        ListView list = view.findViewById(R.id.guide_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's item is a TreeElement, and its content text is what the list shows.
            rows.add(((TreeElement) list.getAdapter().getItem(i)).getContentText());
        }
        return rows;
    }

    private void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // idle lets the tap's effects settle before the next assertion.
        idle();
    }

    private static int image(View row, int id) {
        // Gives the resource id the ImageView's drawable was made from, so icons compare against
        // R.mipmap or R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String loaded(int webView) {
        return shadowOf((WebView) view.findViewById(webView)).getLastLoadedUrl();
    }

    private int tabBarHeight() {
        // The tab bar is hidden by setting its layout height, so its height shows whether it is
        // visible.
        return main.findViewById(R.id.main_tab_bar).getLayoutParams().height;
    }

    @Test
    public void theTreeCollapsesAndExpandsItsBranches() {
        openTab();
        ListView list = view.findViewById(R.id.guide_list_view);
        // Every branch starts expanded: an open branch shows hide_aed_list and a leaf shows
        // arrow_right_grey.
        assertEquals(Arrays.asList("CPR", "CPR介绍", "CPR使用", "胸外按压", "人工呼吸", "CPR注意事项", "AED", "AED介绍", "AED使用", "AED注意事项"), rows());
        assertEquals(R.mipmap.hide_aed_list, image(list.getAdapter().getView(0, null, list), R.id.itemImageView));
        assertEquals(R.mipmap.arrow_right_grey, image(list.getAdapter().getView(1, null, list), R.id.itemImageView));

        // Tapping CPR使用 at row 2 hides its two children.
        tapRow(list, 2);
        assertEquals(Arrays.asList("CPR", "CPR介绍", "CPR使用", "CPR注意事项", "AED", "AED介绍", "AED使用", "AED注意事项"), rows());
        // Tapping CPR hides the rest of its branch and switches its icon to open_aed_list.
        tapRow(list, 0);
        assertEquals(Arrays.asList("CPR", "AED", "AED介绍", "AED使用", "AED注意事项"), rows());
        assertEquals(R.mipmap.open_aed_list, image(list.getAdapter().getView(0, null, list), R.id.itemImageView));
        tapRow(list, 0);
        // Opening CPR again brings back CPR使用 still collapsed, so each branch keeps its own state.
        assertEquals(Arrays.asList("CPR", "CPR介绍", "CPR使用", "CPR注意事项", "AED", "AED介绍", "AED使用", "AED注意事项"), rows());
        // Opening CPR使用 again puts 胸外按压 back at row 3.
        tapRow(list, 2);
        assertEquals("胸外按压", rows().get(3));
    }

    @Test
    public void aPageOpensWithItsMenuAndBackReturnsToTheList() {
        openTab();
        // Row 3 is 胸外按压, a leaf, so tapping it opens its page instead of folding the tree.
        tapRow(view.findViewById(R.id.guide_list_view), 3);
        assertTrue(shown(view, R.id.guide_web_view));
        assertEquals("http://guide.example/guide/ChestCompression.html", loaded(R.id.guide_web_view));
        assertEquals("胸外按压", text(view, R.id.action_bar_title));
        assertTrue(shown(view, R.id.action_bar_back) && shown(view, R.id.action_bar_right_btn_img));

        click(view, R.id.action_bar_right_btn_img);
        assertTrue(shown(view, R.id.guide_menu_view_panel));
        ListView menu = view.findViewById(R.id.guide_menu_view);
        // The menu has seven entries; entry 0 has red text and entry 2 does not.
        assertEquals(7, menu.getAdapter().getCount());
        View first = menu.getAdapter().getView(0, null, menu);
        assertEquals("CPR介绍", text(first, R.id.guide_title));
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.guide_title)).getCurrentTextColor());
        assertEquals(R.mipmap.arrow_right_grey, image(first, R.id.itemImageView));
        assertNotEquals(Color.RED, ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.guide_title)).getCurrentTextColor());

        // Choosing entry 6 loads the AED注意事项 page and closes the menu.
        tapRow(menu, 6);
        assertEquals("http://guide.example/guide/AedNote.html", loaded(R.id.guide_web_view));
        assertEquals("AED注意事项", text(view, R.id.action_bar_title));
        assertFalse(shown(view, R.id.guide_menu_view_panel));

        click(view, R.id.action_bar_back);
        assertTrue(shown(view, R.id.guide_list_view));
        assertFalse(shown(view, R.id.guide_web_view));
        // Going back also resets the WebView to about:blank, besides showing the list again.
        assertEquals("about:blank", loaded(R.id.guide_web_view));
        assertEquals("急救指南", text(view, R.id.action_bar_title));
    }

    @Test
    public void pagesOpenWithoutTheTrainingResources() {
        withServerUnreachable(() -> {
            main = open(MainActivity.class);
            click(main.getWindow().getDecorView(), R.id.tab_guide);
            // The guide fragment is taken as the second fragment; openTab is not used because it
            // would wait for resources that never arrive.
            view = main.getSupportFragmentManager().getFragments().get(1).getView();
            waitUntil(() -> "暂时无法接通,请重试!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("急救指南", text(view, R.id.action_bar_title));
            // Guide pages open even though the resources failed to load.
            tapRow(view.findViewById(R.id.guide_list_view), 3);
            assertEquals("胸外按压", text(view, R.id.action_bar_title));
            click(view, R.id.action_bar_back);
            assertTrue(shown(view, R.id.guide_list_view));
        });
    }

    @Test
    public void aSingleTrainingResourceIsListedAlone() {
        // One of the server's two training entries is removed before the tab opens, so only one
        // resource is listed.
        ArrayNode training = (ArrayNode) ReflectionHelpers.<JsonNode>getField(server, "data").get("training");
        JsonNode second = training.remove(1);
        try {
            openTab();
            assertEquals(1, ((ListView) view.findViewById(R.id.heart_association_detail)).getAdapter().getCount());
        } finally {
            // The entry goes back at the same index even if the test fails.
            training.insert(1, second);
        }
    }

    @Test
    public void trainingSignUpGoesThroughTheAgreementDialog() {
        openTab();
        click(view, R.id.action_train_image);
        assertEquals("培训报名", text(view, R.id.action_bar_title));
        ListView resources = view.findViewById(R.id.heart_association_detail);
        View second = resources.getAdapter().getView(1, null, resources);
        assertEquals(Arrays.asList("沈阳心脏协会", "现已有志愿者人数56人"),
                Arrays.asList(text(second, R.id.heart_association_name), text(second, R.id.heart_association_count)));
        // idle lets the resource's picture load before its icon is read.
        idle();
        assertEquals(R.mipmap.volunteer_head_default, image(second, R.id.heart_association_picture));

        tapRow(resources, 0);
        assertEquals("《红十字会》", dialogText(R.id.dialog_content_center));
        assertEquals("我已阅读《红十字会》协议", dialogText(R.id.dialog_content_read));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The "read" box starts checked; tapping the text beside it unchecks it.
        assertEquals(R.drawable.is_choose, image(dialog, R.id.read_enlist_btn));
        clickInDialog(R.id.dialog_content_read);
        assertEquals(R.drawable.dis_choose, image(dialog, R.id.read_enlist_btn));
        clickInDialog(R.id.dialog_btn_right);
        // With the box unchecked, the right button only shows a toast.
        assertEquals("请点击“我已阅读协议！”", ShadowToast.getTextOfLatestToast());
        clickInDialog(R.id.dialog_content_read);
        assertEquals(R.drawable.is_choose, image(dialog, R.id.read_enlist_btn));
        // With the box checked again, the right button closes the dialog and opens the sign-up
        // page of the first resource.
        clickInDialog(R.id.dialog_btn_right);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("大连红十字会", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-test.example/volunteers/trainingSignUp/123,345", loaded(R.id.volunteer_authentication_view));
        // Back leaves the sign-up page for the resource list, then the list for the guide tree.
        click(view, R.id.action_bar_back);
        assertEquals("培训报名", text(view, R.id.action_bar_title));
        assertTrue(shown(view, R.id.heart_association_info));
        click(view, R.id.action_bar_back);
        assertEquals("急救指南", text(view, R.id.action_bar_title));
        assertTrue(shown(view, R.id.guide_list_view));

        click(view, R.id.action_train_image);
        tapRow(resources, 1);
        // The left button of the dialog closes it without opening any page.
        clickInDialog(R.id.dialog_btn_left);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAgreementPageHidesTheTabBarUntilAnswered() {
        openTab();
        int barHeight = tabBarHeight();
        click(view, R.id.action_train_image);
        tapRow(view.findViewById(R.id.heart_association_detail), 1);
        // Tapping the agreement name in the dialog opens the agreement page and sets the tab bar
        // height to 0.
        clickInDialog(R.id.dialog_content_center);
        assertEquals("沈阳心脏协会协议", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-test.example/volunteers/authorization/123", loaded(R.id.volunteer_authentication_view));
        assertEquals(0, tabBarHeight());

        // Refusing returns to the resource list and gives the tab bar its height from before.
        click(view, R.id.un_agree_btn);
        assertEquals("培训报名", text(view, R.id.action_bar_title));
        assertEquals(barHeight, tabBarHeight());

        tapRow(view.findViewById(R.id.heart_association_detail), 1);
        clickInDialog(R.id.dialog_content_center);
        // Agreeing goes on to the sign-up page and also gives the tab bar its height back.
        click(view, R.id.agree_btn);
        assertEquals("沈阳心脏协会", text(view, R.id.action_bar_title));
        assertEquals("https://volunteer-test.example/volunteers/trainingSignUp/123,345", loaded(R.id.volunteer_authentication_view));
        assertEquals(barHeight, tabBarHeight());
    }
}
