package app.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Locale;

import org.json.JSONObject;

import app.core.device.DeviceIdProvider;
import app.core.util.AppContext;
import app.core.util.AppVersionUtils;
import app.core.util.AttributionInfo;
import app.core.util.RandomIdProvider;
import app.core.util.SharedPrefs;

public final class  AnalyticsHelper{


    public static final AnalyticsHelper INSTANCE =  new AnalyticsHelper();


    public static final void init( Context context) {
        //init sensors data

        SAConfigOptions options =  new SAConfigOptions("https://sensors.analytics.example/sa?project=Cleaner");

        options.enableVisualizedAutoTrack(true);
        options.enableJavaScriptBridge(true);
        // 15 selects a combination of auto-tracked event types as a bit mask.
        options.setAutoTrackEventType(15)
                .enableLog(true);

        // Must run before sharedInstance is used, or the calls below act on an unconfigured SDK.
        SensorsDataAPI.startWithConfigOptions(context, options);

        SensorsDataAPI sdk = SensorsDataAPI.sharedInstance();
        // Debug mode follows the stored "sensor_debug" flag and defaults to off.
        sdk.setDebugMode(SharedPrefs.getPreferences().getBoolean("sensor_debug", false) ? SensorsDataAPI.DebugMode.DEBUG_ONLY : SensorsDataAPI.DebugMode.DEBUG_OFF);
        //identify id
        SensorsDataAPI sdkApi = SensorsDataAPI.sharedInstance(context);
        // Events are tied to the device id before any properties are registered.
        sdkApi.identify(DeviceIdProvider.INSTANCE.getDeviceId(context));

        Log.d("UDID: ", DeviceIdProvider.INSTANCE.getDeviceId(context));

        // Any failure building super properties is logged and skipped so profile setup below still
        // runs.
        try {

            JSONObject properties =  new JSONObject();
            properties.putOpt("region", Locale.getDefault().toString());
            properties.put("random_id", RandomIdProvider.INSTANCE.getRandomId());
            properties.put("device_id", DeviceIdProvider.INSTANCE.getDeviceId(context));
            properties.put("version_code", AppVersionUtils.getVersionCode(context));
            properties.put("android_sdk_int", Build.VERSION.SDK_INT);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Profile properties are separate from the super properties above; a failure here does not
        // undo that registration.
        JSONObject properties =  new JSONObject();
        try {
            properties.putOpt("region", Locale.getDefault().toString());
            properties.put("random_id", RandomIdProvider.INSTANCE.getRandomId());

            AttributionInfo attributionInfo = AttributionInfo.Companion.getInstance(context);
            // When no attribution instance exists, the key is removed instead of set, since put
            // with a null value deletes it.
            properties.put("utm_source", attributionInfo != null ? attributionInfo.getValue(AttributionInfo.Param.UTM_SOURCE, AttributionInfo.DEFAULT_ORIGIN) : null);
            // Putting null here removes the key in JSONObject.put, so a null result leaves
            // "channel" out of the profile rather than failing.
            properties.put("channel", g.h.b.c.d.p.g_2.b(AppContext.context));
            properties.put("version_code", AppVersionUtils.getVersionCode(context));
            AttributionInfo termAttribution = AttributionInfo.Companion.getInstance(context);


            properties.put("st_version", termAttribution != null ? termAttribution.getValue(AttributionInfo.Param.UTM_TERM, AttributionInfo.Origin.GP_BROADCAST) : null);
            AttributionInfo campaignAttribution = AttributionInfo.Companion.getInstance(context);

            properties.put(AttributionInfo.Param.UTM_CAMPAIGN.key, campaignAttribution != null ? campaignAttribution.getValue(AttributionInfo.Param.UTM_CAMPAIGN, AttributionInfo.Origin.GP_BROADCAST) : null);
            SensorsDataAPI sdkInstance = SensorsDataAPI.sharedInstance(context);
            sdkInstance.profileSet(properties);
            Log.d("SensorHelper", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
