/*
 * Shows a phone-number login screen, or goes straight to MainActivity when PhoneBinding reports a
 * number already bound. A text watcher keeps notClickable in step with the field: an empty field
 * shows a grey confirm image and blocks clicks, and any text shows red and allows them. Confirm
 * checks the number with PhoneBinding, stores it and moves on, while continue moves on without
 * storing anything.
 */
package cn.com.telnolor.mayday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telnolor.mayday.util.PhoneBinding;

public class LoginActivity extends Activity {
    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private ImageView confirmButton;
    private ImageView continueButton;
    private EditText phoneText;
    /**
     * Starts true because the field begins empty; only onTextChanged changes it.
     */
    private boolean notClickable = true;
    PhoneBinding phoneBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        phoneBinding = new PhoneBinding(getApplicationContext());
            // The views are set up only when this screen will stay; on the bound path they are
            // left unset.
            if (phoneBinding.isPhoneBinding()) {
                jumpToMainActivity();
            } else {
                initActionBar();
                initView();
                initEditText();
            }
    }

    private void jumpToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back in MainActivity does not return
        // to login.
        finish();
    }

    private void initActionBar() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView) findViewById(R.id.action_bar_back);
        actionBarTitle.setText("登录");
        actionBarBack.setVisibility(View.GONE);
    }

    private void initView() {
        confirmButton = (ImageView) findViewById(R.id.button_phone_binding_confirm);
        continueButton = (ImageView) findViewById(R.id.button_phone_binding_continue);
        phoneText = (EditText) findViewById(R.id.text_phone_no_binding);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the field is empty do nothing, and no error is shown.
                if (!notClickable) {
                    String phoneNo = phoneText.getText().toString();
                    if (!phoneBinding.isEffectivePhoneNo(phoneNo)) {
                        // Invalid input keeps the user on this screen with an error on the field,
                        // and nothing is stored.
                        phoneText.setError("请输入有效的号码！");
                    } else {
                        phoneBinding.storePhoneNo(phoneNo);
                        jumpToMainActivity();
                    }
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMainActivity();
            }
        });
    }

    private void initEditText() {
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of zero, for example after deleting the last digit, turns the button
                // grey and blocks clicks again.
                if (s.length() == 0) {
                    confirmButton.setImageResource(R.mipmap.btn_login_grey);
                    notClickable = true;
                } else {
                    confirmButton.setImageResource(R.mipmap.btn_login_red);
                    notClickable = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
