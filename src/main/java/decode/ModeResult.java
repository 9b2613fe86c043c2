package decode;

/** The outcome of one pass in a mode: whether it finished the segment, and the segment if so. */
public final class ModeResult {

    private final DecodedSegment segment;
    private final boolean finished;

    public ModeResult(DecodedSegment segment, boolean finished) {
        this.segment = segment;
        this.finished = finished;
    }

    public ModeResult(boolean finished) {
        this(null, finished);
    }

    public boolean isFinished() {
        return finished;
    }

    public DecodedSegment getSegment() {
        return segment;
    }
}
