package cn.com.telnolor.mayday.util;

public class RegexValidation {

    /**
     * The same rule as the bound phone number: 11 digits, 1 then 3, 5 or 8.
     */
    public static boolean isMobile(String mobile) {
        return new PhoneBinding().isEffectivePhoneNo(mobile);
    }

    /**
     * A mainland ID number: 15 digits, or 17 digits then a digit or X.
     */
    public static boolean isIDCard(String idCard) {
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
