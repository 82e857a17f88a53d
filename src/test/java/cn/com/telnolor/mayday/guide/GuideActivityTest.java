/*
 * Checks that the guide activity loads the page named by its "urlString" extra into its WebView,
 * and loads tapped links in the same WebView. The second test applies the app theme before setup
 * and expects the activity to start and load the page as before.
 */
package cn.com.telnolor.mayday.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.com.telnolor.mayday.R;
import cn.com.telnolor.mayday.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideActivityTest extends Screens {

    @Test
    public void itOpensTheGivenPageAndKeepsFollowedLinks() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(app(), GuideActivity.class)
                .putExtra("urlString", "http://guide.example/guide/CprNote.html")).setup().get();
        WebView web = guide.findViewById(R.id.main_web);
        assertEquals("http://guide.example/guide/CprNote.html", shadowOf(web).getLastLoadedUrl());

        // The client returns true and loads the link itself, so the WebView's last URL becomes the
        // link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://guide.example/guide/AedUse.html"));
        assertEquals("http://guide.example/guide/AedUse.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void itOpensUnderAThemeWithoutTheFrameworkBar() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app(), GuideActivity.class).putExtra("urlString", "http://guide.example/guide/CprNote.html"));
        // The theme is set on the not yet created activity, so setup builds it under AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        WebView web = controller.setup().get().findViewById(R.id.main_web);
        assertEquals("http://guide.example/guide/CprNote.html", shadowOf(web).getLastLoadedUrl());
    }
}
