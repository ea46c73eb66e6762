/*
 * Robolectric tests that feed a referrer into the app by three routes: a Play referrer broadcast,
 * a partner content provider, and a faked Install Referrer API service. Each test reads the stored
 * parameters back through a fresh AttributionInfo. It also checks the Firebase user properties,
 * which the RecordingFirebaseAnalytics shadow (registered by @Config) captures in a static map
 * that setUp empties before each test.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.AttributionInfo.CampaignParam;
import app.channel.AttributionInfo.ReferrerSource;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Install attribution: the referrer's campaign reaches AttributionInfo and the analytics user properties. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallAttributionTest.RecordingFirebaseAnalytics.class)
public class InstallAttributionTest {
    private Application app;

    /** Keeps the user properties the app sets (their servers can't be reached here). */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebaseAnalytics {
        /**
         * Static, so the shadow of every FirebaseAnalytics instance writes to the one map the
         * tests read.
         */
        static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());

        @Implementation
        protected void setUserProperty(String name, String value) {
            userProperties.put(name, value);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The map outlives each test, so without this a property set by an earlier test could
        // satisfy a later assertion.
        RecordingFirebaseAnalytics.userProperties.clear();
    }

    /**
     * A new instance for each read works because AttributionInfo keeps its values in the
     * attribution_info preferences, not in the object.
     */
    private String stored(CampaignParam param, ReferrerSource source) {
        return AttributionInfo.factory.getInstance(app).getParam(param, source);
    }

    @Test
    public void playReferrerBroadcastStoresTheCampaignAndAnalyticsFollows() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google&utm_campaign=spring_sale"));
        // Idling the main looper delivers the queued broadcast and runs its handling before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("google", stored(CampaignParam.UTM_SOURCE, ReferrerSource.GP_BROADCAST));
        assertEquals("spring_sale", stored(CampaignParam.UTM_CAMPAIGN, ReferrerSource.GP_BROADCAST));
        assertEquals("google", RecordingFirebaseAnalytics.userProperties.get("utm_source"));
        assertEquals("spring_sale", RecordingFirebaseAnalytics.userProperties.get("utm_campaign"));
        // utm_medium is absent from this referrer, yet the test expects it as an empty-string
        // property rather than a missing one.
        assertEquals("", RecordingFirebaseAnalytics.userProperties.get("utm_medium"));
    }

    /** The partner app's provider, holding a referrer it was handed for this app. */
    public static class PartnerProvider extends ContentProvider {
        /**
         * Collects the first selection argument of each delete call; the test expects exactly one
         * entry, the app's package name.
         */
        static final List<String> deletedFor = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "key", "value"});
            // A single row whose key column names the referrer; its value is what the test expects
            // to find stored afterwards.
            cursor.addRow(new Object[]{1, "referrer", "utm_source=partner_app&utm_campaign=guide"});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deletedFor.add(args[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void partnerProviderReferrerIsStoredAndRemovedFromTheProvider() {
        // The list is static, so it is emptied before this test uses it.
        PartnerProvider.deletedFor.clear();
        // Registers the provider under the authority this test expects the app to query.
        Robolectric.setupContentProvider(PartnerProvider.class, "com.snaptube.premium.provider.SnaptubeExportedProvider");
        // Swapping the IO scheduler for the immediate one makes the fromCallable chain in start()
        // finish inside start(), so the assertions need no waiting. The finally restores the
        // default hooks even if start() throws.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        try {
            AttributionInfo.factory.getInstance(app).start();
        } finally {
            RxJavaHooks.reset();
        }

        // The provider's referrer is stored under GP_BROADCAST, the same source as the Play
        // broadcast.
        assertEquals("partner_app", stored(CampaignParam.UTM_SOURCE, ReferrerSource.GP_BROADCAST));
        assertEquals("guide", RecordingFirebaseAnalytics.userProperties.get("utm_campaign"));
        assertEquals(Collections.singletonList(app.getPackageName()), PartnerProvider.deletedFor);
    }

    @Test
    public void installReferrerApiAnswerIsStoredAndTheConnectionEnds() {
        // A Play Store new enough for the Install Referrer API, whose service answers with a referrer.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = service.getPackageName();
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = service.getPackageName();
        serviceInfo.name = service.getClassName();
        serviceInfo.applicationInfo = playStore.applicationInfo;
        playStore.services = new ServiceInfo[]{serviceInfo};
        // Installing the package together with its service lets the referrer client find a Play
        // Store to bind to.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        // attachInterface makes queryLocalInterface return this stub, so the client calls c
        // directly in-process and receives the install_referrer bundle.
        IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
            {
                attachInterface(this, IGetInstallReferrerService.class.getName());
            }

            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=partner&utm_medium=cpc");
                return answer;
            }
        };
        // Routes the bind intent for the referrer service to this component and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service, binder);

        AttributionInfo.factory.getInstance(app).start();
        // Idling delivers onServiceConnected and the listener's handling of the answer.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("partner", stored(CampaignParam.UTM_SOURCE, ReferrerSource.GP_REFERRER_API));
        assertEquals("partner", RecordingFirebaseAnalytics.userProperties.get("utm_source"));
        assertEquals("cpc", RecordingFirebaseAnalytics.userProperties.get("utm_medium"));
        // Together these show that the listener unbinds once after the answer: nothing stays bound
        // and exactly one connection was unbound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
