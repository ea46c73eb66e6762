/*
 * Stores scan results and app junk rules in the Room database, which it reaches through
 * CleanDatabase using a context kept in a static field. Rules can be filtered down to apps
 * installed on the device before insertion. Junk entries are written as a parent row followed by
 * its children, each child linked to the parent's generated row id. Most writes are
 * fire-and-forget RxJava subscriptions that only print errors.
 */
package app.clean;

import android.content.Context;
import android.content.pm.PackageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.database.room.JunkInfoDao;

public class JunkRepository {

    public static JunkRepository instance;
    public static Context appContext;

    /**
     * Every construction overwrites the static appContext that all the methods use.
     */
    public JunkRepository(Context context) {
        appContext = context;
    }

    /**
     * Creates the instance on the first call; later calls ignore their context argument.
     */
    public static JunkRepository getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Locks on AppConfig.class, the same monitor that AppConfig's and TaskRunner's
            // singletons use.
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new JunkRepository(context);
                }
            }
        }
    }

    public List<AppJunkRule> getAllRules() {
        CleanDatabase companion = CleanDatabase.Companion.getInstance(appContext);
        // Returns the rules directly, so the query runs on the calling thread.
        return companion.junkRuleDao().getAllSync();
    }

    /**
     * Keeps only rules whose package is installed, in their original order; an empty list gives an
     * empty list.
     */
    public final List<AppJunkRule> filterInstalled(List<AppJunkRule> list) {
        List<AppJunkRule> arrayList = new ArrayList();
        for (AppJunkRule appJunkRule : list) {
            Context context = appContext;


            // A missing context throws outside the try, which ends the whole filter rather than
            // dropping one rule.
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            } else {


                boolean z;
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // That exception, and the throw for a null package name, both land in the catch
                // and mark the rule as not installed.
                try {
                    PackageManager packageManager = context.getPackageManager();
                    String pn = appJunkRule.getPn();
                    if (pn == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    z = packageManager.getPackageInfo(pn, 0) != null;
                } catch (Throwable unused) {
                    z = false;
                }
                if (z) {
                    arrayList.add(appJunkRule);
                }
            }
        }

        return arrayList;
    }

    public void insertJunkInfos(List<JunkInfo> list) {

        // A failure on one entry is printed, and the loop moves on to the next entry.
        for (JunkInfo junkInfo : list) {
            if (junkInfo == null) {
                continue;
            }

            try {
                // A child entry is stored as it is, with whatever parentId it already carries.
                if (junkInfo.isChild()) {
                    insertJunkInfo(junkInfo);
                } else {
                    List<JunkInfo> children = junkInfo.getChildren();
                    // A parent without children is not stored at all.
                    if (children.isEmpty()) {
                        continue;
                    }

                    // The parent is inserted synchronously because its generated row id is needed
                    // first. For example, if it gets id 7, each of its children is saved with
                    // parentId 7.
                    long insert = getJunkInfoDao().insert(junkInfo);
                    for (JunkInfo junkChild : children) {
                        junkChild.setParentId(insert);
                        insertJunkInfo(junkChild);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * With includeUninstalled false, only rules for installed apps are saved.
     */
    public void insertRules(List<AppJunkRule> list, boolean includeUninstalled) {

        try {
            CleanDatabase companion = CleanDatabase.Companion.getInstance(appContext);
            if (!includeUninstalled) {
                list = filterInstalled(list);
            }
            // The insert runs on the io scheduler and its outcome is delivered on the main thread.
            // This method returns before the insert finishes, and errors are only printed.
            companion.junkRuleDao().insertAll(list).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action() {
                @Override
                public void run() {
                }
            }, new Consumer() {
                @Override
                public void accept(Object obj) {
                    ((Throwable) obj).printStackTrace();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Asynchronous single insert: it returns before the row is written, and the caller never gets
     * the row id.
     */
    public final void insertJunkInfo(JunkInfo junkInfo) {
        CleanDatabase.Companion.getInstance(appContext).junkInfoDao().insertAsync(junkInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() {
            }
        }, new Consumer() {
            @Override
            public void accept(Object obj) {
                ((Throwable) obj).printStackTrace();
            }
        });
    }

    public JunkInfoDao getJunkInfoDao() {
        return CleanDatabase.Companion.getInstance(appContext).junkInfoDao();
    }

}
