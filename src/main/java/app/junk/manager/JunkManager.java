/*
 * Process-wide singleton that manages junk entries stored in the Room database. It saves parent
 * and child entries, sums their sizes, builds a display list that drops entries whose files are
 * gone, and clears the table. Children are linked to their parent through a parentId taken from
 * the parent's insert. The Observables use fromCallable, so database work runs only when
 * subscribed, on whatever scheduler the caller chooses. deleteAllJunk works asynchronously on the
 * IO scheduler, while clearJunk blocks.
 */
package app.junk.manager;

import android.content.Context;

import app.channel.FileUtils;
import app.clean.AppConfig;
import app.junk.dao.JunkInfoWithChildren;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import snap.clean.boost.fast.security.master.CleanApplication;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.database.room.JunkInfoDao;

public class JunkManager {
    /**
     * Created lazily by init and shared by every caller.
     */
    public static JunkManager instance;
    /**
     * Static, and overwritten each time the constructor runs.
     */
    public static Context appContext;

    /**
     * A child entry is kept only if its file exists. A parent gets its children attached, loses
     * those whose files are gone, and is dropped when none remain. For example, a parent with
     * three children where one path no longer exists is kept with two; if all three are gone it is
     * skipped.
     */
    public final synchronized List<JunkInfo> filterJunk(List<JunkInfoWithChildren> list) {
        List<JunkInfo> arrayList = new ArrayList<>();
        for (JunkInfoWithChildren junkInfoWithChildren : list) {
            JunkInfo junkInfo;
            if (junkInfoWithChildren.junkInfo.isChild()) {
                if (!FileUtils.fileExists(junkInfoWithChildren.junkInfo.getPath())) {
                    continue;
                }
                junkInfo = junkInfoWithChildren.junkInfo;
            } else {
                junkInfoWithChildren.junkInfo.setChildren(junkInfoWithChildren.children);
                // Missing children are collected first and removed afterwards, because removing
                // them while iterating the same list would throw ConcurrentModificationException.
                List<JunkInfo> arrayList2 = new ArrayList<>();
                for (JunkInfo junkInfo2 : junkInfoWithChildren.junkInfo.getChildren()) {
                    if (!FileUtils.fileExists(junkInfo2.getPath())) {
                        arrayList2.add(junkInfo2);
                    }
                }
                for (JunkInfo junkInfo22 : arrayList2) {
                    junkInfoWithChildren.junkInfo.getChildren().remove(junkInfo22);
                }
                if (junkInfoWithChildren.junkInfo.getChildren().size() <= 0) {
                    continue;
                }
                junkInfo = junkInfoWithChildren.junkInfo;
            }
            arrayList.add(junkInfo);
        }
        return arrayList;
    }

    public JunkManager(Context context) {
        appContext = context;
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static JunkManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Checks again under the lock so that threads which passed the outer check together do
            // not each build an instance.
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new JunkManager(context);
                }
            }
        }
    }

    /**
     * A child is inserted asynchronously on its own. A parent is inserted synchronously on the
     * calling thread to get its row id, and each child then gets that id as its parentId before
     * its own async insert. A parent with no children is not saved. Any exception, including a
     * null children list, is printed and swallowed.
     */
    public void saveJunkInfo(JunkInfo junkInfo) {
        if (junkInfo != null) {
            try {
                long insert;
                if (junkInfo.isChild()) {
                    insertJunkAsync(junkInfo);
                    return;
                }
                List<JunkInfo> children = junkInfo.getChildren();
                if (!children.isEmpty()) {
                    // The returned long becomes the parentId of every child, so the parent must be
                    // inserted before any of its children.
                    insert = getJunkInfoDao().insert(junkInfo);
                    for (JunkInfo junkInfo2 : children) {
                        junkInfo2.setParentId(insert);
                        insertJunkAsync(junkInfo2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every row once and deletes that list in the callback; this method returns before the
     * deletion runs.
     */
    public void deleteAllJunk() {
        CleanDatabase.Companion.getInstance(appContext).junkInfoDao().getAllAsync().take(1).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<List<JunkInfo>>() {
            public void accept(List<JunkInfo> list) {
                CleanDatabase.Companion.getInstance(JunkManager.appContext).junkInfoDao().deleteJunkInfoList(list);
            }
        });
    }

    public final void insertJunkAsync(JunkInfo junkInfo) {
        getJunkInfoDao().insertAsync(junkInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            public void run() {
            }
        }, new Consumer<Throwable>() {
            public void accept(Throwable th) {
                th.printStackTrace();
            }
        });
    }

    /**
     * Blocking counterpart of deleteAllJunk: it reads and deletes on the calling thread.
     */
    public void clearJunk() {
        List<JunkInfo> all = CleanDatabase.Companion.getInstance(appContext).junkInfoDao().getAll();
        CleanDatabase.Companion.getInstance(appContext).junkInfoDao().deleteJunkInfoList(all);
    }

    public JunkInfoDao getJunkInfoDao() {
        // Resolves the database through the application context from CleanApplication, not through
        // the appContext field.
        return CleanDatabase.Companion.getInstance(CleanApplication.Companion.getAppContext()).junkInfoDao();
    }

    public Observable<Long> getTotalSizeObservable() {
        return Observable.fromCallable(new Callable<Long>() {
            public Long call() {
                return JunkManager.this.computeTotalSize();
            }
        });
    }

    /**
     * Only children contribute sizes; a parent counts only through its children. The set skips
     * entries that JunkInfo's equality treats as already counted. For example, children of 100 and
     * 50 bytes where one is reached twice give 150.
     */
    public Long computeTotalSize() {
        HashSet<JunkInfo> hashSet = new HashSet<>();
        long j = 0;
        for (JunkInfo junkInfo : getJunkInfoDao().getAll()) {
            if (junkInfo.isChild()) {
                if (hashSet.add(junkInfo)) {
                    j += junkInfo.getJunkSize();
                }
            } else {
                for (JunkInfo junkInfo2 : junkInfo.getChildren()) {
                    if (hashSet.add(junkInfo2)) {
                        j += junkInfo2.getJunkSize();
                    }
                }
            }
        }
        return Long.valueOf(j);
    }

    public Observable<List<JunkInfo>> getJunkListObservable() {
        return Observable.fromCallable(new Callable<List<JunkInfo>>() {
            public List<JunkInfo> call() {
                // Attaching children and dropping missing files happen in filterJunk when the
                // Observable is subscribed, not when it is created.
                return JunkManager.this.filterJunk(JunkManager.this.getJunkInfoDao().getJunkInfoWithChildren());
            }
        });
    }
}
