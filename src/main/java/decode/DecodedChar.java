package decode;

/** One decoded character and the bit position after it; '$' stands for FNC1, the end of a field. */
public final class DecodedChar {

    private final int position;
    private final char value;

    public DecodedChar(int position, char value) {
        this.position = position;
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public char getValue() {
        return value;
    }

    public boolean isSegmentEnd() {
        return value == '$';
    }
}
