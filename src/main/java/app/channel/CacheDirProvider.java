/*
 * Builds and creates a directory for one report type under an app folder on primary external
 * storage, and returns its path with a trailing separator. It returns null when storage is not
 * mounted or the directory cannot be made. ReportType supplies the subfolder name.
 */
package app.channel;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class CacheDirProvider {

    public static final CacheDirProvider INSTANCE;

    public final String createContentDir(ReportType contentDir) {
        if (contentDir == null) {
            throw null;
        }
        String it;
        boolean mounted;
        try {
            // If reading the storage state throws, storage is treated as unmounted and the method
            // returns null.
            mounted = Intrinsics.areEqual(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            mounted = false;
        }
        if (mounted) {
            File file = Environment.getExternalStorageDirectory();
            Intrinsics.checkExpressionValueIsNotNull(file, "Environment.getExternalStorageDirectory()");
            it = file.getAbsolutePath() + File.separator + "SnapCleaner" + File.separator;
        } else {
            it = null;
        }
        String fileDirPath;
        if (TextUtils.isEmpty(it)) {
            return null;
        } else {
            // For ReportType.Crash the result is the storage root, then the app folder, then
            // crash, each followed by the separator.
            fileDirPath = new StringBuilder().append(it).append(contentDir.value).append(File.separator).toString();
            if (!TextUtils.isEmpty(fileDirPath)) {
                try {
                    new File(fileDirPath).mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only hand out the path when the directory really exists
            boolean created = true;
            if (TextUtils.isEmpty(fileDirPath)) {
                created = false;
            } else {
                File dir = new File(fileDirPath);
                // If mkdirs fails but the directory exists anyway, for example because another
                // thread made it in between, it still counts as created.
                if (!dir.exists() && !dir.mkdirs()) {
                    created = dir.exists();
                }
            }
            return !created ? null : fileDirPath;
        }
    }

    static {
        INSTANCE= new CacheDirProvider();
    }

    public enum ReportType {
        Crash("crash");

        public final String value;

        private ReportType(String value) {
            this.value = value;
        }
    }

}
