/*
 * Scans external storage for junk files and reports progress through a JunkScanCallback.
 * collectJunk first counts every entry under the storage root with countFiles, then walks the tree
 * with scanDirectory. The walk files each non-empty APK (as FileUtils.isApkFile decides), .log,
 * .tmp or .temp file under one of the category aggregates and notifies the callback for each file.
 * After the walk, each category with a non-zero total is sorted and published, and onPostExecute
 * hands the category children to the callback. Both passes stop early once the task is cancelled,
 * and the DelayedTask timer reports a timeout through onOverallTimeout.
 */
package app.junk.scan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.base.contract.JunkScanCallback;
import app.clean.context.AppContextHolder;
import app.channel.FileUtils;
import app.clean.model.NamedCount;
import snap.clean.boost.fast.security.master.util.AppUtil;

import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * 扫描各种垃圾的异步任务
 */
public class JunkScanTask extends DelayedTask {

    /**
     * Called from the background thread during the scan (start, per-file, progress, found), from
     * the main thread in onPostExecute and onCancelled, and from the timer thread in onTimeout.
     */
    public JunkScanCallback progressCallback;

    /**
     * Category aggregates: each keeps its matching files as children and the sum of their sizes as
     * its own junk size.
     */
    public JunkInfo apkJunk;
    public JunkInfo logJunk;
    public JunkInfo tempJunk;
    public JunkInfo bigFileJunk;
    /**
     * Filled only in collectJunk after the walk; a category appears here and in its own list only
     * when its total size is above zero.
     */
    public ArrayList<JunkInfo> allJunkList;
    public ArrayList<JunkInfo> apkList;
    public ArrayList<JunkInfo> logList;

    public ArrayList<JunkInfo> tempList;
    public ArrayList<JunkInfo> bigFileList;
    public int scannedFileCount; // 当前已扫描的文件数
    public int totalFileCount; // 需要扫描的文件总数

    public JunkScanTask(JunkScanCallback progressCallback) {
        this.progressCallback = progressCallback;
        apkJunk = new JunkInfo();
        logJunk = new JunkInfo();
        tempJunk = new JunkInfo();
        bigFileJunk = new JunkInfo();
        allJunkList = new ArrayList<>();
        apkList = new ArrayList<>();
        logList = new ArrayList<>();
        tempList = new ArrayList<>();
        bigFileList = new ArrayList<>();
    }

