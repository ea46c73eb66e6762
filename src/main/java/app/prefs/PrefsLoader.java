/*
 * Supplies the SharedPreferences for one PrefDelegate when its lazy value is first read. It opens
 * the owner's spName file in private mode, or throws if AppContextHolder.appContext is not yet
 * set.
 */
package app.prefs;

import android.content.Context;

import app.clean.context.AppContextHolder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PrefsLoader extends Lambda implements Function0 {
    public final PrefDelegate owner;

    public PrefsLoader(PrefDelegate prefDelegate) {
        super(0);
        this.owner = prefDelegate;
    }

    @Override
    public Object invoke() {
        Context context = AppContextHolder.appContext;

        if (context != null) {
            return context.getSharedPreferences(this.owner.spName, Context.MODE_PRIVATE);
        }

        Intrinsics.throwUninitializedPropertyAccessException("appContext");

        throw null;
    }
}
