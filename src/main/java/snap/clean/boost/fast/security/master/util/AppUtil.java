/*
 * Static helpers for a device-cleaning app. They list launchable user apps, read their usage stats
 * and storage sizes, and pick seldom-used apps to remind the user about; the rest format sizes and
 * colours and set up the status bar, overlay windows and presentations. The main path starts in
 * startSeldomNotifyCheck: getLaunchableApps runs on an io thread and fills cachedApps.
 * loadPackageSizes then adds last-used times and sizes, through PackageStatsObserver before
 * Android O or fillAppSizes from O on. An AppSizeCallback finally filters the unused apps into
 * SharedPrefs.systemAppInfos and junkAppInfos. cachedApps and cachedPackageNames are shared static
 * caches that loadCachedApps and loadLaunchableAppCount read, filling them first when they are
 * empty.
 */
package snap.clean.boost.fast.security.master.util;

import android.app.Activity;
import android.app.Presentation;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.stats.EventTracker;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.clean.ui.IconTextAdapter;
import app.clean.model.AppItem;
import app.clean.model.ClickableItem;
import app.clean.model.NamedCount;
import app.channel.FormatUtil;
import app.channel.ThrowableHandler;
import app.channel.GsonProvider;
import app.channel.SharedPrefs;
import app.channel.AppContext;

import androidx.appcompat.widget.ListPopupWindow;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.bean.SeldomNotifyConfig;

public class AppUtil {

    /**
     * Binary unit sizes in bytes: 1024, 1,048,576 and 1,073,741,824.
     */
    public static final BigDecimal BINARY_KB = new BigDecimal("1024");
    public static final BigDecimal BINARY_MB = BINARY_KB.multiply(BINARY_KB);
    public static final BigDecimal BINARY_GB = BINARY_MB.multiply(BINARY_KB);

    public static final BigDecimal DECIMAL_KB = new BigDecimal("1000");
    /**
     * DECIMAL_MB is 1024 × 1000 = 1,024,000 and DECIMAL_GB is 1,048,576 × 1000 = 1,048,576,000.
     * formatSizeBytes uses them as thresholds for changing unit while it divides by the binary
     * sizes, so 1,030,000 bytes passes the MB threshold and shows as 0.98 MB, printed "1.0MB".
     */
    public static final BigDecimal DECIMAL_MB = BINARY_KB.multiply(DECIMAL_KB);
    public static final BigDecimal DECIMAL_GB = BINARY_MB.multiply(DECIMAL_KB);

    /** Filled and pruned from several io threads, hence synchronized. */
    public static Set<AppItem> cachedApps = Collections.synchronizedSet(new HashSet<>());

    /**
     * Plain HashSet, filled by loadLaunchableAppCount on an io thread only while it is empty;
     * getCachedAppCount reports its size.
     */
    public static Set<String> cachedPackageNames = new HashSet<>();

    public static String nonNullString(String value) {
        // Null and empty both map to "", so callers never receive null.
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Builds a full-width, content-height window anchored bottom-end with a translucent format.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
     */
    public static final WindowManager.LayoutParams createOverlayLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        // On API 23 and later without the draw-over-other-apps permission the toast window type is
        // used; every other case, including all levels below 23, gets TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(AppContext.appContext)) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.packageName = AppContext.appContext.getPackageName();
        return params;
    }

