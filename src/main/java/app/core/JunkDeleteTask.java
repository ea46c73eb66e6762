/*
 * Deletes every path in the activity's junkFilePaths list as a Callable task, returning null once
 * the loop ends.
 */
package app.core;

import java.io.File;
import java.util.concurrent.Callable;

import app.channel.FileUtils;

import snap.clean.boost.fast.security.master.ScanAppJunkFinishActivity;

public class JunkDeleteTask implements Callable {
    public final ScanAppJunkFinishActivity activity;

    @Override
    public Object call() {
        for (String path : activity.junkFilePaths) {
            try {
                // Each failure is swallowed so one undeletable path does not stop the others being
                // deleted.
                FileUtils.deleteRecursively(new File(path));
            } catch (Exception e) {
                // skip files that cannot be deleted
            }
        }
        return null;
    }

    public JunkDeleteTask(ScanAppJunkFinishActivity activity) {
        this.activity = activity;
    }
}
