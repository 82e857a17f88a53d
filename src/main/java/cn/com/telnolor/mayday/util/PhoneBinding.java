/*
 * Reads, checks and stores the user's phone number under the key phoneNo in SharedHelper's mayday
 * store, building a new SharedHelper from mContext on each call. A missing or empty stored value
 * counts as unbound.
 */
package cn.com.telnolor.mayday.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBinding {
    private Context mContext;

    /**
     * Leaves mContext null; isEffectivePhoneNo is the only method that does not use it.
     */
    public PhoneBinding() {
    }

    public PhoneBinding(Context context) {
        this.mContext = context;
    }

    public boolean isPhoneBinding() {
        Boolean isBinding = true;
        String phoneNo = (new SharedHelper(mContext))
                .readByKeyFromMayday("phoneNo");
        if (phoneNo == null || phoneNo.length() == 0) {
            isBinding = false;
        }
        return isBinding;
    }

    public boolean isEffectivePhoneNo(String phone) {
        Boolean isEffective = true;
        if (phone == null || phone.length() == 0) {
            isEffective = false;
        } else {
            // 验证手机号码
            Pattern p = Pattern.compile("^[1][358][0-9]{9}$"); // 验证手机号
            Matcher m = p.matcher(phone);
            isEffective = m.matches();
        }
        return isEffective;
    }

    public boolean storePhoneNo(String phone) {
        Boolean refBoolean = true;
        SharedHelper sharedHelper = new SharedHelper(mContext);
        try {
            sharedHelper.saveOneToMayday("phoneNo", phone);
        } catch (Exception e) {
            // Any exception from saving is reported as false instead of being thrown.
            refBoolean = false;
        }

        return refBoolean;
    }

    public String getPhoneNo() {
        SharedHelper sharedHelper = new SharedHelper(mContext);
        String phoneNo = sharedHelper
                .readByKeyFromMayday("phoneNo");
        return phoneNo;
    }
}
