package app.ui.boost.base;

import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

// Lets a Kotlin function be passed where an RxJava Action1 is expected.
public final class KotlinActionAdapter implements Action1 {

    public final Function1 function;

    public KotlinActionAdapter(Function1 function) {
        this.function = function;
    }

    /**
     * Every call, including one with null, is forwarded unchanged to function.invoke.
     */
    @Override
    public final void call(Object p1) {
        function.invoke(p1);
    }
}
