package cn.com.telnolor.mayday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.com.telnolor.mayday.rescue.MaydayFragment;

import org.junit.Test;

public class LoginActivityTest extends Screens {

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
        MainActivity main = startMain(next);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_mayday)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_content) instanceof MaydayFragment);
    }

    static MainActivity startMain(Intent intent) {
        return org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
