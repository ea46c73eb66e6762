package app.network.rules;

import android.content.Context;
import android.text.TextUtils;

import app.base.contract.CleanRuleListener;
import app.clean.JunkRepository;
import app.clean.context.AppContextHolder;
import app.clean.context.RequestType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import l.t.c.h_2;

import m.a0;
import m.e0;
import m.v;
import m.x;
import m.z;

import org.json.JSONArray;
import org.json.JSONObject;

import rules.callback.CleanRuleCallback;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import util.log.EventTracker;

/**
 * Lazily created singleton. Its endpoint, fallback, HTTP client and listener can be replaced by
 * configure() or by direct field writes.
 */
public class CleanRuleClient {
    public static final v jsonMediaType = v.b("application/json; charset=utf-8");
    public static CleanRuleClient instance;
    public boolean enabled = true;
    public CleanRuleListener listener;
    public x httpClient = new x(new x.b());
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
    public static void handleResponse(CleanRuleClient rc, String json, boolean isUninstall) {
        rc.parseAndStore(json, isUninstall);
    }

    /**
     * A null or empty URL and a null client keep the current values. enabled is always
     * overwritten, and unboxing a null Boolean throws.
     */
    public void configure(String url, String fallbackUrl, x httpClient, Boolean enabled) {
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

        this.enabled = enabled;
    }

    /**
     * Expects an object with a "data" array. Any failure is caught and the raw response is logged,
     * including a missing array, a bad element or the null-context throw.
     */
    public final void parseAndStore(final String response, boolean isUninstall) {
        try {
            EventTracker.log("+ response:" + response);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("data");
            List<AppJunkRule> rules = new ArrayList<>();
            g.h.e.f_2 gson = new g.h.e.f_2();

            // An exception on any element skips insertRules for the whole response, so no partial
            // batch is stored.
            for (int i = 0; i < array.length(); i++) {
                rules.add(gson.a(array.get(i).toString(), AppJunkRule.class));
            }

            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                h_2.b("appContext");
                throw null;
            }
            JunkRepository junkRepository = JunkRepository.getInstance(appContext);
            junkRepository.insertRules(rules, isUninstall);

        } catch (Exception ex) {
            EventTracker.log(response);
        }
    }

    /**
     * The listener gets false plus the error on failure. For any non-empty body it gets true, even
     * when parsing failed, because parseAndStore swallows its own errors.
     */
    public final void fetchRules(a0 request, boolean isUninstallResponse) {
        m.e call = httpClient.a(request);
        ((z) call).a(new m.f_2() {
            @Override
            public void a(m.e call, IOException error) {
                if (error == null) {
                    h_2.a("e");
                    throw null;
                }

                error.printStackTrace();
                if (listener != null) {
                    // the registered listener is a CleanRuleCallback
                    ((CleanRuleCallback) listener).onResponse(isUninstallResponse ? RequestType.UNINSTALL_RESPONSE
                            : RequestType.CLEAN_RESPONSE, false, error);
                }
            }

            @Override
            public void a(m.e call, e0 response) {
                // A failed body read leaves res null. An empty or unreadable body therefore stores
                // nothing and notifies no listener.
                String res = null;
                try {
                    res = response.k.n();
                } catch (Exception ex) {
                    EventTracker.log(ex.toString());
                }

                if (!TextUtils.isEmpty(res)) {
                    handleResponse(CleanRuleClient.this, res, isUninstallResponse);
                    if (listener != null) {
                        ((CleanRuleCallback) listener).onResponse(isUninstallResponse ? RequestType.UNINSTALL_RESPONSE
                                : RequestType.CLEAN_RESPONSE, true, null);
                    }
                }
            }
        });
    }
}
