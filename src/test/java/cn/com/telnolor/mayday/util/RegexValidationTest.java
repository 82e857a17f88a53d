/*
 * Checks the phone-number rule both through PhoneBinding.isEffectivePhoneNo and through
 * RegexValidation.isMobile, requiring the two to agree on every sample, and checks the ID-number
 * rule through RegexValidation.isIDCard. Each sample is also the assertion message, so a failure
 * names its input. Null, empty and blank inputs must give false, not an exception.
 */
package cn.com.telnolor.mayday.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexValidationTest {

    @Test
    public void aPhoneIsElevenDigitsStartingOneThenThreeFiveOrEight() {
        for (String valid : new String[]{"13812345678", "15012345678", "18912345678"}) {
            assertTrue(valid, new PhoneBinding().isEffectivePhoneNo(valid));
            assertTrue(valid, RegexValidation.isMobile(valid));
        }
        // 14812345678 fails only on its second digit, 4. Spaces and both lengths 10 and 12 must
        // fail too.
        for (String invalid : new String[]{null, "", "   ", "138 1234 5678", "138123456789", "1381234567",
                "12812345678", "14812345678", "23812345678"}) {
            assertFalse(invalid, new PhoneBinding().isEffectivePhoneNo(invalid));
            assertFalse(invalid, RegexValidation.isMobile(invalid));
        }
    }

    @Test
    public void anIdNumberIsFifteenDigitsOrSeventeenThenADigitOrX() {
        for (String valid : new String[]{"210202900508123", "210202199005081234", "21020219900508123X", "21020219900508123x"}) {
            assertTrue(valid, RegexValidation.isIDCard(valid));
        }
        // Only lengths 15 and 18 pass, and X, in either case, only as the last character.
        for (String invalid : new String[]{null, "", "21020290050812", "2102029005081234", "2102021990050812345",
                "21020219900508123Y", "2102021990050812X3", "21020219900508 123"}) {
            assertFalse(invalid, RegexValidation.isIDCard(invalid));
        }
    }
}
