/*
 * Walks external storage for APK files of non-zero length and collects each one as a child of one
 * JunkItem, whose size is the running total. doInBackground starts the walk at depth 0 and then
 * sorts the children in the reverse of their natural order. onPostExecute hands the children to
 * the listener and then calls finish. Cancellation is checked before each directory and each
 * entry, so a cancelled walk keeps what it found up to that point.
 */
package app.junk.scan;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.channel.FileUtils;
import app.clean.model.NamedCount;
import app.junk.model.JunkItem;
import app.stats.EventTracker;
import snap.clean.boost.fast.security.master.util.AppUtil;


public class ApkScanTask extends DelayedTask<Void, Void, Void> {
    /**
     * Parent item that owns every APK entry found; its size is the sum of their sizes.
     */
    public JunkItem result;
    public ScanListener listener;

    public interface ScanListener {
        void onScanned(List<JunkItem> list);
    }

    public ApkScanTask(ScanListener scanListener) {
        this.listener = scanListener;
        this.result = new JunkItem();
    }

    @Override
    public void onStop() {

    }

    /**
     * Depth 0 is the start directory. Subfolders are entered only while depth is below 5, so files
     * down to five levels beneath the start are seen. A null listFiles result, as for an
     * unreadable folder, is skipped without a report.
     */
    public final void scanApkFiles(File file, int depth) {
        if (file != null && file.exists() && depth <= 5 && !this.isCancelled()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (isCancelled()) {
                        return;
                    }

                    // Check if the file is an APK file
                    if (f.isFile()) {
                        if (FileUtils.isApkFile(f)) {
                            // Zero-length APKs are left out, so they neither appear in the list
                            // nor add to the total.
                            if (f.length()>0){
                                JunkItem apkjunk = new JunkItem.JunkItemBuilder().size(f.length()).name(f.getName()).
                                        filePath(f.getAbsolutePath()).build();
                                NamedCount view = AppUtil.getApkInfo(f.getAbsolutePath());
                                if (view != null && !TextUtils.isEmpty(view.label)) {
                                    // A non-empty label from getApkInfo replaces path; the
                                    // absolute path stays in filePath.
                                    apkjunk.path = view.label;
                                }
                                result.getChildren().add(apkjunk);
                                result.size+=apkjunk.size;
                            }
                        }
                    } else if (depth < 5) {
                        // Recursively scan the directories
                        scanApkFiles(f, depth + 1);
                    }
                }
            }
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        if (!isCancelled()) {
            File apkFiles = Environment.getExternalStorageDirectory();
            if (apkFiles != null) {
                try {
                    scanApkFiles(apkFiles, 0);
                } catch (Exception e) {
                    EventTracker.log(e.getMessage());
                }
            }
            // A total of 0 means nothing was found, so sorting is skipped.
            if (result.size > 0) {
                Collections.sort(result.getChildren(), (info1, info2) -> info2.compareTo(info1));
            }

        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (listener != null) {
            listener.onScanned(this.result.getChildren());
        }
        super.finish(result);
    }
}
