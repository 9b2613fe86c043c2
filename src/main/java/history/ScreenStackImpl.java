/*
 * Uses the deque's head as the stack top.
 */
package history;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EmptyStackException;

/** ScreenStack on an ArrayDeque. */
public class ScreenStackImpl<T> implements ScreenStack<T> {

    private final Deque<T> screens = new ArrayDeque<>();

    @Override
    public void push(T screen) {
        screens.push(screen);
    }

    @Override
    public T pop() {
        // Checked here because ArrayDeque.pop would throw NoSuchElementException instead of
        // EmptyStackException.
        if (screens.isEmpty()) {
            throw new EmptyStackException();
        }
        return screens.pop();
    }

    @Override
    public void replaceTop(T screen) {
        // Popping first makes an empty stack throw before anything is pushed; the size is
        // unchanged.
        pop();
        push(screen);
    }

    @Override
    public int size() {
        return screens.size();
    }
}
