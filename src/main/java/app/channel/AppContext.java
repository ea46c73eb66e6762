package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import g.h.d.c;
import g.h.d.y.b;
import g.h.d.y.e;
import g.h.d.y.g_2;
import g.h.d.y.q.f_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import snap.clean.boost.fast.security.master.R;

/**
 * Static holder for the application context, package name and the remote config instance; every
 * accessor below assumes init has already run.
 */
public class AppContext {

    public static g_2 remoteConfig;
    public static Context appContext;
    public static String packageName;

    /**
     * Must be called once before any other member is used. Until then appContext and remoteConfig
     * are null and the accessors throw.
     */
    public static void init(Context context) {
        appContext = context;
        packageName = context.getPackageName();

        c.a(context);
        c firebaseApp = c.f();
        firebaseApp.a();
        remoteConfig = firebaseApp.d_4.a(g.h.d.y.o_2.class).a();
        g.h.d.y.l_2.b settingsBuilder = new g.h.d.y.l_2.b();
        settingsBuilder.b = 3600L;
        g.h.d.y.l_2 settings = new g.h.d.y.l_2(settingsBuilder, null);
        g.h.b.c.d.p.g_2.a(remoteConfig.c, new e(remoteConfig, settings));
        remoteConfig.a();

        // Read the <entry><key/><value/></entry> defaults from the XML resource.
        Context configContext = remoteConfig.a;
        // Later entries with the same key overwrite earlier ones. If the resources are missing or
        // parsing fails, whatever was collected so far is still applied below.
        Map<String, String> defaultsMap = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.default_values);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                // Only text inside a key or value tag is kept. Whitespace between tags is ignored
                // because currentTag is cleared at every end tag.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaultsMap.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            // Cleared after each entry so that an entry missing its key or value
                            // does not pick up the previous entry's data.
                            key = null;
                            value = null;
                        }
                        currentTag = null;
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        switch (currentTag) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException ex) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", ex);
        }

        // Runs even when the map is empty, so an empty JSON object is applied as the defaults.
        try {
            f_2.b defaultsBuilder = f_2.a();
            defaultsBuilder.a = new JSONObject(defaultsMap);
            f_2 defaults = defaultsBuilder.a();
            remoteConfig.f.a(defaults).a(g.h.d.y.f_2.a);
        } catch (JSONException ex) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", ex);
            g.h.b.c.d.p.g_2.d((Object) null);
        }

        // Fetch with the stored minimum interval, then activate the fetched values.
        g.h.d.y.q.k_2 fetchHandler = remoteConfig.g_4;
        // Uses the stored interval if there is one, and otherwise the k_2.j constant.
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", g.h.d.y.q.k_2.j);
        fetchHandler.f.b().b(fetchHandler.c, task -> g.h.d.y.q.k_2.a(fetchHandler, minimumFetchInterval, task))
                .a(g.h.d.y.d.a).a(
                remoteConfig.c,
                new b(remoteConfig));
    }

    /**
     * Synchronized so that concurrent callers do not race on the lazy packageName refill.
     * appContext must already be set. All callers share one private preferences file named after
     * the package.
     */
    public static synchronized SharedPreferences getSharedPreferences() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = appContext.getPackageName();
        }
        return appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    /**
     * Reads from remote config, so it returns defaults or fetched values depending on whether
     * activation has finished.
     */
    public static long getDayForSppSort() {
        return remoteConfig.b("day_for_spp_sort_list");
    }

    public static Boolean isInterAdEnabled() {
        return remoteConfig.a("inter_ad_enable");
    }

    public static Boolean isSplashAdEnabled() {
        return remoteConfig.a("splash_ad_enable");
    }

}
