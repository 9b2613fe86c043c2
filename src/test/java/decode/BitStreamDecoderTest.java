package decode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

import org.junit.Test;

/** GS1 general-purpose bit streams decoded into their application identifier fields. */
public class BitStreamDecoderTest {

    @Test
    public void digitPairsLettersAndSpecialCharactersBecomeFields() throws Exception {
        // Digit pairs only: AI 01 takes its fixed 14 digits.
        assertEquals("(01)12345678901231", decode(pair(0, 1) + pair(1, 2) + pair(3, 4) + pair(5, 6)
                + pair(7, 8) + pair(9, 0) + pair(1, 2) + pair(3, 1)));
        // 0000 switches to letters, six bits each.
        assertEquals("(10)AB", decode(pair(1, 0) + "0000" + "100000" + "100001"));
        // A digit of 10 is FNC1: it ends the variable-length lot number, and AI 21 follows.
        assertEquals("(10)123(21)42", decode(pair(1, 0) + pair(1, 2) + pair(3, 10) + pair(2, 1) + pair(4, 2)));
        // From letters, 00100 switches to the special set: 'A', then ' ' (8 bits), then 'a'.
        assertEquals("(10)A a", decode(pair(1, 0) + "0000" + "00100" + "1000000" + "11111100" + "1011010"));
    }

    @Test(expected = NotFoundException.class)
    public void anUnknownApplicationIdentifierIsNotFound() throws Exception {
        decode(pair(2, 3) + pair(4, 5));
    }

    private static String decode(String bits) throws Exception {
        BitArray source = new BitArray(bits.length());
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') source.set(i);
        }
        return new BitStreamDecoder(source).decodeAll(new StringBuilder(), 0);
    }

    /** Two digits (10 = FNC1) as the 7-bit value 11 * first + second + 8. */
    private static String pair(int first, int second) {
        String bits = Integer.toBinaryString(11 * first + second + 8);
        return "0000000".substring(bits.length()) + bits;
    }
}
