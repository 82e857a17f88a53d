package cn.com.telnolor.mayday.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneRuleTest {

    @Test
    public void elevenDigitsStartingOneThenThreeFiveOrEight() {
        for (String valid : new String[]{"13812345678", "15012345678", "18912345678"}) {
            assertTrue(valid, new PhoneBinding().isEffectivePhoneNo(valid));
            assertTrue(valid, RegexValidation.isMobile(valid));
        }
        for (String invalid : new String[]{null, "", "   ", "138 1234 5678", "138123456789", "1381234567",
                "12812345678", "14812345678", "23812345678"}) {
            assertFalse(invalid, new PhoneBinding().isEffectivePhoneNo(invalid));
            assertFalse(invalid, RegexValidation.isMobile(invalid));
        }
    }
}
