/*
 * Starts the Sensors Analytics SDK and attaches identifying data to it. init configures and starts
 * the SDK, sets logging from a stored flag, and identifies the user by device id. It then
 * registers super properties that go with later events, and writes profile properties that include
 * the channel and attribution campaign values. Each property block has its own try, so a failure
 * in the first still lets the profile be set.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Locale;

import org.json.JSONObject;

import app.clean.context.DeviceIdProvider;
import app.channel.AppContext;
import app.channel.AppVersionUtils;
import app.channel.AttributionInfo;
import app.channel.RandomIdProvider;
import app.channel.SharedPrefs;

public final class  AnalyticsHelper{


    public static final AnalyticsHelper INSTANCE =  new AnalyticsHelper();


    public static final void init( Context context) {
        //init sensors data

        SAConfigOptions options =  new SAConfigOptions("https://sensors.analytics.example/sa?project=Cleaner");

        options.enableVisualizedAutoTrack(true);
        options.enableJavaScriptBridge(true);
        options.setAutoTrackEventType(15)
                .enableLog(true);

        // The SDK must be started with these options before sharedInstance is called below.
        SensorsDataAPI.startWithConfigOptions(context, options);

        SensorsDataAPI sdk = SensorsDataAPI.sharedInstance();
        // Overrides the enableLog(true) from the options, so logging stays on only when the
        // sensor_debug preference is true (default false).
        sdk.enableLog(SharedPrefs.getPrefs().getBoolean("sensor_debug", false));
        //identify id
        SensorsDataAPI sdkApi = SensorsDataAPI.sharedInstance(context);
        // Ties later events to the device id as the distinct id.
        sdkApi.identify(DeviceIdProvider.INSTANCE.getDeviceId(context));

        Log.d("UDID: ", DeviceIdProvider.INSTANCE.getDeviceId(context));

        try {

            JSONObject properties =  new JSONObject();
            properties.putOpt("region", Locale.getDefault().toString());
            properties.put("random_id", RandomIdProvider.INSTANCE.getRandomId());
            properties.put("device_id", DeviceIdProvider.INSTANCE.getDeviceId(context));
            properties.put("version_code", AppVersionUtils.getVersionCode(context));
            properties.put("android_sdk_int", Build.VERSION.SDK_INT);
            // Super properties are added to each event tracked after this call.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject properties =  new JSONObject();
        try {
            properties.putOpt("region", Locale.getDefault().toString());
            properties.put("random_id", RandomIdProvider.INSTANCE.getRandomId());

            AttributionInfo attributionInfo = AttributionInfo.factory.getInstance(context);
            // When no attribution info is available, the value is null, and JSONObject.put with
            // null removes the key, so utm_source is simply absent.
            properties.put("utm_source", attributionInfo != null ? attributionInfo.getParam(AttributionInfo.CampaignParam.UTM_SOURCE, AttributionInfo.ReferrerSource.GP_BROADCAST) : null);
            properties.put("channel", AppVersionUtils.getChannel(AppContext.appContext));
            properties.put("version_code", AppVersionUtils.getVersionCode(context));
            AttributionInfo termAttribution = AttributionInfo.factory.getInstance(context);


            properties.put("st_version", termAttribution != null ? termAttribution.getParam(AttributionInfo.CampaignParam.UTM_TERM, AttributionInfo.ReferrerSource.GP_BROADCAST) : null);
            AttributionInfo campaignAttribution = AttributionInfo.factory.getInstance(context);

            // The key comes from the UTM_CAMPAIGN constant, unlike the literal keys around it.
            properties.put(AttributionInfo.CampaignParam.UTM_CAMPAIGN.key, campaignAttribution != null ? campaignAttribution.getParam(AttributionInfo.CampaignParam.UTM_CAMPAIGN, AttributionInfo.ReferrerSource.GP_BROADCAST) : null);
            SensorsDataAPI sdkInstance = SensorsDataAPI.sharedInstance(context);
            // Profile properties describe the user rather than a single event.
            sdkInstance.profileSet(properties);
            Log.d("SensorHelper", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
