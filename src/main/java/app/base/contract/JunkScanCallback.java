package app.base.contract;

import java.util.List;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * What JunkScanTask (the file walk) tells its owner.
 */
public interface JunkScanCallback {
    void onOverallStart();

    void onOverallProgress(float progress);

    void onOverallFileScanning(String path);

    /**
     * The overload with lists ends a completed walk; the one without arguments means the walk was
     * cancelled.
     */
    void onOverallFileFound(JunkInfo junkInfo);

    /** The walk ended: the found APK, log, temp and big-file entries. */
    void onOverallFinished(List<JunkInfo> apkJunks, List<JunkInfo> logJunks, List<JunkInfo> tempJunks, List<JunkInfo> bigFileJunks);

    /** The walk was cancelled. */
    void onOverallFinished();

    /** The walk still runs when its time is up. */
    void onOverallTimeout();
}
