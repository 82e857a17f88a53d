/*
 * Gate screen shown before the main screen. If PhoneBinding reports a number already bound, it
 * forwards straight to MainActivity. Otherwise it shows a form where the user can enter a number,
 * which is validated and stored before forwarding, or skip binding without storing anything.
 */
package cn.com.telnolor.mayday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.telnolor.mayday.util.PhoneBinding;

public class PhoneBindingActivity extends Activity{

    private Button confirmButton;
    private LinearLayout continueButton;
    private EditText phoneText;
    /**
     * Package-private and created in onCreate before any click listener can fire, so the listeners
     * can use it without a null check.
     */
    PhoneBinding phoneBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the binding check, so it is inflated even when the activity
        // forwards at once.
        setContentView(R.layout.phone_binding);
        phoneBinding = new PhoneBinding(getApplicationContext());
        if(phoneBinding.isPhoneBinding()){
            jumpToMainActivity();
        }else {
            initView();
        }
    }

    private void jumpToMainActivity(){
        Intent intent = new Intent();
        intent.setClass(PhoneBindingActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in MainActivity does
        // not return to the binding form.
        finish();
    }

    /**
     * Views are looked up only on the unbound path; when the activity forwards right away these
     * fields stay null.
     */
    private void initView(){
        confirmButton = (Button) findViewById(R.id.button_phone_binding_confirm);
        continueButton = (LinearLayout) findViewById(R.id.button_phone_binding_continue);
        phoneText = (EditText) findViewById(R.id.text_phone_no_binding);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNo = phoneText.getText().toString();
                // Only a number accepted by isEffectivePhoneNo is stored; otherwise an error is
                // shown on the field and the user stays here.
                if(phoneBinding.isEffectivePhoneNo(phoneNo)){
                    phoneBinding.storePhoneNo(phoneNo);
                    jumpToMainActivity();
                }else {
                    phoneText.setError("请输入有效的号码！");
                }
            }
        });

        // Skipping forwards without storing a number.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMainActivity();
            }
        });

    }

}
