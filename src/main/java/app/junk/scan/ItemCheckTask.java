/*
 * Recursively deletes, on a background thread, the path named by each GarbageItem's title, and
 * posts one ResultNotifier per item to the main thread carrying that item's outcome. The listener
 * hears onCheckStart before the work and onCheckFinished afterwards: true once every item has been
 * processed, false when the run was cancelled.
 */
package app.junk.scan;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import app.clean.model.GarbageItem;
import app.channel.FileUtils;

/**
 * 逐项检查垃圾文件，并在主线程回调每一项的检查结果的异步任务
 */
public class ItemCheckTask extends AsyncTask<List<GarbageItem>, GarbageItem, Boolean> {

    /**
     * Shared by all instances and bound to the main looper, so posted notifiers run on the UI
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResultListener listener;

    public ItemCheckTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(List<GarbageItem>... params) {
        List<GarbageItem> item = params[0];
        for (GarbageItem garbageItem : item) {
            if (isCancelled()) {
                // Returning here ends the loop; AsyncTask then calls onCancelled instead of
                // onPostExecute, so the listener gets false.
                return false;
            }
            // An empty title counts as not cleaned without touching the file system; otherwise the
            // title is used as the path of the file that is deleted.
            boolean success = !TextUtils.isEmpty(garbageItem.getTitle()) &&
                    FileUtils.deleteRecursively(new File(garbageItem.getTitle()));
            // Results go through the handler rather than publishProgress, so onProgressUpdate
            // never receives any items.
            mainHandler.post(new ResultNotifier(this, garbageItem, success));
        }
        return true;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onCheckStart();
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            listener.onCheckFinished(success);
        }
    }

    @Override
    public void onProgressUpdate(GarbageItem... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onCancelled(Boolean success) {
        super.onCancelled(success);
        if (listener != null) {
            listener.onCheckFinished(false);
        }
    }

    public interface ResultListener {
        void onCheckStart();
        void onCheckFinished(boolean result);
    }
}
