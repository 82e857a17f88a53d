/*
 * Starts the local JSON server, sets mayday.server to its URL before any activity is built, then
 * grants location, places the device and optionally stores a phone through Screens. It then builds
 * LoginActivity and, if that activity finishes after starting another one, builds MainActivity
 * from the started intent. After a fixed idle window it prints the screen's visible view tree
 * through the recursive print, then the latest dialog if one is still showing, and stops the
 * server.
 */
package cn.com.telnolor.mayday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.server.MaydayServer;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the stand-in server, points the app at it, places the
 * device at -Dposition (default 38.9140,121.6140), stores -Dphone as the bound phone when given,
 * opens the launcher activity under Robolectric, follows it to the screen it opens, and prints what
 * that screen shows once the server has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when -Dport is unset, which lets the server take a free port.
        MaydayServer server = MaydayServer.start(Integer.getInteger("port", 0));
        System.setProperty("mayday.server", server.url());
        Screens.grantLocation();
        // The position is latitude then longitude, split on the comma. A value with no comma
        // throws at position[1].
        String[] position = System.getProperty("position", "38.9140,121.6140").split(",");
        Screens.placeDevice(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        if (System.getProperty("phone") != null) {
            Screens.storePhone(System.getProperty("phone"));
        }
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only when the login screen finishes and has started another activity is MainActivity
        // built, from that intent, so its extras reach it.
        if (screen.isFinishing() && next != null) {
            screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        // The loop always runs the full 3 seconds, idling the main looper every 50 ms so replies
        // from the server are handled before printing.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Screens.idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (server " + server.url() + ")");
        print(screen.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        server.stop();
    }

    /**
     * An invisible view is dropped together with all its children, because the return comes before
     * the recursion. Views without a positive id print an empty id.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // EditText is tested before TextView because it is a TextView; in the other order, fields
        // would print as text and lose their hint.
        if (view instanceof EditText) {
            System.out.println(indent + "field " + id + ": " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "button " : "text ") + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + (view.hasOnClickListeners() ? "image button " : "image ") + id);
        } else if (view instanceof MapView) {
            System.out.println(indent + "map " + id + ":");
            // Each marker prints its position followed by the resource entry names of the icons
            // Screens.icons returns for it.
            for (Marker marker : ((MapView) view).getMap().getMapScreenMarkers()) {
                StringBuilder icons = new StringBuilder();
                for (int icon : Screens.icons(marker)) {
                    icons.append(' ').append(view.getResources().getResourceEntryName(icon));
                }
                System.out.println(indent + "  marker " + marker.getPosition().latitude + ", "
                        + marker.getPosition().longitude + icons);
            }
        }
        // Children are walked after the view's own line, two spaces deeper, whether or not the
        // view printed anything.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
