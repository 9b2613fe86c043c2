/*
 * Swipe handling for zone cards, each assumed to be a ZoneCardViewHolder. A completed swipe only
 * pushes the holder into swipedSubject; what happens next is up to its subscriber. Swiping is
 * disabled while a card's thumbnail pager is visible and past its first page. During a swipe the
 * card moves a third of the finger's distance; other drawing is passed to ItemTouchHelper's
 * default UI utility on the holder's rootView.
 */
package app.zones;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.feature.zones.fragment.recycler.ZoneCardViewPager;

import io.reactivex.subjects.PublishSubject;

public class ZoneCardSwipeCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Divides the swipe offset: a 300 px drag moves the card 100 px.
     */
    public static final int SWIPE_THRESHOLD = 3;
    public PublishSubject<RecyclerView.ViewHolder> swipedSubject = PublishSubject.create();

    public ZoneCardSwipeCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    /**
     * Accepts every move without reordering anything itself.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final View itemView = itemViewOf(viewHolder);
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(itemView);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        swipedSubject.onNext(viewHolder);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isPagerScrolled(viewHolder)) {
            return 0;
        }

        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    public final View itemViewOf(RecyclerView.ViewHolder viewHolder) {
        return ((ZoneCardViewHolder) viewHolder).rootView;
    }

    public PublishSubject<RecyclerView.ViewHolder> getSwipeSubject() {
        return swipedSubject;
    }

    /**
     * On the first page, or with the pager hidden, the card can be swiped.
     */
    public final boolean isPagerScrolled(RecyclerView.ViewHolder viewHolder) {
        ZoneCardViewPager pager = ((ZoneCardViewHolder) viewHolder).zonePager;
        return pager.getVisibility() == View.VISIBLE && pager.getCurrentItem() > 0;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View itemView = itemViewOf(viewHolder);
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(itemView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // itemView and rootView are the same view, because ZoneCardViewHolder passes its view
            // to super and stores it as rootView.
            viewHolder.itemView.setTranslationX(dX / SWIPE_THRESHOLD);
        } else {
            final View itemView = itemViewOf(viewHolder);

            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, itemView, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View itemView = itemViewOf(viewHolder);

        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, itemView, dX, dY,
                actionState, isCurrentlyActive);
    }

}