    public static boolean isPackageDisabled(Context context, String packageName) {
        // Starts as true, so a package that cannot be looked up counts as disabled; false comes
        // back only when an ApplicationInfo is found with enabled set.
        boolean flag = true;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            flag = !ai.enabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isPackageInstalled(Context context, String pkgname) {
        PackageInfo packageInfo = null;
        try {
            // Any throwable from the lookup, such as NameNotFoundException for an absent package,
            // leaves packageInfo null and yields false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgname, 0);
        } catch (Throwable ignored) {
        }

        return packageInfo != null;
    }

    /**
     * Package names of every installed package.
     */
    public static List<String> getInstalledPackages() {
        List<String> names = new ArrayList<>();
        // Flags 0 with no filtering, so system packages are included, in the order the
        // PackageManager returns them.
        for (PackageInfo info : AppContext.appContext.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * The package name (label) and version code (count) of an APK file, or null when it can't be
     * read.
     */
    public static NamedCount getApkInfo(String apkPath) {
        // getPackageArchiveInfo parses the APK file without installing it and gives null when the
        // file cannot be parsed.
        PackageInfo info = AppContext.appContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        NamedCount apkInfo = new NamedCount();
        apkInfo.label = info.packageName;
        apkInfo.count = info.versionCode;
        return apkInfo;
    }

    public static Drawable loadAppIcon(String pkg) {
        // A null or empty name, or a package that is not found, falls through to the platform's
        // default app icon.
        if (!TextUtils.isEmpty(pkg)) {
            try {
                return AppContext.appContext.getPackageManager().getApplicationInfo(pkg, 0).loadIcon(AppContext.appContext.getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return ContextCompat.getDrawable(AppContext.appContext, android.R.mipmap.sym_def_app_icon);
    }

    public static SeldomNotifyConfig getSeldomNotifyConfig() {
        SeldomNotifyConfig config = null;

        // The config arrives as JSON under a remote-config key; a parse exception or a null parse
        // result falls back to SeldomNotifyConfig.getDefault(), so the method does not return
        // null.
        String json = AppContext.remoteConfig.getString("seldom_app_notify_config");
        try {
            config = GsonProvider.getGson().fromJson(json, SeldomNotifyConfig.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (config == null) {
            config = SeldomNotifyConfig.getDefault();
        }

        return config;
    }

    public static boolean hasRecentUsageStats(Context context) {
        long time = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        // Queries from the epoch to now. Without usage access the list comes back empty, so a
        // non-empty list is taken as proof of access.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, time);
        return null != stats && !stats.isEmpty();
    }

    public static boolean hasUsageAccess() {
        // Levels below API 22 always count as having access, since this check is skipped there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || hasRecentUsageStats(AppContext.appContext);
    }

    /**
     * Set once by startSeldomNotifyCheck and never reset in this class, so the full scan runs at
     * most once per process.
     */
    public static boolean sizeScanStarted = false;

    /**
     * True from the start of the scan until the size callback has finished filtering; it stays
     * true when that callback gets null or when no launchable apps are found.
     */
    public static boolean appScanRunning = false;

    public static boolean isUnusedApp(long unusedDays, AppInfo bean) {
        // && binds tighter than ||, so a launch count of 0 marks the app unused whatever its time.
        // Otherwise a known last-used time older than unusedDays is needed. With unusedDays 30, an
        // app last used 45 days ago is unused, while one with lastUsedTime 0 and a count of -1 is
        // not.
        return bean.getLaunchCount() == 0 || bean.getLastUsedTime() != 0 && System.currentTimeMillis() - bean.getLastUsedTime() > TimeUnit.DAYS.toMillis(unusedDays);
    }

    /**
     * Loads the apps' usage and sizes once per process and fills the seldom-used lists; whenLoaded
     * runs once the load has ended (the start's reminder check), or at once without usage stats.
     */
    public static void startSeldomNotifyCheck(Runnable whenLoaded) {

        // Without any usage stats on API 22 and above, nothing is loaded and sizeScanStarted is not
        // set, so a later call can still run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !hasRecentUsageStats(AppContext.appContext)) {
            // Here whenLoaded runs synchronously on the caller's thread; on the normal path it
            // runs on the io thread once the stream terminates.
            whenLoaded.run();
            return;
        }

        // A repeated call returns without running whenLoaded at all.
        if (sizeScanStarted) {
            return;
        }
        sizeScanStarted = true;
        appScanRunning = true;

        // The application context is captured, so the io-thread lambda keeps no activity alive.
        Context finalContext = AppContext.appContext;
        Observable
                .create(
                        (Observable.OnSubscribe<List<AppInfo>>) subscriber ->
                        {
                            // subscribeOn(io) below makes this launcher query and the usage-stats
                            // query inside it run off the main thread.
                            subscriber.onNext(getLaunchableApps(finalContext));
                            subscriber.onCompleted();
                        }
                )
                .subscribeOn(Schedulers.io())
                .map(
                        appInfos ->
                        {
                            // Cleared and refilled from scratch, so apps found by an earlier load
                            // but absent now drop out of the cache.
                            cachedApps.clear();
                            if (null != appInfos && appInfos.size() > 0) {
                                for (AppInfo appInfo : appInfos) {
                                    cachedApps.add(new AppItem(appInfo));
                                }
                                // From O on, loadPackageSizes calls back synchronously, via
                                // fillAppSizes or with null on an empty list or an error. Before O
                                // the callback comes later from PackageStatsObserver on a binder
                                // thread, while this map returns true at once, so whenLoaded can
                                // run before the filtering below; appScanRunning shows whether it
                                // has finished.
                                loadPackageSizes(
                                        appInfos, appInfoList ->
                                        {
                                            // Null means no sizes were produced; both lists keep
                                            // their previous contents and appScanRunning stays
                                            // true.
                                            if (null == appInfoList) {
                                                return;
                                            }

                                            // Cleared before the threshold checks, so after this
                                            // run it holds only this run's selection, which may be
                                            // empty.
                                            SharedPrefs.systemAppInfos.clear();

                                            final long unusedDays = AppContext.getDayForSppSort();
                                            final List<AppInfo> availableApps = new ArrayList<>();
                                            long totalAmountB = 0;
                                            // Packages in the saved seldom-app name set are left
                                            // out of the reminder list but are still considered
                                            // for junkAppInfos below.
                                            Set<String> ignoredPackageNameSet = SharedPrefs.getSeldomAppNames();
                                            for (AppInfo appInfo : appInfoList) {
                                                if (isUnusedApp(unusedDays, appInfo) && !ignoredPackageNameSet.contains(appInfo.getPackageName())) {
                                                    availableApps.add(appInfo);
                                                }
                                            }

                                            if (!availableApps.isEmpty()) {
                                                SeldomNotifyConfig seldomNotifyConfig = getSeldomNotifyConfig();
                                                totalAmountB = 0;
                                                for (AppInfo availableApp : availableApps) {
                                                    totalAmountB += availableApp.getSize();
                                                }

                                                // A stored count of 0 means no reminder has been
                                                // shown yet, so firstShowLimit (in MB) applies;
                                                // later reminders use otherShowLimit. With
                                                // firstShowLimit 100 the threshold is 104,857,600
                                                // bytes, and three unused apps of 40 MB each
                                                // (125,829,120 bytes) pass it and fill the list.
                                                int value = SharedPrefs.getPrefs().getInt("show_seldom_notify_count", 0);
                                                if (value == 0) {
                                                    long firstShowLimit = seldomNotifyConfig.getFirstShowLimit();
                                                    if (BINARY_MB.longValue() * firstShowLimit < totalAmountB) {
                                                        SharedPrefs.systemAppInfos.addAll(availableApps);
                                                    }
                                                } else {
                                                    long otherShowLimit = seldomNotifyConfig.getOtherShowLimit();
                                                    if (BINARY_MB.longValue() * otherShowLimit < totalAmountB) {
                                                        SharedPrefs.systemAppInfos.addAll(availableApps);
                                                    }
                                                }
                                            }

                                            // Remote limits in MB: one that each app must exceed,
                                            // and one the sum of those apps must exceed.
                                            final long appLimitMB = AppContext.remoteConfig.getLong("unused_app_size_limited_mb");
                                            final long totalLimitMB = AppContext.remoteConfig.getLong("unused_total_app_size_limited_mb");

                                            final long unusedDays2 = AppContext.getDayForSppSort();
                                            final List<AppInfo> finalList = new ArrayList<>();
                                            long totalSize = 0;
                                            for (AppInfo appInfo : appInfoList) {
                                                // Integer division truncates to whole MB. With
                                                // appLimitMB 50, an app of 50.9 MB counts as 50 and
                                                // is left out, so it needs at least 51 MB to be
                                                // kept.
                                                if (isUnusedApp(unusedDays2, appInfo) && appInfo.getSize() / BINARY_MB.longValue() > appLimitMB) {
                                                    totalSize += appInfo.getSize();
                                                    finalList.add(appInfo);
                                                }
                                            }

                                            // junkAppInfos is replaced only when the total passes
                                            // the limit; otherwise it keeps whatever an earlier
                                            // run left there.
                                            if (totalSize / BINARY_MB.longValue() > totalLimitMB) {
                                                SharedPrefs.junkAppInfos.clear();
                                                SharedPrefs.junkAppInfos.addAll(finalList);
                                            }
                                            // Reached only when the callback received a non-null
                                            // list.
                                            appScanRunning = false;
                                        }
                                );
                                return true;
                            }

                            // No launchable apps: sizes are not loaded, the callback never runs
                            // and appScanRunning stays true, but whenLoaded still runs after the
                            // stream ends.
                            return false;
                        }
                )
                .doAfterTerminate(whenLoaded::run)
                .subscribe(b -> {
                }, ThrowableHandler.INSTANCE);
    }

    /**
     * Updates each AppInfo in infoList in place with a last-used time, a launch count and a size,
     * then passes the list to the callback. From O on without usage access no size step runs, so
     * the callback is not called at all.
     */
    public static void loadPackageSizes(List<AppInfo> infoList, final AppSizeCallback appSizeCallback) {
        try {
            // An empty list reports null right away, which the scan's callback treats as nothing
            // to filter.
            if (infoList.size() == 0) {
                appSizeCallback.onSizesReady(null);
                return;
            }

            Map<String, UsageStats> usageStatsMap = new HashMap<>();
            // hasUsageAccess is true below API 22, but the stats query still needs API 22 or
            // later, so the map stays empty there.
            boolean usageState = AppUtil.hasUsageAccess();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && usageState) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.appContext.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0, System.currentTimeMillis());
                for (final UsageStats usageStats : usageStatsList) {
                    usageStatsMap.put(usageStats.getPackageName(), usageStats);
                }
            }

            // One observer serves every package. It calls back once it has received as many
            // answers as there are distinct package names in the list.
            PackageStatsObserver packageObserver = new PackageStatsObserver(infoList, appSizeCallback);

            for (AppInfo appInfo : infoList) {
                if (AppUtil.isPackageInstalled(AppContext.appContext, appInfo.getPackageName())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (usageStatsMap.get(appInfo.getPackageName()) != null) {
                            appInfo.setLastUsedTime(usageStatsMap.get(appInfo.getPackageName()).getLastTimeUsed());
                            // Whole days since the last use: 400 days gives a launch count of 0,
                            // which makes isUnusedApp true; 10 days gives -1, leaving the decision
                            // to the time test.
                            int lastDays = (int) ((System.currentTimeMillis() - appInfo.getLastUsedTime()) / TimeUnit.DAYS.toMillis(1));
                            if (lastDays >= 365) {
                                appInfo.setLaunchCount(0);
                            } else {
                                appInfo.setLaunchCount(-1);
                            }
                        } else {
                            // With usage access, no stats entry means no recorded use in the
                            // queried span, so the count becomes 0. Without access, the package's
                            // last update time is recorded as its last-used time.
                            if (usageState) {
                                appInfo.setLaunchCount(0);
                            } else {
                                long lastUpdateTime = AppContext.appContext.getPackageManager().getPackageInfo(appInfo.getPackageName(), 0).lastUpdateTime;
                                appInfo.setLastUsedTime(lastUpdateTime);
                                appInfo.setLaunchCount(-1);
                            }
                        }
                    }
                    // Before O, sizes are requested through getPackageSizeInfo, looked up by
                    // reflection, and the answer arrives asynchronously on packageObserver.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        String pkgName = appInfo.getPackageName();
                        PackageManager pm = AppContext.appContext.getPackageManager();
                        // 反射getPackageSizeInfo
                        java.lang.reflect.Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        method.invoke(pm, pkgName, packageObserver);
                    }

                } else {
                    // Packages no longer installed are dropped from the shared cache and get no
                    // size request; before Android O they count as answered, so the callback still
                    // fires.
                    cachedApps.remove(new AppItem(appInfo));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        packageObserver.onGetStatsCompleted(null, false);
                    }
                }
            }

            //从Android8.0开始，PackageManager.getPackageSizeInfo()方法不在工作，上边的循环也不会有onGetStatsCompleted回调
            //从Android8.0开始，USAGE_STATS_SERVICE 有权限可以查询Size
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && usageState) {
                // fillAppSizes invokes appSizeCallback itself once every size is set.
                fillAppSizes(infoList, appSizeCallback);
            }

        } catch (Exception e) {
            // Any exception, whether from reflection, a getPackageInfo lookup or fillAppSizes,
            // ends the loop and reports null.
            e.printStackTrace();
            appSizeCallback.onSizesReady(null);
        }
    }

