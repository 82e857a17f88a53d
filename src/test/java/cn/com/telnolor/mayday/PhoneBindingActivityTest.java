/*
 * Runs the phone binding screen through the same cases as login. A valid number is stored and main
 * opens, while a wrong number shows the error and the screen stays. Continue opens main without
 * storing anything, and an already bound phone skips straight to main. Main opening is checked
 * with the login test's helper.
 */
package cn.com.telnolor.mayday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;

public class PhoneBindingActivityTest extends Screens {

    @Test
    public void aValidPhoneIsStoredAndMainOpens() {
        PhoneBindingActivity binding = open(PhoneBindingActivity.class);
        ((EditText) binding.findViewById(R.id.text_phone_no_binding)).setText("13812345678");
        binding.findViewById(R.id.button_phone_binding_confirm).performClick();

        assertEquals("13812345678", stored("phoneNo"));
        LoginActivityTest.assertOpensMain(binding);
    }

    @Test
    public void aWrongPhoneShowsTheError() {
        PhoneBindingActivity binding = open(PhoneBindingActivity.class);
        EditText phone = binding.findViewById(R.id.text_phone_no_binding);
        // The second digit is 2, so the number fails the phone check.
        phone.setText("12812345678");
        binding.findViewById(R.id.button_phone_binding_confirm).performClick();

        assertEquals("请输入有效的号码！", String.valueOf(phone.getError()));
        assertFalse(binding.isFinishing());
    }

    @Test
    public void continueOpensMainAndStoresNothing() {
        PhoneBindingActivity binding = open(PhoneBindingActivity.class);
        binding.findViewById(R.id.button_phone_binding_continue).performClick();

        LoginActivityTest.assertOpensMain(binding);
        assertEquals("", stored("phoneNo"));
    }

    @Test
    public void aBoundPhoneGoesStraightToMain() {
        storePhone("13812345678");
        LoginActivityTest.assertOpensMain(open(PhoneBindingActivity.class));
    }
}
