package g.h.a.d;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class j_2 implements g.h.b.c.a.z.c {
    /**
     * Only keeps the adapter; no callback methods are overridden here.
     */
    public j_2(AbstractAdViewAdapter adapter) {
        this.a = adapter;
    }
    public final AbstractAdViewAdapter a;
}
