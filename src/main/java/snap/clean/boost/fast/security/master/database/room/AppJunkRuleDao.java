/*
 * Room access to app junk rules: a lookup by package name, a blocking full read and an RxJava
 * batch insert.
 */
package snap.clean.boost.fast.security.master.database.room;

import androidx.annotation.Keep;

import io.reactivex.Completable;

import java.util.List;

@Keep
public interface AppJunkRuleDao {

    AppJunkRule getAppJunkRuleByPackageName(String packageName);


    List<AppJunkRule> getAllSync();

    Completable insertAll(List<AppJunkRule> appJunkRules);

}
