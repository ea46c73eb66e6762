/*
 * Pushes user properties for the app process to Firebase Analytics. setUserProperties writes the
 * identity and build properties, sets the shared sInitialized flag and then calls sendUtmParams.
 * sendUtmParams writes the five UTM campaign properties only once that flag is set. It reads the
 * UTM values from the AttributionInfo instance for the context, using its GP_BROADCAST source.
 */
package app.channel;

import android.content.Context;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;


import app.clean.context.DeviceIdProvider;

public final class AnalyticsReporter {

    /**
     * Becomes true on the first setUserProperties call and stays true. It is volatile so that a
     * sendUtmParams call on another thread sees the write. Until it is set, sendUtmParams writes
     * nothing.
     */
    public static volatile boolean sInitialized;
    public static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    /**
     * A null context throws NullPointerException before anything is sent. The flag is set before
     * the properties are written, so the sendUtmParams call at the end always passes its check.
     */
    public final void setUserProperties(Context application) {
        if (application == null) {
            throw null;
        }

        sInitialized = true;
        FirebaseAnalytics.getInstance(application).setUserProperty("random_id", String.valueOf(RandomIdProvider.INSTANCE.getRandomId()));
        FirebaseAnalytics.getInstance(application).setUserProperty("version_code", String.valueOf(AppVersionUtils.getVersionCode(application)));
        FirebaseAnalytics.getInstance(application).setUserProperty("device_id", DeviceIdProvider.INSTANCE.getDeviceId(application));
        // The channel is read through the process-wide AppContext.appContext rather than the
        // argument. getChannel yields null when no installer is recorded or the lookup fails.
        FirebaseAnalytics.getInstance(application).setUserProperty("channel", AppVersionUtils.getChannel(AppContext.appContext));
        FirebaseAnalytics.getInstance(application).setUserProperty("android_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        this.sendUtmParams(application);
    }

    public final void sendUtmParams(Context application) {
        synchronized(this) {
            if (application == null) {
                throw null;
            }
            // Before setUserProperties has run, the whole method does nothing. The synchronized
            // block keeps two callers from interleaving their writes.
            if (sInitialized) {
                AttributionInfo info = AttributionInfo.factory.getInstance(application);
                String utmSource;
                // A missing AttributionInfo and a missing parameter both fall back to an empty
                // string, so each property is written with a non-null value. Each parameter
                // fetches the instance from the factory again.
                if (info == null || (utmSource = info.getParam(AttributionInfo.CampaignParam.UTM_SOURCE, AttributionInfo.ReferrerSource.GP_BROADCAST)) == null) {
                    utmSource = "";
                }
                info = AttributionInfo.factory.getInstance(application);
                String utmMedium;
                if (info == null || (utmMedium = info.getParam(AttributionInfo.CampaignParam.UTM_MEDIUM, AttributionInfo.ReferrerSource.GP_BROADCAST)) == null) {
                    utmMedium = "";
                }
                info = AttributionInfo.factory.getInstance(application);
                String utmCampaign;
                if (info == null || (utmCampaign = info.getParam(AttributionInfo.CampaignParam.UTM_CAMPAIGN, AttributionInfo.ReferrerSource.GP_BROADCAST)) == null) {
                    utmCampaign = "";
                }
                info = AttributionInfo.factory.getInstance(application);
                String utmTerm;
                if (info == null || (utmTerm = info.getParam(AttributionInfo.CampaignParam.UTM_TERM, AttributionInfo.ReferrerSource.GP_BROADCAST)) == null) {
                    utmTerm = "";
                }
                info = AttributionInfo.factory.getInstance(application);
                String utmContent;
                if (info == null || (utmContent = info.getParam(AttributionInfo.CampaignParam.UTM_CONTENT, AttributionInfo.ReferrerSource.GP_BROADCAST)) == null) {
                    utmContent = "";
                }
                // The properties are written in the order source, medium, term, content, campaign,
                // each under the key held by its CampaignParam.
                FirebaseAnalytics.getInstance(application).setUserProperty(AttributionInfo.CampaignParam.UTM_SOURCE.key, utmSource);
                FirebaseAnalytics.getInstance(application).setUserProperty(AttributionInfo.CampaignParam.UTM_MEDIUM.key, utmMedium);
                FirebaseAnalytics.getInstance(application).setUserProperty(AttributionInfo.CampaignParam.UTM_TERM.key, utmTerm);
                FirebaseAnalytics.getInstance(application).setUserProperty(AttributionInfo.CampaignParam.UTM_CONTENT.key, utmContent);
                FirebaseAnalytics.getInstance(application).setUserProperty(AttributionInfo.CampaignParam.UTM_CAMPAIGN.key, utmCampaign);
            }
        }
    }
}
