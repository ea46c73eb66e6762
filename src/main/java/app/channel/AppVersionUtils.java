/*
 * Static helpers for device storage, package metadata and activity lookup. getStoragePaths scans
 * the kernel mount table and keeps only mount points that look like user storage. It uses
 * startsWithAny for its prefix tests and FileUtils.getLastPathSegment to drop duplicate entries
 * for one volume. getVersionCode caches its result in a static field. isActivityAlive builds on
 * findActivity to tell whether a context still leads to a live activity.
 */
package app.channel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import okhttp3.internal.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppVersionUtils {

    /**
     * Matches legacy mount points such as /storage/sdcard1, with optional trailing slashes. It
     * captures the number so it can be compared against /storage/emulated/1.
     */
    public static final Pattern SD_CARD_PATTERN = Pattern
            .compile("^/storage/sdcard(\\d+)/*$");

    private static String[] browsers = {"com.android.browser", "com.android.chrome"};

    public static String cachedPath = null;
    /**
     * Zero means not read yet; getVersionCode fills it on its first successful lookup.
     */
    public static int cachedVersionCode = 0;
    /**
     * The version name, read once by AboutDialog; null means not read yet.
     */
    public static String cachedVersionName = null;

    /**
     * 从 /proc/mounts 中读取外部存储的挂载点
     */
    public static ArrayList<String> getStoragePaths(boolean addStore) {
        ArrayList<String> mounts = new ArrayList<String>();
        // When addStore is true, the primary external storage root goes in first, so a mount line
        // naming the same path is skipped by the contains check below.
        if (addStore) {
            mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        List<String> fileSystems = Arrays.asList(new String[]{"vfat", "exfat", "sdcardfs", "fuse", "ntfs", "fat32", "ext3", "ext4", "esdfs"});
        List<String> fileSystemIgnoreList = Collections.singletonList("tmpfs");
        String[] mountPointIgnoreList = new String[]{"/mnt", "/Removable", "/storage"};
        String[] mountPointExceptions = new String[]{"/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw/extSdCard", "/mnt/media_rw/sdcard", "/storage/emulated"};
        String[] mountPointMustHave = new String[]{"/dev/block/vold", "/dev/fuse", "/mnt/media_rw"};

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            String mountLine;

            while ((mountLine = bufferedReader.readLine()) != null) {
                // Each /proc/mounts line is space separated as device, mount point, file system
                // type and further fields, which are not read here.
                StringTokenizer tokens = new StringTokenizer(mountLine, " ");

                String device = tokens.nextToken();
                String mountPoint = tokens.nextToken();
                String fileSystem = tokens.nextToken();

                if (mounts.contains(mountPoint)) {
                    continue;
                }

                // Drops tmpfs mounts and mount points under any exception prefix. Because this is
                // prefix matching, /storage/emulated/0 is dropped as well as /storage/emulated.
                if (fileSystemIgnoreList.contains(fileSystem) || startsWithAny(mountPointExceptions, mountPoint)) {
                    continue;
                }

                // The device column must start with one of the mountPointMustHave prefixes, such
                // as /dev/block/vold/179:33 or /dev/fuse, otherwise the line is skipped.
                if (!startsWithAny(mountPointMustHave, device)) {
                    continue;
                }

                // A line survives if its file system is in the known list or its mount point lies
                // under /mnt, /Removable or /storage. It is skipped only when both tests fail.
                if (!fileSystems.contains(fileSystem) && !startsWithAny(mountPointIgnoreList, mountPoint)) {
                    continue;
                }

                Matcher matcher = SD_CARD_PATTERN.matcher(mountPoint);

                // For /storage/sdcard1 the candidate is /storage/emulated/1. If that path, with or
                // without a trailing slash, is already listed, the sdcard alias is skipped.
                if (matcher.find()) {
                    String possibleMountPoint = "/storage/emulated/" + matcher.group(1);

                    if (mounts.contains(possibleMountPoint) || mounts.contains(possibleMountPoint + "/")) {
                        continue;
                    }
                }

                // Entries are matched by their final segment. If the list holds /mnt/media_rw/1A2B
                // and the line gives /storage/1A2B, both end in /1A2B. The latest such entry is
                // then removed, scanning backwards, and the new path takes its place at the end.
                final String lastSegment = FileUtils.getLastPathSegment(mountPoint);
                int toRemove = -1;
                for (int i = mounts.size() - 1; i >= 0; i--) {
                    if (mounts.get(i).endsWith(lastSegment)) {
                        toRemove = i;
                        break;
                    }
                }
                if (toRemove > -1) {
                    mounts.remove(toRemove);
                }

                mounts.add(mountPoint);
            }

        } catch (IOException ignored) {
        } finally {
            // A read error ends the scan but keeps the paths gathered so far. The reader is closed
            // whether the loop ended normally or by IOException.
            Util.closeQuietly(bufferedReader);
        }

        return mounts;
    }

    /**
     * Returns the bytes free on primary external storage as available blocks times block size,
     * computed in long. For example, 250000 blocks of 4096 bytes give 1024000000. Returns 0 when
     * the root is missing or StatFs throws.
     */
    public static long getAvailableExternalBytes() {
        long value = 0;
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.exists()) {
                StatFs stat = new StatFs(root.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                value = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 给一个Context找到Activity
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    /**
     * Plain String.startsWith on each prefix, so /mnt also matches /mnt2 or /mnt/media_rw. An
     * empty prefix array returns false.
     */
    public static boolean startsWithAny(String[] prefixes, String mountPoint) {
        for (String prefix : prefixes) {
            if (mountPoint.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A successfully read code is cached, so later calls skip the package manager. A lookup
     * failure returns 0 without caching, and a real versionCode of 0 is read again on every call.
     */
    public static int getVersionCode(Context context) {
        if (cachedVersionCode != 0){
            return cachedVersionCode;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cachedVersionCode = packageInfo.versionCode;
            return cachedVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The channel the app came through: the package name of the store that installed it, or null
     * when no store did (e.g. a side-loaded APK) or the lookup fails.
     */
    public static String getChannel(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 判断当前Activity是否可用
     */
    public static boolean isActivityAlive(Context context) {
        // A context counts as alive when it leads to an activity that is not finishing and, on API
        // 17 and later where isDestroyed exists, is not destroyed. Older releases get only the
        // finishing check.
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        } else {
            return true;
        }
    }
}
