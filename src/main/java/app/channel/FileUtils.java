/*
 * Static file helpers: size constants, recursive delete and size, an APK name test, path checks
 * against primary external storage, and the last-segment extraction used when comparing mount
 * points.
 */
package app.channel;

import android.os.Environment;
import android.text.TextUtils;


import java.io.File;
import java.math.BigInteger;

public class FileUtils {
    public static final BigInteger KB;
    public static final BigInteger MB;
    public static final BigInteger GB;

    static {
        // KB, MB and GB hold 1024, 1048576 and 1073741824 as BigInteger, each built from the
        // previous one by multiplying by 1024.
        KB = BigInteger.valueOf(1024L);
        MB = FileUtils.KB.multiply(FileUtils.KB);
        GB = FileUtils.KB.multiply(FileUtils.MB);
        FileUtils.KB.multiply(FileUtils.GB);
    }

    /**
     * Deletes children depth first, then the directory itself, and stops at the first failure,
     * leaving whatever was not yet deleted. It returns false for a null file and for a directory
     * whose list call returns null.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();

                if (children == null) {
                    return false;
                }

                for (String child : children) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }

            return file.delete();
        }

        return false;
    }

    public static boolean isApkFile(File file) {
        // A case-insensitive suffix test, so Game.APK counts. A null file gives false.
        return file != null && file.getName().toLowerCase().endsWith(".apk");
    }

    /**
     * Total bytes of the files under a folder (a file gives its own length).
     */
    public static long getFolderSize(File file) {
        // Non-directories return their length, which is 0 for a missing file, and null gives 0.
        // Directories sum their children recursively, and a directory that cannot be listed adds
        // 0.
        if (file == null || !file.isDirectory()) {
            return file != null ? file.length() : 0;
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 用于遍历寻找挂载点
     */
    public static String getLastPathSegment(String filePath) {
        // File.separator is used as the split pattern and trailing empty strings are dropped. So
        // /storage/sdcard1 gives /sdcard1, /a/b/ gives /b, and / alone splits to nothing and gives
        // /.
        String[] segments = filePath.split(File.separator);

        if (segments.length != 0) {
            return File.separator + segments[segments.length - 1];
        }

        return File.separator;
    }

    /**
     * <p>判断文件是否在外置存贮内
     * @param filePath 文件路径
     * @return {@code true} 该文件在外置存贮内
     */
    public static boolean isInExternalStorage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        // An existing directory gets a trailing separator, so the external root itself, such as
        // /storage/emulated/0, matches the root with its separator appended.
        if (file.isDirectory()) {
            if (!filePath.endsWith(File.separator)) {
                filePath = new StringBuilder().append(filePath).append(File.separator).toString();
            }
        }

        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing separator also stops a sibling such as /storage/emulated/01 from passing as
        // inside /storage/emulated/0.
        if (!externalStorageDirectory.endsWith(File.separator)) {
            externalStorageDirectory = new StringBuilder().append(externalStorageDirectory).append(File.separator).toString();
        }

        return filePath.startsWith(externalStorageDirectory);
    }
}
