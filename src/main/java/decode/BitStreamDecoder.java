/*
 * Decodes a bit array into text by moving between numeric, alphanumeric and special modes, with
 * the position and current mode held in the shared cursor bits. decodeAll calls decodeSegment
 * repeatedly. Each call clears the shared buffer, seeds it with any digit left over from the
 * previous segment, and runs decodeSegmentLoop. That loop calls the decoder for the current mode,
 * which reads characters while its has* check succeeds and then looks for a terminator or switch
 * pattern. Each segment's text goes through StringDecoderHelper.parseFields before it is appended,
 * and calls on one instance share bits and result.
 */
package decode;

import com.google.zxing.common.BitArray;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class BitStreamDecoder {
    /**
     * Position and mode read and moved by every segment decoder; decodeSegment sets the position
     * at the start of each call.
     */
    public final BitSourceCursor bits;
    public final StringBuilder result;
    public final BitArray source;

    /**
     * @param bitSource bits of segment
     */
    public BitStreamDecoder(BitArray bitSource) {
        bits = new BitSourceCursor();
        result = new StringBuilder();
        source = bitSource;
    }

    /**
     * Reads the specified number of bits from the source.
     *
     * @param bitSource bits of segment
     * @param position  start of bits to read
     * @param length    number of bits to read
     * @return designated bits
     */
    public static int readBits(BitArray bitSource, int position, int length) {
        // Builds the value most significant bit first. With bits 1,0,1 and length 3, the first bit
        // sets 4 and the third sets 1, giving 5. Lengths up to 31 fit the int, and this class
        // reads 4 to 8 bits.
        int bits = 0;
        for (int i = 0; i < length; i++) {
            if (bitSource.get(position + i)) {
                bits |= 1 << (length - i - 1);
            }
        }
        return bits;
    }

    /**
     * @param resultBuffer initial buffer to add extracted chars to
     * @param offset       bit offset where segment starts
     * @return decoded string
     */
    public String decodeAll(StringBuilder resultBuffer, int offset) throws NotFoundException, FormatException {

        // Leftover digit of a segment that ended partway through a digit pair, used to start the
        // next segment; null at first.
        String prefix = null;

        // Stops only when a segment ends where it started, and that segment's text is still parsed
        // and appended before the break.
        for (; ; ) {
            DecodedSegment segment = decodeSegment(offset, prefix);
            String decoded = StringDecoderHelper.parseFields(segment.getText());
            if (decoded != null) {
                resultBuffer.append(decoded);
            }
            prefix = segment.hasRemainder()
                    ? String.valueOf(segment.getRemainder())
                    : null;

            if (offset == segment.getPosition()) {
                break;
            }
            offset = segment.getPosition();
        }

        return resultBuffer.toString();
    }

    /**
     * @param position current position
     * @return alphanumeric character represented by bits at {@code position}
     */
    public final DecodedChar decodeAlphanumericChar(int position) {
        // Five-bit codes are tried first: 15 gives '$', and 5 to 14 give digits (7 gives '0'+2 =
        // '2'), advancing 5 bits. Any other value is read again as six bits.
        int numericChar = readBitsAt(position, 5);
        if (numericChar == 15) {
            return new DecodedChar(position + 5, '$');
        }

        if (numericChar >= 5 && numericChar < 15) {
            return new DecodedChar(position + 5, (char) ('0' + numericChar - 5));
        }

        numericChar = readBitsAt(position, 6);

        // Six-bit 32 to 57 map to 'A' to 'Z' by adding 33, so 32 gives 65 = 'A'.
        if (numericChar >= 32 && numericChar < 58) {
            return new DecodedChar(position + 6, (char) (numericChar + 33));
        }

        char c;
        // Once hasAlphanumericChar has passed, a value that gets here is in 58 to 62. Five-bit 5
        // to 15 returned earlier, and six-bit 63 is refused. Any other value throws
        // IllegalStateException, not FormatException.
        switch (numericChar) {
            case 58:
                c = '*';
                break;
            case 59:
                c = ',';
                break;
            case 60:
                c = '-';
                break;
            case 61:
                c = '.';
                break;
            case 62:
                c = '/';
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + numericChar);
        }

        return new DecodedChar(position + 6, c);
    }

    /**
     * @param position current position
     * @param border text to start the segment with, or null
     * @return decoded segment
     * @throws FormatException if the bits do not form a valid value
     */
    public DecodedSegment decodeSegment(int position, String border) throws FormatException {

        // The shared buffer is cleared before seeding, so text from the previous segment does not
        // carry into this one.
        result.setLength(0);
        if (border != null) {
            result.append(border);
        }
        bits.setPosition(position);
        DecodedSegment info = decodeSegmentLoop();
        // decodeSegmentLoop may return null. Only the remainder comes from its segment; position
        // and text, including the seeded border, are read from the cursor and the buffer.
        if (info != null && info.hasRemainder()) {
            return new DecodedSegment(bits.getPosition(), result.toString(), info.getRemainder());
        }
        return new DecodedSegment(bits.getPosition(), result.toString());
    }

    /**
     * @param position current position
     * @return special character represented by bits at {@code position}
     */
    public final DecodedChar decodeSpecialChar(int position) throws FormatException {
        // Same five-bit digits and '$' as the alphanumeric set; other values are read again as
        // seven bits.
        int numericChar = readBitsAt(position, 5);
        if (numericChar == 15) {
            return new DecodedChar(position + 5, '$');
        }

        if (numericChar >= 5 && numericChar < 15) {
            return new DecodedChar(position + 5, (char) ('0' + numericChar - 5));
        }
        numericChar = readBitsAt(position, 7);

        // Seven-bit 64 to 89 add 1 to give 'A' to 'Z', and 90 to 115 add 7 to give 'a' to 'z' (90
        // gives 97 = 'a').
        if (numericChar >= 64 && numericChar < 90) {
            return new DecodedChar(position + 7, (char) (numericChar + 1));
        }

        if (numericChar >= 90 && numericChar < 116) {
            return new DecodedChar(position + 7, (char) (numericChar + 7));
        }

        char c;
        // Eight-bit 232 to 252 are punctuation and space, the exact range hasSpecialChar accepts;
        // anything else raises FormatException.
        switch (readBitsAt(position, 8)) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '\"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                throw FormatException.getFormatInstance();
        }

        return new DecodedChar(position + 8, c);
    }

    /**
     * @param position current position
     * @return group of two digits represented by bits at {@code position}
     */
    public final DecodedNumberGroup decodeNumberGroup(int position) throws FormatException {
        // With fewer than 7 bits left, a 4-bit short group ends the data. A value of 0 yields both
        // digits as 10. Any other value v yields v-1 and 10, so 0101 = 5 gives 4 and 10. The
        // position jumps to the end of the array.
        if (position + 7 > source.getSize()) {
            int numericGroup = readBitsAt(position, 4);
            if (numericGroup == 0) {
                return new DecodedNumberGroup(source.getSize(), 10, 10);
            }
            return new DecodedNumberGroup(source.getSize(), numericGroup - 1, 10);
        }
        int numericGroup = readBitsAt(position, 7);

        // The 7-bit value minus 8 is split in base 11, so 45 gives 37 = 3*11+4, which is digits 3
        // and 4, and 127 gives 10 and 9. hasNumericChar admits only values of 8 or more, so
        // neither digit is negative.
        int digit1 = (numericGroup - 8) / 11;
        int digit2 = (numericGroup - 8) % 11;

        return new DecodedNumberGroup(position + 7, digit1, digit2);
    }

    /**
     * @param position start
     * @param bitCount number
     * @return bits
     */
    public int readBitsAt(int position, int bitCount) {
        return readBits(source, position, bitCount);
    }

    /**
     * @param offset index
     * @return whether the three bits at {@code offset} are all zero
     */
    public final boolean isTerminator(int offset) {
        // True only when all three bits exist and are clear; with fewer than three left it is
        // false.
        boolean result = true;
        int end = offset + 3;
        if (end > source.getSize()) {
            result = false;
        }
        for (int i = offset; i < end && result; i++) {
            if (source.get(i)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * @param offset index
     * @return whether the bits at {@code offset} form the pattern 00100
     */
    public final boolean isNumericSwitch(int offset) {
        // Checks 00100 only against bits inside the array, so near the end a matching prefix is
        // enough; with three bits left, 001 passes. An offset at or past the end gives false.
        boolean result = true;
        if (offset + 1 > source.getSize()) {
            result = false;
        }
        for (int i = 0; i < 5 && i + offset < source.getSize(); i++) {
            if (i == 2) {
                if (!source.get(offset + 2)) {
                    result = false;
                    break;
                }
            } else if (source.get(offset + i)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * True when every existing bit among the next four is clear, so two clear bits at the very end
     * also pass; false at or past the end.
     */
    public final boolean isAlphanumericSwitch(int offset) {
        boolean result = true;
        if (offset + 1 > source.getSize()) {
            result = false;
        }
        for (int i = 0; i < 4 && i + offset < source.getSize(); i++) {
            if (source.get(offset + i)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Accepts five-bit 5 to 15 or six-bit 16 to 62, each width only when its bits lie inside the
     * array.
     */
    public final boolean hasAlphanumericChar(int position) {
        if (position + 5 > source.getSize()) {
            return false;
        }

        int numericChar = readBitsAt(position, 5);
        if (numericChar >= 5 && numericChar < 16) {
            return true;
        }

        if (position + 6 > source.getSize()) {
            return false;
        }

        numericChar = readBitsAt(position, 6);
        return numericChar >= 16 && numericChar < 63;
    }

    /**
     * Accepts what decodeSpecialChar decodes: five-bit 5 to 15, seven-bit 64 to 115 or eight-bit
     * 232 to 252, each only when that many bits remain.
     */
    public final boolean hasSpecialChar(int position) {
        if (position + 5 > source.getSize()) {
            return false;
        }

        int numericChar = readBitsAt(position, 5);
        if (numericChar >= 5 && numericChar < 16) {
            return true;
        }

        if (position + 7 > source.getSize()) {
            return false;
        }

        numericChar = readBitsAt(position, 7);

        if (numericChar >= 64 && numericChar < 116) {
            return true;
        }

        if (position + 8 > source.getSize()) {
            return false;
        }

        numericChar = readBitsAt(position, 8);
        return numericChar >= 232 && numericChar < 253;

    }

    /**
     * With fewer than 7 bits left, any 4 remaining bits form a short group. Otherwise a group
     * needs one of its first four bits set, so a leading 0000 ends numeric data.
     */
    public final boolean hasNumericChar(int position) {
        if (position + 7 > source.getSize()) {
            return position + 4 <= source.getSize();
        }

        for (int i = position; i < position + 3; ++i) {
            if (source.get(i)) {
                return true;
            }
        }

        return source.get(position + 3);
    }

    public final ModeResult decodeAlphanumericSegment() {
        while (hasAlphanumericChar(bits.getPosition())) {
            DecodedChar s = decodeAlphanumericChar(bits.getPosition());
            bits.setPosition(s.getPosition());

            if (s.isSegmentEnd()) {
                DecodedSegment decodedSegment = new DecodedSegment(bits.getPosition(), result.toString());
                return new ModeResult(decodedSegment, true);
            }

            result.append(s.getValue());
        }

        // 000 switches to numeric mode past 3 bits. 00100 switches to special mode past 5 bits, or
        // moves to the end of the array when no more than 5 bits remain. With neither pattern,
        // position and mode stay the same, and decodeSegmentLoop stops.
        if (isTerminator(bits.getPosition())) {
            bits.incrementPosition(3);
            bits.setNumericMode();
        } else if (isNumericSwitch(bits.getPosition())) {
            if (bits.getPosition() + 5 < source.getSize()) {
                bits.incrementPosition(5);
            } else {
                bits.setPosition(source.getSize());
            }
            bits.setSpecialMode();
        }

        return new ModeResult(false);
    }

    /**
     * Returns when a decoder reports the segment finished, or when a pass neither finished nor
     * moved the cursor.
     */
    public final DecodedSegment decodeSegmentLoop() throws FormatException {

        for (; ; ) {

            int oldPosition = bits.getPosition();
            boolean end;
            // This local shadows the result buffer field; the mode decoders still append to the
            // field.
            ModeResult result;

            if (bits.isAlphanumericMode()) {

                result = decodeAlphanumericSegment();
                end = result.isFinished();
            } else if (bits.isSpecialMode()) {
                result = decodeSpecialSegment();
                end = result.isFinished();
            } else {
                result = decodeNumericSegment();
                end = result.isFinished();
            }

            if (oldPosition == bits.getPosition() && !end) {
                return result.getSegment();
            }

            if (!end) {
                continue;
            }

            return result.getSegment();
        }
    }

    /**
     * Same scheme as the alphanumeric decoder, except that 00100 switches back to alphanumeric
     * mode.
     */
    public final ModeResult decodeSpecialSegment() throws FormatException {
        while (hasSpecialChar(bits.getPosition())) {
            DecodedChar s = decodeSpecialChar(bits.getPosition());
            bits.setPosition(s.getPosition());

            if (s.isSegmentEnd()) {
                DecodedSegment decodedSegment = new DecodedSegment(bits.getPosition(), result.toString());
                return new ModeResult(decodedSegment, true);
            }

            result.append(s.getValue());
        }

        if (isTerminator(bits.getPosition())) {
            bits.incrementPosition(3);
            bits.setNumericMode();
        } else if (isNumericSwitch(bits.getPosition())) {
            if (bits.getPosition() + 5 < source.getSize()) {
                bits.incrementPosition(5);
            } else {
                bits.setPosition(source.getSize());
            }
            bits.setAlphanumericMode();
        }

        return new ModeResult(false);
    }

    /**
     * Reads digit pairs. If the first digit reports an end, the segment finishes and the second
     * digit is carried as remainder unless it also reports an end. If only the second reports an
     * end, the segment finishes after the first digit is appended.
     */
    public final ModeResult decodeNumericSegment() throws FormatException {
        while (hasNumericChar(bits.getPosition())) {
            DecodedNumberGroup digits = decodeNumberGroup(bits.getPosition());
            bits.setPosition(digits.getPosition());
            if (digits.isFirstDigitEnd()) {
                DecodedSegment decodedSegment;
                if (digits.isSecondDigitEnd()) {
                    decodedSegment = new DecodedSegment(bits.getPosition(), result.toString());
                } else {
                    decodedSegment = new DecodedSegment(bits.getPosition(), result.toString(), digits.getSecondDigit());
                }
                return new ModeResult(decodedSegment, true);
            }
            result.append(digits.getFirstDigit());

            if (digits.isSecondDigitEnd()) {
                DecodedSegment decodedSegment = new DecodedSegment(bits.getPosition(), result.toString());
                return new ModeResult(decodedSegment, true);
            }
            result.append(digits.getSecondDigit());
        }

        // The cursor moves 4 bits even when fewer remain, so it can pass the end of the array.
        if (isAlphanumericSwitch(bits.getPosition())) {
            bits.setAlphanumericMode();
            bits.incrementPosition(4);
        }

        return new ModeResult(false);
    }
}