    public static void fillAppSizes(List<AppInfo> infoList, final AppSizeCallback appSizeCallback) throws IOException {

        // From O on, each app's size comes from StorageStatsManager for its uid on the default
        // storage volume; without either service it returns early, and no callback is made.
        StorageStatsManager ssm = (StorageStatsManager) AppContext.appContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager sm = (StorageManager) AppContext.appContext.getSystemService(Context.STORAGE_SERVICE);

        if (null == sm || null == ssm) {
            return;
        }

        for (AppInfo bean : infoList) {
            UUID storageUuid = StorageManager.UUID_DEFAULT;
            String packageName = bean.getPackageName();
            ApplicationInfo applicationInfo = null;
            int uid = -1;
            try {
                applicationInfo = AppContext.appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                uid = applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // AppSize takes the app bytes and data bytes; cache bytes are not added.
            StorageStats storageStats = ssm.queryStatsForUid(storageUuid, uid);
            bean.setAppSize(new AppInfo.AppSize(storageStats.getAppBytes(), storageStats.getDataBytes()));
        }

        if (null != appSizeCallback) {
            // The callback receives the same list object it was given, now carrying sizes.
            appSizeCallback.onSizesReady(infoList);
        }
    }

    /**
     * Returns one AppInfo per launcher activity of a non-system, enabled package that is not on
     * the whitelist, so a package with two launcher activities appears twice. Each entry carries
     * its package name, label and, on API 22 and later, a last-used time and launch count.
     */
    public static List<AppInfo> getLaunchableApps(Context context) {
        List<AppInfo> appInfoList = new ArrayList<>();

        Map<String, UsageStats> usageStatsMap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Yearly buckets from the epoch; when a package has several buckets, the one listed
            // last overwrites the others in the map.
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0, System.currentTimeMillis());
            usageStatsMap = new HashMap<>();
            for (final UsageStats usageStats : usageStatsList) {
                usageStatsMap.put(usageStats.getPackageName(), usageStats);
            }

        }

