/*
 * Checks SMSUtils' message framing: a checksum appended after a comma-ended body, its validation,
 * and an XOR scrambling that restores the text when applied a second time.
 */
package com.jd.registration.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSUtilsTest {

    @Test
    public void checksumIsAppendedCheckedAndTheXorTurnsBothWays() {
        String body = "Q1,9876543210,";
        // The expected checksum starts at 5 and adds every character code of the body, including
        // the trailing comma that getCheckSumAppendString adds, then is taken modulo 65535.
        int sum = 5;
        for (char c : body.toCharArray()) {
            sum += c;
        }
        String withCheckSum = SMSUtils.getCheckSumAppendString("Q1,9876543210");
        assertEquals(body + (sum % 65535) + ";", withCheckSum);
        assertTrue(SMSUtils.isChecksumValid(withCheckSum));

        String crypted = SMSUtils.getCryptedString(withCheckSum);
        // The first character must come out XORed with 127, and running the same call on the
        // result must give back the original string.
        assertEquals('Q' ^ 127, crypted.charAt(0));
        assertEquals(withCheckSum, SMSUtils.getCryptedString(crypted));
    }

    @Test
    public void wrongOrMissingChecksumIsRefused() {
        // A sum one too high, a sum that is not a number, and an empty string must all be
        // rejected.
        String wrong = "I10,1," + (SMSUtils.getCheckSumForString("I10,1,") + 1) + ";";
        assertFalse(SMSUtils.isChecksumValid(wrong));
        assertFalse(SMSUtils.isChecksumValid("I10,1,abc;"));
        assertFalse(SMSUtils.isChecksumValid(""));
    }
}
