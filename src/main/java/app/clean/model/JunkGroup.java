/*
 * Sorts scanned junk into public lists by category, and each list starts empty. toString prints
 * most of the lists for logging.
 */
package app.clean.model;

import java.util.ArrayList;
import java.util.List;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public class JunkGroup {
    public List<JunkInfo> apkList = new ArrayList();
    /**
     * Unlike the other lists, this one holds plain Objects rather than JunkInfo.
     */
    public List<Object> mProcessList = new ArrayList();
    public List<JunkInfo> sysCacheList = new ArrayList();
    public List<JunkInfo> tempList = new ArrayList();
    public List<JunkInfo> logList = new ArrayList();
    public List<JunkInfo> mBigFileList = new ArrayList();
    public List<JunkInfo> appCacheList = new ArrayList();
    public List<JunkInfo> otherList = new ArrayList();

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("JunkGroup{");
        // The text therefore begins "JunkGroup{, mApkList=[...]", and the labels keep an m prefix
        // even where the field has none.
        sb.append(", mApkList=");
        sb.append(this.apkList);
        sb.append(", mProcessList=");
        sb.append(this.mProcessList);
        sb.append(", mSysCacheList=");
        sb.append(this.sysCacheList);
        sb.append(", mTempList=");
        sb.append(this.tempList);
        sb.append(", mLogList=");
        sb.append(this.logList);
        sb.append(", mBigFileList=");
        sb.append(this.mBigFileList);
        sb.append(", mAppCacheList=");
        sb.append(this.appCacheList);
        // otherList is not part of the printed text.
        sb.append('}');
        return sb.toString();
    }
}