        PackageManager packageManager = AppContext.appContext.getPackageManager();
        Intent getAllApps = new Intent(Intent.ACTION_MAIN, null);
        getAllApps.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList;

        //可能遇到Permission Denial
        try {
            // If the launcher query throws, the empty list is returned.
            resolveInfoList = packageManager.queryIntentActivities(getAllApps, 0);
        } catch (Exception ex) {
            return appInfoList;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (null == resolveInfo) {
                continue;
            }

            String packageName = resolveInfo.activityInfo.packageName;
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                boolean isSystem = false;
                if (applicationInfo != null) {
                    // Updated system apps count as system too and are skipped.
                    isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                }
                if (isSystem) {
                    continue;
                }

                if (isPackageDisabled(context, packageName))
                    continue;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            boolean inWhitelist = false;
            for (String item : SharedPrefs.whitelist) {
                // Both sides are trimmed before comparing, so stray spaces in whitelist entries
                // still match.
                if (TextUtils.equals(item.trim(), packageName.trim())) {
                    inWhitelist = true;
                    break;
                }
            }

            if (inWhitelist) {
                continue;
            }

            AppInfo bean = new AppInfo();
            if (null != applicationInfo) {
                bean
                        .setPackageName(packageName)
                        .setName(applicationInfo.loadLabel(packageManager).toString());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // With a stats entry, the launch count becomes 0 only when the last use is at
                // least 365 days old; otherwise it keeps AppInfo's default. With no entry it is 0.
                // Below API 22 neither field is set here.
                if (usageStatsMap.get(packageName) != null) {
                    bean.setLastUsedTime(usageStatsMap.get(packageName).getLastTimeUsed());
                    int lastDays = (int) ((System.currentTimeMillis() - bean.getLastUsedTime()) / TimeUnit.DAYS.toMillis(1));
                    if (lastDays >= 365) {
                        bean.setLaunchCount(0);
                    }
                } else {
                    bean.setLaunchCount(0);
                }
            }

            appInfoList.add(bean);
        }

