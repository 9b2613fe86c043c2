package androidx.databinding;

/**
 * The binding component that the data-binding compiler normally generates; the hand-written
 * bindings use only static binding adapters, so it declares no adapter getters.
 */
public interface DataBindingComponent {
}
