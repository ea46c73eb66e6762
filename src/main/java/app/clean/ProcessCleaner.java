/*
 * Frees memory by killing the background processes of installed apps that are not system apps. It
 * measures available memory before and after, and reports the gain in bytes. Each reading
 * refreshes memoryInfo through ActivityManager first. A single lazily created instance is shared,
 * and createCleanObservable exposes the clean as an RxJava Observable.
 */
package app.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.List;

import app.clean.context.AppContextHolder;

import kotlin.jvm.internal.Intrinsics;

import rx.Observable;

public class ProcessCleaner {

    public static ProcessCleaner instance;
    public Context context;
    public ActivityManager activityManager;//系统服务
    public ActivityManager.MemoryInfo memoryInfo;//系统可用内存信息
    public float previousUsage;
    public float memoryUsage;//清理后的已用内存比例

    public ProcessCleaner(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
    }

    /**
     * Creates the instance on the first call from AppContextHolder.appContext, which must already
     * be set or this throws; the creation is not synchronized.
     */
    public static ProcessCleaner getInstance() {
        if (instance == null) {
            Context context = AppContextHolder.appContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appContext");
                throw null;
            }
            instance = new ProcessCleaner(context);
        }
        return instance;
    }

    public long cleanMemory() {
        try {
            long result = 0;

            long before = getAvailMem();

            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            logMemory("clean before");

            for (ApplicationInfo packageInfo : packages) {
                // FLAG_SYSTEM is bit 0, value 1, so comparing the masked flags with 1 skips system
                // apps.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
                activityManager.killBackgroundProcesses(packageInfo.packageName);
            }
            activityManager.getMemoryInfo(memoryInfo);
            logMemory("clean after");
            long after = getAvailMem();
            // Updated only when the clean completes without throwing.
            memoryUsage = getUsedRatio();

            // Example: 1,000 MB available before and 1,200 MB after gives 200 MB, returned in
            // bytes. If available memory dropped, the result stays 0, and any exception anywhere
            // also yields 0.
            long cleanMem = after - before;

            if (cleanMem > 0) {
                result = cleanMem;
            }

            return result;

        } catch (Throwable ignored) {
        }
        return 0;
    }

    public final void logMemory(String message) {
        // Divides bytes by 1024*1024 to log MiB; for example, 2,147,483,648 bytes logs as 2048.0.
        Log.e("ProcessClean", message + "avail mem:" + 1.0F * getAvailMem() / (1024 * 1024));
        Log.e("ProcessClean", message + "total mem:" + 1.0F * getTotalMem() / (1024 * 1024));
    }


    public long getAvailMem() {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns the used fraction after refreshing memoryInfo. For example, 1 GiB free of 4 GiB
     * gives 0.75. The 1.0f factor forces float division.
     */
    public float getUsedRatio() {
        activityManager.getMemoryInfo(memoryInfo);
        return (memoryInfo.totalMem - memoryInfo.availMem) / ((1.0f) * memoryInfo.totalMem);
    }

    public long getTotalMem() {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }


    /**
     * Each subscription runs a fresh cleanMemory on whatever scheduler the subscriber chooses.
     */
    public Observable<Long> createCleanObservable() {
        return Observable.fromCallable(new ProcessCleanTask(this));
    }
}
