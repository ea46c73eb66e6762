/*
 * Callback contract for a scan that reports progress, status text and each junk entry it finds.
 */
package app.clean;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public interface ScanListener {
    void onProgress(float progress);

    void onStatus(String status);

    void onJunkFound(JunkInfo junkInfo);
}
