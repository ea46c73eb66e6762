/*
 * Room access to junk_info items, with blocking calls, RxJava Completable and Flowable variants,
 * and a read of items paired with their children.
 */
package snap.clean.boost.fast.security.master.database.room;

import androidx.annotation.Keep;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import app.junk.dao.JunkInfoWithChildren;

import java.util.List;

@Keep
public interface JunkInfoDao {
    Flowable<List<JunkInfo>> getAllAsync();

    Completable insertAsync(JunkInfo junkInfo);

    /**
     * Room returns the row id of the inserted item.
     */
    long insert(JunkInfo junkInfo);

    void deleteJunkInfoList(List<JunkInfo> junkInfoList);

    void updateJunkInfo(JunkInfo junkInfo);

    void updateJunkInfoList(List<JunkInfo> junkInfoList);

    List<JunkInfoWithChildren> getJunkInfoWithChildren();

    List<JunkInfo> getAll();

    Completable insertAll(List<JunkInfo> junkInfoList);

}