        return appInfoList;
    }

    public static String getString(int resId) {
        // Resolved through the application context, so the result follows the app's locale, not an
        // activity's.
        return AppContext.appContext.getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return AppContext.appContext.getString(resId, args);
    }

    /**
     * The common parameters of a request to the app's server (sent as JSON): the app's package,
     * version and device id.
     */
    public static Map<String, Object> getRequestParams() {
        // A new mutable map on every call, so callers may add their own fields.
        Map<String, Object> params = new HashMap<>();
        params.put("package_name", AppContext.appContext.getPackageName());
        params.put("version_code", app.channel.AppVersionUtils.getVersionCode(AppContext.appContext));
        params.put("device_id", app.clean.context.DeviceIdProvider.INSTANCE.getDeviceId(AppContext.appContext));
        return params;
    }

    @SensorsDataInstrumented
    public static void onPopupItemClick(final ListPopupWindow popup, final IconTextAdapter data, final AdapterView.OnItemClickListener external, AdapterView parent, View listItem, int position, long id) {
        // The popup is dismissed before any listener runs. For a non-null item, its click and
        // long-click listeners both run on this single click, followed by the external listener
        // and then list tracking.
        popup.dismiss();
        ClickableItem clicked = data.items.get(position);
        if (null != clicked) {
            if (null != clicked.clickListener) {
                clicked.clickListener.onAction(listItem, clicked);
            }
            if (null != clicked.longClickListener) {
                clicked.longClickListener.onAction(listItem, clicked);
            }
        }
        if (null != external) {
            external.onItemClick(parent, listItem, position, id);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, listItem, position);
    }

    public static void shareApp(Fragment fragment, int requestCode) {
        EventTracker.logEvent("click");

        // The shared text is the app's store page URL, a newline, then the remote share_content
        // text, sent through a chooser whose result returns to the fragment under requestCode.
        String url = "https://play.google.com/store/apps/details?id=" + fragment.getContext().getPackageName();
        String shareText = AppContext.remoteConfig.getString("share_content");
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String s = url + "\n" + shareText;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, s);
        Intent intent = Intent.createChooser(sharingIntent, getString(R.string.action_share));
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openUsageAccessSettings(Fragment fragment) {
        // Only a fragment that is added and attached may start the settings screen. The result
        // comes back under request code 11, and a device without that screen just logs the
        // exception.
        if (null == fragment || fragment.isDetached() || !fragment.isAdded()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                fragment.startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Blend two colors together based on the amount of a given aspect
     *
     * @param color1 start color
     * @param color2 end color
     * @return blended colors
     */
    public static int blendColors(float ratio, int color1, int color2) {
        // Each RGB channel is raised to the power 2.2, interpolated by ratio, then raised back by
        // 1/2.2; alpha is interpolated directly. Ratio 0 gives color1 and 1 gives color2. Black to
        // white at 0.5 gives 0.5^(1/2.2) ≈ 0.73, or channel 186.
        float a1 = ((color1 >> 24) & 0x000000FF) / 255f;

        float r = ((color1 >> 16) & 0x000000FF) / 255f;
        float g = ((color1 >> 8) & 0x000000FF) / 255f;
        float b = (color1 & 0x000000FF) / 255f;

        float r1 = (float) Math.pow(r, 2.2);
        float g1 = (float) Math.pow(g, 2.2);
        float b1 = (float) Math.pow(b, 2.2);

        r = ((color2 >> 16) & 0x000000FF) / 255f;
        g = ((color2 >> 8) & 0x000000FF) / 255f;
        b = (color2 & 0x000000FF) / 255f;

        float r2 = (float) Math.pow(r, 2.2);
        float g2 = (float) Math.pow(g, 2.2);
        float b2 = (float) Math.pow(b, 2.2);

        float a2 = ((color2 >> 24) & 0x000000FF) / 255f;
        float a = a1 + ratio * (a2 - a1);

        float newR = r1 + ratio * (r2 - r1);
        float newG = g1 + ratio * (g2 - g1);
        float newB = b1 + ratio * (b2 - b1);

        newR = (float) Math.pow(newR, 1 / 2.2) * 255;
        newG = (float) Math.pow(newG, 1 / 2.2) * 255;
        newB = (float) Math.pow(newB, 1 / 2.2) * 255;

        // Alpha goes into the top byte, so an opaque result is a negative int, as usual for ARGB
        // colours.
        return Math.round(a * 255) << 24 | Math.round(newR) << 16
                | Math.round(newG) << 8 | Math.round(newB);
    }

    public static int getCachedAppCount() {
        // Stays 0 until loadLaunchableAppCount has filled cachedPackageNames.
        return cachedPackageNames.size();
    }

    public static String formatGb(BigDecimal f) {
        // Dividing by 2^30 always terminates, so BigDecimal.divide never throws here;
        // 1,610,612,736 bytes gives "1.5GB". String.format uses the default locale, which may
        // print a comma as the decimal separator.
        return String.format("%.1fGB", f.divide(BINARY_GB).floatValue());
    }

    public static int compareLastUsed(long lastUsedTime, long lastUsedTime2, long days) {
        // Comparator-style result in which apps unused for more than days sort first. If both are
        // past the limit, the one unused longer comes first: with days 30, an app at 60 days
        // against one at 40 gives Long.compare(40, 60) = -1. If only one is past it, that one wins
        // with -1 or 1. Otherwise the FormatUtil.formatDate strings are compared as text.
        long usedDate1 = System.currentTimeMillis() - lastUsedTime;
        long usedDate2 = System.currentTimeMillis() - lastUsedTime2;
        if (usedDate1 > TimeUnit.DAYS.toMillis(days) && usedDate2 > TimeUnit.DAYS.toMillis(days)) {
            return Long.compare(Math.max(usedDate2 / TimeUnit.DAYS.toMillis(1), 0), Math.max(usedDate1 / TimeUnit.DAYS.toMillis(1), 0));
        }
        if (usedDate1 > TimeUnit.DAYS.toMillis(days)) {
            return -1;
        }
        if (usedDate2 > TimeUnit.DAYS.toMillis(days)) {
            return 1;
        }
        return FormatUtil.formatDate(lastUsedTime).compareTo(FormatUtil.formatDate(lastUsedTime2));
    }

    /**
     * dp->px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive sizes: 10 dp at
        // density 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (dp * density + 0.5f);
    }

    /**
     * The system status bar's height in px (the framework's status_bar_height), 0 if it has none.
     */
    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name in the "android" package; an id of 0 means
        // it is absent, giving height 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * With fullScreen the activity's content is laid out under a transparent status bar (the
     * content then pads itself by getStatusBarHeight); without, it is laid out below it again.
     */
    public static void setFullScreenStatusBar(Activity activity, boolean fullScreen) {
        View decorView = activity.getWindow().getDecorView();
        // Both layout flags are added or removed together. Turning full screen off leaves the
        // transparent colour and the system-bar-background flag as they were.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
        }
    }

    /**
     * Dark status bar icons for a light background (API 23 and later; earlier levels have only
     * light icons).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // Below API 23 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Paints the status bar in the colour with the given alpha (0-255).
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour's own alpha is dropped in favour of the argument: colour 0xFF2196F3 with
        // alpha 128 becomes 0x802196F3.
        activity.getWindow().setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static Presentation showPresentation(WindowManager windowManager, View view, WindowManager.LayoutParams params) {
        Presentation presentation = null;
        // A null view, or one that already has a parent, gives null before any Presentation is
        // built.
        if (null == view || null != view.getParent()) {
            return null;
        }
        try {
            // Shown on the default display with the presentation style and the given window
            // attributes. If construction or show() throws, the exception is logged, and the
            // object is returned only when it was built before the failure.
            presentation = new Presentation(view.getContext(), windowManager.getDefaultDisplay(), R.style.presentationStyle);
            presentation.setContentView(view);
            if (null != presentation.getWindow()) {
                presentation.getWindow().setAttributes(params);
            }
            presentation.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return presentation;
    }

    /**
     * Tries AppCompatResources first. If that throws, API 21 and later try ResourcesCompat and
     * then ContextCompat, while older levels use Resources.getDrawable; null comes back when every
     * attempt fails.
     */
    public static Drawable getDrawableCompat(final Context context, final int resId) {
        Drawable result = null;
        try {
            result = AppCompatResources.getDrawable(context, resId);
        } catch (Exception ignored) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    result = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                } catch (Exception e) {
                    try {
                        result = ContextCompat.getDrawable(context, resId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    result = context.getResources().getDrawable(resId);
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * Draws the drawable into a bitmap of the system's notification large-icon size, for
     * setLargeIcon. A null drawable gives null.
     */
    public static Bitmap toLargeIcon(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Uses the system's notification large-icon dimensions. setBounds changes the passed
        // drawable, so its bounds stay at this size afterwards.
        int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String formatSizeAuto(double input, int scale) {
        // Input is in bytes; below 1024 it prints "0KB". Otherwise it uses the first unit whose
        // value is below 1024, rounded HALF_UP to scale places: 1,572,864 bytes is 1536 KB, which
        // becomes 1.5 MB and, at scale 2, "1.50MB".
        double d = input / (1024);
        if (d < 1) {
            return "0KB";
        }
        if (d / 1024 < 1) {
            // Double.toString gives the shortest decimal form of the value, so the rounding works
            // on that text rather than the exact binary fraction.
            return new BigDecimal(Double.toString(d)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        if ((d / 1024) / 1024 < 1) {
            return new BigDecimal(Double.toString(d / 1024)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        if (((d / 1024) / 1024) / 1024 < 1) {
            return new BigDecimal(Double.toString((d / 1024) / 1024)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            return new BigDecimal(((d / 1024) / 1024) / 1024).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
    }

    /**
     * Formats the given size in bytes.
     *
     * @param sizeBytes The size to format.
     * @return The formatted size
     */
    public static String formatSizeBytes(BigDecimal sizeBytes) {
        String retval;

        // Null or negative input prints "0.00B".
        if (sizeBytes == null || sizeBytes.floatValue() < 0) {
            return "0.00B";
        }

        // compareTo > -1 means greater than or equal. Dividing by a power of two always
        // terminates, so divide does not throw; 5,000,000 bytes passes DECIMAL_MB and becomes
        // 4.768 MB, printed "4.8MB".
        if (sizeBytes.compareTo(DECIMAL_GB) > -1) {
            retval = String.format("%.2fGB", sizeBytes.divide(BINARY_GB).floatValue());
        } else if (sizeBytes.compareTo(DECIMAL_MB) > -1) {
            sizeBytes = sizeBytes.divide(BINARY_MB);
            // longValue truncates, so 100.9 MB keeps one decimal as "100.9MB", while 101.2 MB
            // prints "101MB".
            retval = String.format(sizeBytes.longValue() > 100 ? "%.0fMB" : "%.1fMB", sizeBytes.floatValue());
        } else if (sizeBytes.compareTo(DECIMAL_KB) > -1) {
            sizeBytes = sizeBytes.divide(BINARY_KB);
            retval = String.format(sizeBytes.longValue() > 100 ? "%.0fKB" : "%.1fKB", sizeBytes.floatValue());
        } else {
            // Below 1000 bytes the decimals depend on size: 500 prints "500B", 50 prints "50.0B"
            // and 5 prints "5.00B".
            retval = String.format(sizeBytes.longValue() > 100 ? "%.0fB" : sizeBytes.longValue() > 10 ? "%.1fB" : "%.2fB", sizeBytes.floatValue());
        }

        return retval;
    }

    public static Subscription schedulePeriodic(long time, long period, TimeUnit timeUnit, Action1<Long> onNext) {
        // Observable.interval emits 0, 1, 2 and so on from RxJava's computation scheduler, and
        // onNext receives them on the main thread. The ticks continue until the returned
        // Subscription is unsubscribed.
        return Observable.interval(time, period, timeUnit).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }

    public static void reportException(Throwable throwable) {
        // Every exception is logged under the one tag "AppInfoException".
        EventTracker.logException("AppInfoException", throwable);
    }

    /**
     * Splits a formatted size such as "12.5MB" into its unit and number.
     *
     * @return a list of [number, unit]
     */
    public static List<String> parseSizeString(String size) {
        // Unit starts as "GB", so the GB branch keeps it without reassigning.
        String unit = "GB";
        String number = null;
        // GB is tested first, and KB and MB before plain B, since every unit contains "B".
        // "12.5MB" gives [12.5, MB], while text with no B gives [null, null].
        if (size.contains("GB")) {
            number = size.substring(0, size.indexOf("GB"));
        } else if (size.contains("KB")) {
            number = size.substring(0, size.indexOf("KB"));
            unit = "KB";
        } else if (size.contains("MB")) {
            number = size.substring(0, size.indexOf("MB"));
            unit = "MB";
        } else if (size.contains("B")) {
            number = size.substring(0, size.indexOf("B"));
            unit = "B";
        } else {
            unit = null;
        }
        return Arrays.asList(number, unit);
    }

    /**
     * Emits the count of distinct launchable package names on the main thread. The cache is built
     * on an io thread only when empty, so a later subscription reuses the first result and misses
     * installs or removals made since.
     */
    public static Observable loadLaunchableAppCount() {
        return Observable
                .create(
                        (Observable.OnSubscribe<Integer>) subscriber ->
                        {
                            if (cachedPackageNames.size() == 0) {
                                for (AppInfo appInfo : getLaunchableApps(AppContext.appContext)) {
                                    cachedPackageNames.add(appInfo.getPackageName());
                                }
                            }
                            subscriber.onNext(cachedPackageNames.size());
                            subscriber.onCompleted();
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits installed apps on the main thread, each with launch count -2. When cachedApps is empty
     * the list is built from getLaunchableApps and cached; otherwise cached entries whose package
     * is gone are removed from the cache and left out of the result.
     */
    public static Observable<List<AppInfo>> loadCachedApps() {
        return Observable
                .create(
                        (Observable.OnSubscribe<List<AppItem>>) subscriber ->
                        {
                            // A copy is emitted, so changes other threads make to the set later do
                            // not affect the list being mapped.
                            subscriber.onNext(new ArrayList<>(cachedApps));
                            subscriber.onCompleted();
                        }
                )
                .subscribeOn(Schedulers.io())
                .map(
                        appKeys ->
                        {
                            List<AppInfo> result = new ArrayList<>();
                            if (appKeys.size() == 0) {
                                for (AppInfo appInfo : getLaunchableApps(AppContext.appContext)) {
                                    if (isPackageInstalled(AppContext.appContext, appInfo.getPackageName())) {
                                        AppInfo installedApp = appInfo.setLaunchCount(-2);
                                        result.add(installedApp);
                                        cachedApps.add(new AppItem(installedApp));
                                    }
                                }
                            } else {
                                for (AppItem appKey : appKeys) {
                                    if (isPackageInstalled(AppContext.appContext, appKey.packageName)) {
                                        result.add(new AppInfo(appKey).setLaunchCount(-2));
                                        continue;
                                    }
                                    cachedApps.remove(appKey);
                                }
                            }
                            return result;
                        }
                )
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Receives the list with sizes filled in, or null when none could be produced. Before O the
     * call comes from PackageStatsObserver on a binder thread; from O on it comes from the thread
     * that called loadPackageSizes.
     */
    public interface AppSizeCallback {
        void onSizesReady(List<AppInfo> result);
    }

    /**
     * Collects asynchronous size answers for a batch of packages and calls the callback once the
     * number of answers equals the number of distinct package names.
     */
    public static class PackageStatsObserver extends IPackageStatsObserver.Stub {
        public int count;
        public Map<String, AppInfo> beanMap;
        public AppSizeCallback appSizeCallback;

        public PackageStatsObserver(List<AppInfo> appInfoList, AppSizeCallback appSizeCallback) {
            this.appSizeCallback = appSizeCallback;
            beanMap = new HashMap<>();
            for (AppInfo appInfo : appInfoList) {
                // Keyed by package name, so a later entry with the same name replaces the earlier
                // one.
                beanMap.put(appInfo.getPackageName(), appInfo);
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Every answer counts, including null stats from packages found to be uninstalled, so
            // such packages do not hold the callback back.
            count++;
            if (null != pStats) {
                String packageName = pStats.packageName;
                AppInfo appInfo = beanMap.get(packageName);
                if (null != appInfo) {
                    // Code size and data size become the AppSize; cache size is not used.
                    appInfo.setAppSize(new AppInfo.AppSize(pStats.codeSize, pStats.dataSize));
                }
            }

            if (count == beanMap.size()) {
                if (null != appSizeCallback) {
                    // A new list of the map's values, in the map's own order rather than the order
                    // of the input list.
                    appSizeCallback.onSizesReady(new ArrayList<>(beanMap.values()));
                }
            }
        }

    }

}
