package app.network.rules;

import android.content.Context;
import android.text.TextUtils;

import app.base.contract.CleanRuleListener;
import app.channel.AppContext;
import app.clean.JunkRepository;
import app.clean.context.AppContextHolder;
import app.clean.context.RequestType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import app.stats.EventTracker;

/**
 * Lazily created singleton. Its endpoint, fallback, HTTP client and listener can be replaced by
 * configure() or by direct field writes.
 */
public class CleanRuleClient {
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static CleanRuleClient instance;
    public boolean useGet = true;
    public CleanRuleListener listener;
    public OkHttpClient httpClient = new OkHttpClient.Builder().build();
    public String url =
            "https://api.service.example/ops/cleanRule/all";
    public String fallbackUrl =
            "https://api.service.example/ops/cleanRule/all";

    public static CleanRuleClient getInstance() {
        if (instance == null) {
            instance = new CleanRuleClient();
        }
        return instance;
    }

    /**
     * Static entry point for the response callback. It behaves exactly like calling parseAndStore
     * on rc.
     */
    public static boolean handleResponse(CleanRuleClient rc, String json, boolean isUninstall) {
        return rc.parseAndStore(json, isUninstall);
    }

    /**
     * A null or empty URL and a null client keep the current values. useGet is always
     * overwritten, and unboxing a null Boolean throws.
     */
    public void configure(String url, String fallbackUrl, OkHttpClient httpClient, Boolean useGet) {
        if (!TextUtils.isEmpty
                (url)) {
            this.url = url;
        }
        if (!TextUtils.isEmpty
                (fallbackUrl)) {
            this.fallbackUrl = fallbackUrl;
        }

        if (httpClient != null) {
            this.httpClient = httpClient;
        }

        this.useGet = useGet;
    }

    /**
     * Expects an object with a "data" array. Any failure is caught, the raw response is logged and
     * false returned, including a missing array, a bad element or the null-context throw.
     */
    public final boolean parseAndStore(final String response, boolean isUninstall) {
        try {
            EventTracker.log("+ response:" + response);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("data");
            List<AppJunkRule> rules = new ArrayList<>();
            com.google.gson.Gson gson = new com.google.gson.Gson();

            // An exception on any element skips insertRules for the whole response, so no partial
            // batch is stored.
            for (int i = 0; i < array.length(); i++) {
                rules.add(gson.fromJson(array.get(i).toString(), AppJunkRule.class));
            }

            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appContext");
                throw null;
            }
            JunkRepository junkRepository = JunkRepository.getInstance(appContext);
            junkRepository.insertRules(rules, isUninstall);
            // Home fetches again once update_junk_rules_interval has passed since this time.
            AppContext.getSharedPreferences().edit().putLong("last_update_junk_rule_time", System.currentTimeMillis()).apply();
            return true;
        } catch (Exception ex) {
            EventTracker.log(response);
            return false;
        }
    }

    /**
     * The listener gets false plus the error on failure, and false for a body that is empty,
     * unreadable or not stored; true once the rules are stored.
     */
    public final void fetchRules(Request request, boolean isUninstallResponse) {
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                if (error == null) {
                    Intrinsics.checkNotNullParameter(error, "e");
                    throw null;
                }

                error.printStackTrace();
                if (listener != null) {
                    listener.onResponse(isUninstallResponse ? RequestType.UNINSTALL_RESPONSE
                            : RequestType.CLEAN_RESPONSE, false, error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed body read leaves res null. An empty or unreadable body therefore stores
                // nothing and the listener hears of a failure.
                String res = null;
                try {
                    res = response.body().string();
                } catch (Exception ex) {
                    EventTracker.log(ex.toString());
                }

                boolean stored = !TextUtils.isEmpty(res) && handleResponse(CleanRuleClient.this, res, isUninstallResponse);
                if (listener != null) {
                    listener.onResponse(isUninstallResponse ? RequestType.UNINSTALL_RESPONSE
                            : RequestType.CLEAN_RESPONSE, stored, null);
                }
            }
        });
    }
}