    @Override
    public Object doInBackground(Object[] params) {
        progressCallback.onOverallStart();
        // A cancel before the scan starts is reported once, by onCancelled.
        if (!isCancelled()) {
            collectJunk();
            if (progressCallback != null) {
                progressCallback.onOverallProgress(1.0f);
            }
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 执行垃圾扫描操作
     */
    public synchronized List<JunkInfo> collectJunk() {
        List<JunkInfo> junkInfoList = new ArrayList<>();
        File file = Environment.getExternalStorageDirectory(); // 获得sd卡根目录
        if (file != null) {
            try {
                // Counting runs first so the progress fraction has a denominator. It has no depth
                // limit and counts empty or unreadable folders as 1, so scanned/total can stay
                // below 1, which is why doInBackground sends 1.0 at the end.
                totalFileCount = countFiles(file); // 获取需要扫描的文件总数
                scanDirectory(file, 0, junkInfoList); // 遍历文件夹
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 遍历完之后：从每个分类垃圾中判断该分类垃圾总大小是否大于0,大于0则信息添加到列表中
        if (apkJunk.getJunkSize() > 0) {
            // Sorting then reversing leaves the children in descending natural order of JunkInfo.
            Collections.sort(apkJunk.getChildren());
            Collections.reverse(apkJunk.getChildren());
            allJunkList.add(apkJunk);
            apkList.add(apkJunk);
        }
        if (logJunk.getJunkSize() > 0) {
            Collections.sort(logJunk.getChildren());
            Collections.reverse(logJunk.getChildren());
            allJunkList.add(logJunk);
            logList.add(logJunk);
        }
        if (tempJunk.getJunkSize() > 0) {
            Collections.sort(tempJunk.getChildren());
            Collections.reverse(tempJunk.getChildren());
            allJunkList.add(tempJunk);
            tempList.add(tempJunk);
        }
        if (bigFileJunk.getJunkSize() > 0) {
            Collections.sort(bigFileJunk.getChildren());
            Collections.reverse(bigFileJunk.getChildren());
            allJunkList.add(bigFileJunk);
            bigFileList.add(bigFileJunk);
        }
        // The returned list holds the individual classified files; doInBackground ignores it, and
        // results reach the callback through the category children instead.
        return junkInfoList;
    }

    @Override
    public void onTimeout() {
        // Replaces the default onStop path; the scan itself keeps running after the timeout is
        // reported.
        progressCallback.onOverallTimeout();
    }

    @Override
    public void onCancelled(Object result) {
        // The base cancel path reaches DelayedTask.onCancelled(), which clears running so the
        // timeout no longer calls onTimeout.
        super.onCancelled((Void)result);
        if (progressCallback != null) {
            // A cancelled scan is reported by the no-argument onOverallFinished, without any
            // category lists.
            progressCallback.onOverallFinished();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        Void voidObject = (Void)result;
        progressCallback.onOverallFinished(
                apkJunk.getChildren(),
                logJunk.getChildren(),
                tempJunk.getChildren(),
                bigFileJunk.getChildren()
        );
        // finish clears running, which stops a later timeout from calling onTimeout.
        super.finish(voidObject);
    }


    /**
     * 遍历文件夹，获取每个文件类型
     * @param file       文件夹
     * @param depth      当前文件夹所在深度
     * @param junkList 准备添加垃圾的列表
     */
    public void scanDirectory(File file, int depth, List<JunkInfo> junkList) {
        // 添加深度限制，最多递归5层
        if (file == null || !file.exists() || depth > 5 || isCancelled()) {
            return;
        }
        File[] subFiles = file.listFiles();
        // listFiles returns null when the directory cannot be read, so such folders are skipped
        // without error.
        if (subFiles == null) {
            return;
        }
        for (File childFile : subFiles) {
            if (isCancelled()) {
                return;
            }
            if (childFile.isFile()) {
                JunkInfo childJunk = null;
                if (progressCallback != null) {
                    progressCallback.onOverallFileScanning(childFile.getAbsolutePath());
                }
                scannedFileCount++;
                if (progressCallback != null) {
                    // Fraction of counted entries seen so far; for example, 40 files scanned of
                    // 200 counted gives 0.2.
                    float progress = scannedFileCount/(totalFileCount * 1.0f);
                    progressCallback.onOverallProgress(progress);
                }
                // Categories are tested in the order apk, log, temp, so a file lands in at most
                // one; zero-byte files match none.
                if (FileUtils.isApkFile(childFile) && childFile.length() > 0) { // 有些apk文件占用0 byte空间，忽略
                    childJunk = createJunkInfo(childFile);
                    childJunk.setJunkType(GarbageType.TYPE_APK);
                    // 仅当已安装的版本不低于该apk的版本时才默认勾选，未安装时取消勾选
                    NamedCount namedCount = AppUtil.getApkInfo(childFile.getAbsolutePath());
                    if (namedCount != null
                        && !TextUtils.isEmpty(namedCount.label)) {
                        int versionCode = namedCount.count;
                        String pkgName = namedCount.label;
                        boolean installedUpToDate = true;
                        try {
                            PackageManager pm = AppContextHolder.appContext.getPackageManager();
                            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                            if (versionCode > packageInfo.versionCode) {
                                installedUpToDate = false;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            installedUpToDate = false;
                        }

                        childJunk.setCheck(installedUpToDate);
                    }

                    apkJunk.getChildren().add(childJunk);
                    apkJunk.setJunkSize(apkJunk.getJunkSize() + childJunk.getJunkSize());
                    apkJunk.setChild(false); // 让当前分类垃圾不显示子项目
                }
                else if (childFile.getName().endsWith(".log")
                        && childFile.length() > 0) {
                    childJunk = createJunkInfo(childFile);
                    childJunk.setJunkType(GarbageType.TYPE_AD);
                    logJunk.getChildren().add(childJunk);
                    logJunk.setJunkSize(logJunk.getJunkSize() + childJunk.getJunkSize());
                    logJunk.setChild(false);
                }
                else if ((childFile.getName().endsWith(".tmp") ||
                        childFile.getName().endsWith(".temp")) &&
                        childFile.length() > 0) {
                    // 添加临时文件
                    childJunk = createJunkInfo(childFile);
                    childJunk.setJunkType(GarbageType.TYPE_TEMP);
                    tempJunk.getChildren().add(childJunk);
                    tempJunk.setJunkSize(tempJunk.getJunkSize() + childJunk.getJunkSize());
                    tempJunk.setChild(false);
                }
                // Only classified files reach junkList and onOverallFileFound; every regular file
                // still counts toward progress.
                if (childJunk != null) {
                    junkList.add(childJunk);
                    if (progressCallback != null) {
                        progressCallback.onOverallFileFound(childJunk);
                    }
                }
            } else {
                // Subdirectories are entered only while depth < 5, so the deepest folder listed is
                // five levels under the root, e.g. root/a/b/c/d/e; folders inside e are not
                // visited.
                if (depth < 5) {
                    scanDirectory(childFile, depth + 1, junkList);
                }
            }
        }
    }

    /**
     * 创建垃圾对象
     * @param junkFile 新的垃圾对应的文件
     * @return 垃圾信息
     */
    public final JunkInfo createJunkInfo(File junkFile) {
        // Each new item starts checked, visible and marked as a child; its size is the file length
        // at scan time.
        JunkInfo junkInfo = new JunkInfo();
        junkInfo.setJunkSize(junkFile.length());
        junkInfo.setJunkName(junkFile.getName());
        junkInfo.setPath(junkFile.getAbsolutePath());
        junkInfo.setChild(true);
        junkInfo.setCheck(true);
        junkInfo.setVisible(true);
        return junkInfo;
    }

    /**
     * 递归 获取文件夹内文件总个数。非文件夹及空文件夹计为1。
     */
    public final int countFiles(File file) {
        // After a cancel the count stops short and may return 0 or a partial total.
        if (isCancelled()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 1;
        } else {
            int countNum = 0;
            File[] subFiles = file.listFiles();
            // Example: a root holding one file and one empty folder counts 2, yet only one file is
            // scanned, so the live progress peaks at 0.5.
            if (subFiles == null || subFiles.length <= 0) {
                return 1;
            }
            for (File childFile : subFiles) {
                if (childFile.isFile()) {
                    countNum += 1;
                } else {
                    if (isCancelled()) {
                        return countNum;
                    }
                    countNum += countFiles(childFile);
                }
            }
            return countNum;
        }
    }
}
