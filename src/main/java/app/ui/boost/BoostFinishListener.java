/*
 * Activity callback that CleanJunkFragment invokes when its result container is clicked.
 */
package app.ui.boost;

public interface BoostFinishListener {
    public abstract void onFinish();
}
