/*
 * List entry holding a kind, a label and separate callbacks for a click and a long click on its
 * view.
 */
package app.clean.model;

import android.view.View;

public final class ClickableItem {
    public int kind;
    public String label;
    public OnItemActionListener clickListener;
    public OnItemActionListener longClickListener;

    /**
     * Each call receives both the view that was acted on and the item it shows.
     */
    public interface OnItemActionListener {
        void onAction(View view, ClickableItem item);
    }
}
