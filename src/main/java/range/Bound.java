package range;

import java.util.Objects;

/** One end of a range: a value, equal to another bound of the same value. */
public final class Bound {
    private final Object value;

    public Bound(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Bound && Objects.equals(value, ((Bound) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
