package mvp;

/** Holds the view a presenter talks to while the view is attached. */
public abstract class BasePresenter<V> {

    private V view;

    public void attach(V view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public boolean hasView() {
        return view != null;
    }

    public V getView() {
        return view;
    }
}
