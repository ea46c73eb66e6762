/*
 * Lazily builds one shared lenient Gson, using double-checked locking on a volatile field so other
 * threads see the instance fully built.
 */
package app.channel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    public static volatile Gson instance;

    public static Gson getGson() {
        if (instance == null) {
            synchronized (GsonProvider.class) {
                if (instance == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.setLenient();
                    instance = builder.create();
                }
            }
        }
        return instance;
    }
}
