package listeners;

/** Taps and long presses on the rows of a list, by position. */
public interface ItemClickListener {
    void onItemClicked(int position);

    void onItemLongClicked(int position);
}
