package app.channel;

import g.h.e.f_2;
import g.h.e.l_2;

/**
 * Lazily builds one shared instance on first use and hands out that same instance afterwards.
 */
public class GsonProvider {
    public static f_2 instance;

    public static f_2 getGson() {
        if (instance == null) {
            synchronized (GsonProvider.class) {
                if (instance == null) {
                    l_2 builder = new l_2();
                    builder.p = true;
                    instance = builder.a();
                }
            }
        }
        return instance;
    }
}
