package range;

/** A level that filters a range, by its number. */
public final class Level {
    private final int value;

    public Level(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Level && value == ((Level) obj).value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
