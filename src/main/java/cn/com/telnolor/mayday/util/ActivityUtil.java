/*
 * Handles an activity's small chores: one progress dialog reused between shows, short toasts,
 * direct phone calls and hiding the soft keyboard. Dialogs and toasts use the context, while the
 * call is started from the activity. The two-argument constructor lets those differ.
 */
package cn.com.telnolor.mayday.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Progress dialog, toasts, phone calls and the keyboard for one screen.
 */
public class ActivityUtil {
    private Activity mActivity;
    private Context mContext;
    private ProgressDialog progressDialog;

    public ActivityUtil(Activity activity) {
        this(activity, activity);
    }

    public ActivityUtil(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    public void showProgressDialog(String message) {
        // The dialog is created on first show and kept, so later shows only change its message;
        // dismissing before any show does nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void callPhone(String number) {
        // ACTION_CALL dials at once, without showing the dialer, and needs the CALL_PHONE
        // permission or startActivity throws a SecurityException; the number is appended as given.
        mActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void closeKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
