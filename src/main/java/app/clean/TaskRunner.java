/*
 * Runs the clean of a chosen list of GarbageItems as one ItemCheckTask. When the task reports its
 * end, it drives the scan screen's finishing sequence through the registered listener. isRunning
 * is set when the task starts, through ResultScreenListener, and cleared when it ends. cancelClean
 * stops the task and resets the state flags. recordSize keeps a running total of cleaned bytes per
 * garbage type.
 */
package app.clean;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.channel.SharedPrefs;
import app.clean.context.AppContextHolder;
import app.clean.model.GarbageItem;
import app.clean.scan.ui.ScanFragment;
import app.clean.scan.ui.ScanProgressListener;
import app.junk.scan.ItemCheckTask;
import app.stats.EventTracker;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TaskRunner {

    public static TaskRunner instance;
    public ItemCheckTask scanTask;
    public CleanListener listener;
    public boolean isRunning = false;
    public boolean isScanning = false;
    /**
     * Byte totals keyed by the garbage type's string value, built up by recordSize.
     */
    public HashMap<String, Long> sizeMap = new HashMap();
    public boolean isFinished = false;

    public TaskRunner(Context context) {
    }

    /**
     * Requires AppContextHolder.appContext to be set, although the constructor does not keep the
     * context.
     */
    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    Context context = AppContextHolder.appContext;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("appContext");
                        throw null;
                    }
                    instance = new TaskRunner(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static helper for ResultScreenListener; it returns the value it set.
     */
    public static boolean setCleaning(TaskRunner taskRunner, boolean value) {
        taskRunner.isRunning = value;
        return value;
    }

    public void cancelClean() {
        AsyncTask task = scanTask;
        // With no task, nothing is reset, so the flags keep their values.
        if (task != null) {
            if (!task.isCancelled()) {
                scanTask.cancel(true);
            }
            scanTask = null;
            isScanning = false;
            isRunning = false;
            isFinished = false;
        }
    }


    public void startClean(List<GarbageItem> list) {
        // The anonymous subclass replaces the empty onCheckFinished, while the inherited
        // onCheckStart still marks the runner as cleaning.
        this.scanTask = new ItemCheckTask(new ResultScreenListener(this) {
            @Override
            public void onCheckFinished(boolean value) {
                CleanListener listener = TaskRunner.this.listener;
                if (listener != null) {
                    // The registered listener must be a ScanProgressListener, or this cast throws
                    // ClassCastException.
                    ScanProgressListener listener2 = (ScanProgressListener) listener;

                    GarbageItem garbageItem = listener2.owner.lastCleanedItem;
                    if (garbageItem != null) {
                        // Adds the type of the last cleaned item, if there is one, to the
                        // listener's garbage list.
                        listener2.garbageList.add(garbageItem.getGarbageType());
                    }


                    TaskRunner.getInstance().setFinished(true);


                    // Ticks every 500 ms starting at once and hands each count to showFirstItem
                    // until canShowCount returns false. That ends the stream and calls
                    // onScanSuccess; the subscription is kept on the fragment.
                    listener2.owner.scanSubscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .takeWhile(count -> listener2.canShowCount(count))
                            .subscribe(count -> listener2.showFirstItem(count),
                                    throwable -> listener2.onScanError(throwable),
                                    () -> listener2.onScanSuccess());

                    ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                    int itemCount = listener2.itemCount;
                    // Both the animator and the progress bar run 500 ms per item, capped at 1500
                    // ms: 2 items give 1000 ms, and 5 items give 1500 ms.
                    ofFloat.setDuration(3 < itemCount ? 1500 : itemCount * 500);
                    ScanFragment scanFragment = listener2.owner;
                    int currentProgress = scanFragment.lastTargetProgress;
                    int itemCount2 = listener2.itemCount;
                    // Moves the fragment's progress from its last target down to 0 over that same
                    // duration.
                    scanFragment.animateProgressTo(currentProgress, 0, 3 >= itemCount2 ? itemCount2 * 500 : 1500L);
                    BigDecimal totalSize = listener2.totalSize;
                    int[] itemIndex = listener2.itemIndex;
                    List itemList = listener2.itemList;
                    ofFloat.addUpdateListener(valueAnimator -> listener2.updateProgress(totalSize, itemIndex, itemList, valueAnimator));
                    ofFloat.start();
                    ScanFragment scanFragment2 = listener2.owner;
                    String str = scanFragment2.cleanFrom;
                    String str2 = scanFragment2.notificationType;
                    float longValue = scanFragment2.adapter.totalSize.longValue();
                    ScanFragment scanFragment3 = listener2.owner;
                    // Reports the clean with its source, notification type, sizes and elapsed
                    // times; the clean's duration is measured from cleanStartTime.
                    EventTracker.track("clean_ok", str, str2, longValue, scanFragment3.elapsedTime, scanFragment3.selectedTotal.longValue(), System.currentTimeMillis() - listener2.owner.cleanStartTime, listener2.owner.cleanedSize.longValue());
                    SharedPrefs.setLastCleanJunkTime();
                    listener2.owner.notifyJunkChanged();
                }

                // Cleared even when no listener is registered.
                TaskRunner.this.isRunning = false;
            }
        });
        // Plain execute, so the task runs on AsyncTask's serial executor.
        this.scanTask.execute(new List[]{list});
    }


    /**
     * Adds the item's size to its type's total. A null size counts as 0, and an item without a
     * type string is skipped. Example: two items of one type sized 100 and 250 leave 350 under
     * that type.
     */
    public final void recordSize(GarbageItem garbageItem) {
        long longValue = garbageItem.getSize() != null ? garbageItem.getSize().longValue() : 0;
        String str = null;
        if (garbageItem.getGarbageType() != null) {
            str = garbageItem.getGarbageType().getStringValue();
        }
        if (!TextUtils.isEmpty(str)) {
            if (sizeMap.get(str) != null) {
                longValue += sizeMap.get(str).longValue();
            }
            sizeMap.put(str, Long.valueOf(longValue));
        }
    }

    public void setFinished(boolean value) {
        isFinished = value;
    }

    /**
     * Declares no methods; startClean casts the listener to ScanProgressListener to use it.
     */
    public interface CleanListener {

    }

    /**
     * The clean task's listener that ResultNotifier reaches the runner through: the task's start
     * marks the runner cleaning, and startClean's subclass handles the end.
     */
    public static class ResultScreenListener implements ItemCheckTask.ResultListener {
        public final TaskRunner taskRunner;

        public ResultScreenListener(TaskRunner taskRunner) {
            this.taskRunner = taskRunner;
        }

        @Override
        public void onCheckStart() {
            setCleaning(taskRunner, true);
        }

        @Override
        public void onCheckFinished(boolean result) {
        }
    }
}
