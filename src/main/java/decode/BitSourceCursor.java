/*
 * Holds the mutable read position in a bit stream and the current encodation mode, starting at
 * position 0 in numeric mode. A decoder reads and moves the position and switches modes through
 * the setters as it goes.
 */
package decode;

/** The bit position and the encodation mode (numeric, alphanumeric or special) of a BitStreamDecoder. */
public final class BitSourceCursor {

    /**
     * Private, so callers can only test or change the mode through the named methods.
     */
    private enum Mode { NUMERIC, ALPHANUMERIC, SPECIAL }

    private int position;
    private Mode mode = Mode.NUMERIC;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * delta may be negative, and the position is not checked against the stream's length.
     */
    public void incrementPosition(int delta) {
        position += delta;
    }

    public boolean isAlphanumericMode() {
        return mode == Mode.ALPHANUMERIC;
    }

    public boolean isSpecialMode() {
        return mode == Mode.SPECIAL;
    }

    public void setNumericMode() {
        mode = Mode.NUMERIC;
    }

    public void setAlphanumericMode() {
        mode = Mode.ALPHANUMERIC;
    }

    public void setSpecialMode() {
        mode = Mode.SPECIAL;
    }
}
