/*
 * Holds process-wide state that init sets up: the application Context, its package name and a
 * Firebase Remote Config instance. init must run first, because every getter uses remoteConfig or
 * appContext without a null check. init initializes Firebase, sets a one-hour (3600 s) minimum
 * fetch interval and parses an XML resource of entry/key/value elements into in-app defaults. It
 * then applies those defaults and starts a fetch-and-activate. The flag getters read the active
 * value for a key and fall back to those defaults.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import snap.clean.boost.fast.security.master.R;

public class AppContext {

    public static FirebaseRemoteConfig remoteConfig;
    public static Context appContext;
    public static String packageName;

    public static void init(Context context) {
        appContext = context;
        packageName = context.getPackageName();

        FirebaseApp.initializeApp(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());

        // Read the <entry><key/><value/></entry> defaults from the XML resource.
        Context configContext = context;
        // A later entry with the same key overwrites an earlier one, and if parsing fails partway
        // the entries read so far are still applied below.
        Map<String, String> defaultsMap = new HashMap<>();
        XmlResourceParser xml = null;
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                xml = resources.getXml(R.xml.default_values);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                // Walks the pull events in order: a start tag records its name, text under key or
                // value fills that slot, and the end of an entry commits the pair.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            // For example, an entry that holds only a key logs this warning and
                            // adds nothing to the map.
                            if (key != null && value != null) {
                                defaultsMap.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            // Clearing both here stops a half-filled entry from passing its key or
                            // value to the next entry.
                            key = null;
                            value = null;
                        }
                        // Every end tag clears currentTag, so text after a closing tag is never
                        // taken as a key or value.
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
        } finally {
            if (xml != null) {
                xml.close();
            }
        }

        // Runs even when the map is empty, so an empty map is applied as the defaults.
        remoteConfig.setDefaultsAsync(new HashMap<String, Object>(defaultsMap));

        // Fetch with the stored minimum interval, then activate the fetched values.
        remoteConfig.fetchAndActivate();
    }

    public static synchronized SharedPreferences getSharedPreferences() {
        // Recovers packageName from appContext when it is empty, which still needs init to have
        // set appContext.
        if (TextUtils.isEmpty(packageName)) {
            packageName = appContext.getPackageName();
        }
        return appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public static long getDayForSppSort() {
        // Returns the active fetched value, otherwise the XML default converted to a long.
        return remoteConfig.getLong("day_for_spp_sort_list");
    }

    public static Boolean isInterAdEnabled() {
        // The primitive result is auto-boxed, so this Boolean is never null.
        return remoteConfig.getBoolean("inter_ad_enable");
    }

    public static Boolean isSplashAdEnabled() {
        return remoteConfig.getBoolean("splash_ad_enable");
    }

    /** Whether home may show the junk size as its clean prompt (HomeCleanFragment). */
    public static Boolean isJunkPromptEnabled() {
        return remoteConfig.getBoolean("junk_prompt_enable");
    }

}
