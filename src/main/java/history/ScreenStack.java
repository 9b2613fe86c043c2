package history;

import java.util.EmptyStackException;

/** The screens the setup flow passed through, most recent on top, for going back. */
public interface ScreenStack<T> {

    void push(T screen);

    /** Removes and returns the top screen; throws EmptyStackException when there is none. */
    T pop() throws EmptyStackException;

    /** Replaces the top screen, so back skips the one shown now; throws EmptyStackException when empty. */
    void replaceTop(T screen) throws EmptyStackException;

    int size();
}
