package app.ui.boost.base;

import l.t.b.l_2;

import rx.functions.Action1;

// Lets a Kotlin function be passed where an RxJava Action1 is expected.
public final class KotlinActionAdapter implements Action1 {

    public final l_2 function;

    public KotlinActionAdapter(l_2 function) {
        this.function = function;
    }

    /**
     * Every call, including one with null, is forwarded unchanged to function.a.
     */
    @Override
    public final void call(Object p1) {
        function.a(p1);
    }
}
