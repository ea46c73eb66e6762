/*
 * Runnable that checks whether a RecyclerView list has reached its last item and sets the host
 * ListScrollHelper's notAtBottom flag when it has not. Kind 0 casts the manager to
 * LinearLayoutManager and leaves the test to isLastItemHidden. Kind 1 casts it to
 * StaggeredGridLayoutManager and compares the furthest last-visible position across all spans with
 * the adapter's item count. This code only sets the flag to true and never clears it.
 */
package paging.lib.base.common.widget.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;


public final class ScrollEndChecker implements Runnable {
    public final int kind;
    public final Object host;
    public final Object layoutManager;

    public ScrollEndChecker(int kind, Object host, Object layoutManager) {
        this.kind = kind;
        this.host = host;
        this.layoutManager = layoutManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            // One slot per span, because findLastVisibleItemPositions writes each span's last
            // visible position into it.
            int[] positions = new int[((StaggeredGridLayoutManager) ((RecyclerView.LayoutManager) this.layoutManager)).getSpanCount()];
            ((StaggeredGridLayoutManager) ((RecyclerView.LayoutManager) this.layoutManager)).findLastVisibleItemPositions(positions);
            // Positions are zero-based: with 20 items, a result of 18 gives 19 != 20 and sets the
            // flag.
            if (((ListScrollHelper) this.host).maxPosition(positions) + 1 != ((ListScrollHelper) this.host).adapter.getItemCount()) {
                ((ListScrollHelper) this.host).notAtBottom = true;
            }
        } else if (((ListScrollHelper) this.host).isLastItemHidden((LinearLayoutManager) ((RecyclerView.LayoutManager) this.layoutManager))) {
            ((ListScrollHelper) this.host).notAtBottom = true;
        }
    }
}
