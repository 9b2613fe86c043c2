package app.peek;

/** Options of a peek: whether long-pressing the item shows it. */
public class PeekOptions {
    private boolean enabled = true;
    private boolean animate;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the peek fades in when it is shown. */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean isAnimate() {
        return animate;
    }
}
