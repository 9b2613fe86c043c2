/*
 * Carries two decoded digits and the bit position that follows them. Callers test isFirstDigitEnd
 * and isSecondDigitEnd before treating a digit as a number.
 */
package decode;

/** Two decoded digits and the bit position after them; a digit of 10 stands for FNC1. */
public final class DecodedNumberGroup {

    /**
     * 10 is one past the largest decimal digit, so the marker can never be mistaken for a real
     * digit.
     */
    private static final int END = 10;

    private final int position;
    private final int firstDigit;
    private final int secondDigit;

    public DecodedNumberGroup(int position, int firstDigit, int secondDigit) {
        this.position = position;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    public int getPosition() {
        return position;
    }

    public int getFirstDigit() {
        return firstDigit;
    }

    public int getSecondDigit() {
        return secondDigit;
    }

    /**
     * Only an exact 10 counts; any other value is taken as a digit.
     */
    public boolean isFirstDigitEnd() {
        return firstDigit == END;
    }

    public boolean isSecondDigitEnd() {
        return secondDigit == END;
    }
}
