/*
 * Drives the login screen under Robolectric, using the test server and stored preferences of the
 * shared base class. With no phone stored, the screen shows a grey confirm button and no back
 * arrow. A stored phone sends it straight to the main screen's mayday tab. Confirm acts only once
 * text is typed, and then stores a valid number and opens main. Invalid numbers show an error and
 * store nothing, and continue opens main without storing.
 */
package cn.com.telnolor.mayday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.com.telnolor.mayday.rescue.MaydayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends Screens {

    /**
     * Also used by the phone binding tests: the screen must have started the main screen and
     * called finish on itself.
     */
    static void assertOpensMain(Activity entry) {
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void withoutPhoneTheLoginScreenOpens() {
        LoginActivity login = open(LoginActivity.class);

        assertEquals("登录", text(login.getWindow().getDecorView(), R.id.action_bar_title));
        ImageView confirm = login.findViewById(R.id.button_phone_binding_confirm);
        assertEquals(R.mipmap.btn_login_grey, shadowOf(confirm.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, login.findViewById(R.id.action_bar_back).getVisibility());
    }

    @Test
    public void withPhoneStoredItGoesStraightToTheMaydayTab() {
        storePhone("13812345678");
        LoginActivity login = open(LoginActivity.class);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Building main from the captured intent shows which tab that intent makes it open on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_mayday)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content) instanceof MaydayFragment);
    }

    @Test
    public void confirmWaitsForTextThenStoresAValidPhone() {
        LoginActivity login = open(LoginActivity.class);
        ImageView confirm = login.findViewById(R.id.button_phone_binding_confirm);
        EditText phone = login.findViewById(R.id.text_phone_no_binding);

        // With the field still empty the click must start nothing.
        confirm.performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        phone.setText("13812345678");
        // Typing text turns the confirm button red.
        assertEquals(R.mipmap.btn_login_red, shadowOf(confirm.getDrawable()).getCreatedFromResId());
        confirm.performClick();

        assertEquals("13812345678", stored("phoneNo"));
        assertOpensMain(login);
    }

    @Test
    public void anInvalidPhoneShowsTheErrorAndStaysWithNothingStored() {
        LoginActivity login = open(LoginActivity.class);
        EditText phone = login.findViewById(R.id.text_phone_no_binding);
        // The first number has 2 as its second digit and the second has only ten digits, so both
        // should fail the phone check.
        for (String wrong : new String[]{"12812345678", "1381234567"}) {
            phone.setText(wrong);
            login.findViewById(R.id.button_phone_binding_confirm).performClick();

            assertEquals("请输入有效的号码！", String.valueOf(phone.getError()));
        }
        // An empty string is what a missing key reads as, so this shows nothing was saved.
        assertEquals("", stored("phoneNo"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void continueOpensMainAndStoresNothing() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.button_phone_binding_continue).performClick();

        assertOpensMain(login);
        assertEquals("", stored("phoneNo"));
        // Opening login again still shows it, because continue left no phone stored.
        assertFalse(open(LoginActivity.class).isFinishing());
    }
}
