package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;

import app.referrer.ErrorLogger;
import app.referrer.ReferrerBroadcaster;
import app.referrer.ReferrerFetcher;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Install attribution: the utm_* parameters of the install referrer, kept per source in the
 * "attribution_info" preferences. The referrer comes from the Play referrer broadcasts, the partner
 * app's provider (both GP_BROADCAST) and the Play Install Referrer API (GP_REFERRER_API).
 */
public final class AttributionInfo {

    /**
     * Instances hold no state of their own, so any one the factory gives reads the same stored
     * values.
     */
    public static final Factory factory = new Factory();

    public final Context context;
    public final SharedPreferences prefs;

    private AttributionInfo(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("attribution_info", Context.MODE_PRIVATE);
    }

    /**
     * Asks the Play Install Referrer API (the listener ends the connection once answered) and the
     * partner app's provider for the referrer; each answer ends in handleReferrer.
     */
    public void start() {
        // The listener gets the client so it can end the connection once the referrer has been
        // read.
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerListener(this, client));
        // Runs on an IO thread; a failed read goes to ErrorLogger instead of the broadcaster.
        Observable.fromCallable(new ReferrerFetcher(context))
                .subscribeOn(Schedulers.io())
                .subscribe(new ReferrerBroadcaster(context), ErrorLogger.INSTANCE);
    }

    /**
     * Stored value of one parameter from the given source, or null when that source never named
     * it. A source that stored no referrer at all gives way to one that did, so the Install
     * Referrer API's answer reaches the readers that ask for the broadcast's.
     */
    public String getParam(CampaignParam param, ReferrerSource source) {
        // The first source in enum order that stored anything wins. Example: asking for
        // GP_BROADCAST when only GP_REFERRER_API stored values reads GP_REFERRER_API.
        for (ReferrerSource other : ReferrerSource.values()) {
            if (!hasReferrer(source) && hasReferrer(other)) {
                source = other;
            }
        }
        // Keys look like "GP_BROADCAST.utm_source".
        return prefs.getString(source.name() + "." + param.key, null);
    }

    private boolean hasReferrer(ReferrerSource source) {
        // One stored parameter is enough for the source to count as having a referrer.
        for (CampaignParam param : CampaignParam.values()) {
            if (prefs.contains(source.name() + "." + param.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a referrer such as "utm_source=google&utm_campaign=x" (also when it arrives URL-encoded
     * as a whole) and replaces what the source held before; the Firebase utm properties follow.
     * A null referrer changes nothing.
     */
    public void handleReferrer(String referrer, ReferrerSource source) {
        if (referrer == null) {
            return;
        }
        // With no "=", the whole string is taken as encoded: "utm_source%3Dgoogle" decodes to
        // "utm_source=google".
        String query = referrer.contains("=") ? referrer : Uri.decode(referrer);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears this source's old values first, so a parameter missing from the new referrer does
        // not survive; other sources keep theirs.
        for (CampaignParam param : CampaignParam.values()) {
            editor.remove(source.name() + "." + param.key);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no name: "=x" gives 0 and "flag" gives -1.
            if (eq <= 0) {
                continue;
            }
            String name = Uri.decode(pair.substring(0, eq)).trim();
            for (CampaignParam param : CampaignParam.values()) {
                if (param.key.equals(name)) {
                    // Only the name is trimmed, not the value. When a name repeats, the later
                    // pair's value is kept.
                    editor.putString(source.name() + "." + param.key, Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        // commit writes before returning, so the values are stored before sendUtmParams runs.
        editor.commit();
        Log.d("Channel", "referrer from " + source + ": " + referrer);
        AnalyticsReporter.INSTANCE.sendUtmParams(context);
    }

    public static final class Factory {

        /**
         * A view on the stored attribution (the values live in the preferences, so every instance
         * sees the same ones), or null without a context.
         */
        public AttributionInfo getInstance(Context context) {
            if (context == null) {
                return null;
            }
            // The application context keeps this view from holding on to an activity.
            return new AttributionInfo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * The referrer's campaign parameters; key is both the referrer's and Firebase's property name.
     */
    public enum CampaignParam {
        UTM_SOURCE("utm_source"),
        UTM_MEDIUM("utm_medium"),
        UTM_TERM("utm_term"),
        UTM_CONTENT("utm_content"),
        UTM_CAMPAIGN("utm_campaign");

        public final String key;

        CampaignParam(String key) {
            this.key = key;
        }
    }

    public enum ReferrerSource {
        GP_BROADCAST,
        GP_REFERRER_API
    }
}
