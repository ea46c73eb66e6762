package g.h.a.d;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;

import g.h.b.c.g.a.jh;

public final class i_2 extends g.h.b.c.a.z.a {

    public i_2(AbstractAdViewAdapter adapter) {
        this.a = adapter;
    }

    @Override
    public final void O() {
        if ((AbstractAdViewAdapter.zzb(a) != null) && (AbstractAdViewAdapter.zza(a)) != null) {
            Bundle bundle = AbstractAdViewAdapter.zzb(a).a.a();
            ((jh)AbstractAdViewAdapter.zza(a)).a(bundle);
        }
    }
    public final AbstractAdViewAdapter a;
}
