package decode;

/** Text decoded up to a bit position, with the digit left over when a digit pair was cut. */
public final class DecodedSegment {

    private final int position;
    private final String text;
    private final int remainder;
    private final boolean hasRemainder;

    public DecodedSegment(int position, String text) {
        this.position = position;
        this.text = text;
        this.remainder = 0;
        this.hasRemainder = false;
    }

    public DecodedSegment(int position, String text, int remainder) {
        this.position = position;
        this.text = text;
        this.remainder = remainder;
        this.hasRemainder = true;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public boolean hasRemainder() {
        return hasRemainder;
    }

    public int getRemainder() {
        return remainder;
    }
}
