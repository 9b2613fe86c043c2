package listener;

/** Told which row of a list was tapped. */
public interface ItemClickListener {

    void onItemClick(int position);
}
