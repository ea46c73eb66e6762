package paging.lib.base.common.widget.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll state of a list: notAtBottom is set once the list is seen with its last item not shown.
 */
public class ListScrollHelper {
    public RecyclerView.Adapter<?> adapter;
    public boolean notAtBottom;

    /**
     * The highest of the given positions, or -1 when there are none.
     */
    public int maxPosition(int[] positions) {
        // An empty array gives -1, so maxPosition + 1 is 0, which matches an empty adapter.
        int max = -1;
        for (int position : positions) {
            max = Math.max(max, position);
        }
        return max;
    }

    /**
     * True when the adapter's last item is past the last visible position.
     */
    public boolean isLastItemHidden(LinearLayoutManager layoutManager) {
        // Example: with 20 items, a last visible position of 19 gives 20, so the item is not
        // hidden. An empty list reports -1, and -1 + 1 matches a count of 0.
        return layoutManager.findLastVisibleItemPosition() + 1 != adapter.getItemCount();
    }
}
