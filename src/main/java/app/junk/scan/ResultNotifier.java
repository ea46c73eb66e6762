/*
 * Delivers one checked item and its success flag to the owner's listener, which must be a
 * TaskRunner.ResultScreenListener. run adds the item to the task runner's ScanProgressListener if
 * one is set. It then calls recordSize on the runner, even when no progress listener is set.
 * Nothing happens when the owner has no listener.
 */
package app.junk.scan;

import app.clean.TaskRunner;
import app.clean.model.GarbageItem;
import app.clean.scan.ui.ScanProgressListener;

public class ResultNotifier implements Runnable {
    public final GarbageItem item;
    public final boolean success;
    public final ItemCheckTask owner;

    public ResultNotifier(ItemCheckTask owner, GarbageItem item, boolean success) {
        this.owner = owner;
        this.item = item;
        this.success = success;
    }

    @Override
    public void run() {
        if (this.owner.listener == null) {
            return;
        }
        TaskRunner.ResultScreenListener listener = (TaskRunner.ResultScreenListener)this.owner.listener;
        GarbageItem item2 = this.item;
        boolean success2 = this.success;
        if (listener.taskRunner.listener != null) {
            ((ScanProgressListener)listener.taskRunner.listener).addItem(item2,success2);
        }
        listener.taskRunner.recordSize(item2);
    }
}
