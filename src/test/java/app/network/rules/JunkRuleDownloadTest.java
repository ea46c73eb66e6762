/*
 * Tests the junk-rule download against a local MockWebServer. The client singleton is pointed at
 * the server, and its listener is wrapped so each answer is recorded and counted on a latch after
 * the app's own listener has handled it. One test lets home start both downloads, then checks the
 * stored rules, the update time, the POST body and a junk scan that uses a stored path. The other
 * two call fetchRules directly, with a dropped connection or with an answer that has no rules. Rx
 * I/O and main schedulers run in line, so the app's work finishes on OkHttp's thread before the
 * latch opens.
 */
package app.network.rules;

import static snap.clean.boost.fast.security.master.TestCleanApplication.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.base.contract.CleanRuleListener;
import app.channel.AppContext;
import app.channel.SharedPrefs;
import app.clean.JunkRepository;
import app.clean.context.DeviceIdProvider;
import app.junk.scan.AppJunkScanTask;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/** The junk-rule download that home starts, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class JunkRuleDownloadTest {
    private Application app;
    private final MockWebServer server = new MockWebServer();
    /**
     * Written on OkHttp's thread and read by the test thread, hence the copy-on-write lists.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Exception> errors = new CopyOnWriteArrayList<>();
    /**
     * Replaced by each clientExpecting call; awaiting it returns once the wrapped listener has
     * answered that many times.
     */
    private CountDownLatch answers;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The rules are written on Rx schedulers; run them in line on OkHttp's thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        // Resets both plugins so later tests get the real schedulers again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static AppJunkRule rule(String pn, String type, String path) {
        CleanRule rule = new CleanRule();
        rule.type = type;
        rule.path = path;
        // One CleanRule per package, with its type and path; the JSON body built below carries
        // these fields.
        return new AppJunkRule(pn, 1, 1L, pn, Collections.singletonList(rule));
    }

    private static MockResponse rules(AppJunkRule... rules) {
        // Puts the rules into the "data" array of a JSON object, e.g. {"data":[...]}.
        return new MockResponse().setBody(new Gson().toJson(Collections.singletonMap("data", Arrays.asList(rules))));
    }

    /** Points the app's client at the local server; its listener's answers are recorded on their way to the app's. */
    private CleanRuleClient clientExpecting(int count) {
        CleanRuleClient client = CleanRuleClient.getInstance();
        client.url = server.url("/ops/cleanRule/all").toString();
        // The fallback gets the same address, so both requests stay on the local server.
        client.fallbackUrl = client.url;
        CleanRuleListener appListener = client.listener;
        answers = new CountDownLatch(count);
        client.listener = (CleanRuleCallback) (type, success, error) -> {
            heard.add(type + " " + success);
            errors.add(error);
            // The app's own handling still runs, and the latch counts down only after it returns.
            appListener.onResponse(type, success, error);
            answers.countDown();
        };
        return client;
    }

    private List<String> storedPackages() throws Exception {
        List<String> packages = new ArrayList<>();
        for (AppJunkRule rule : offMain(JunkRepository.getInstance(app)::getAllRules)) {
            packages.add(rule.getPn());
        }
        // Sorted so the comparison ignores the order in which rows come back.
        Collections.sort(packages);
        return packages;
    }

    private static long lastUpdate() {
        // 0 is the default when the key was never written, which the failure tests expect.
        return AppContext.getSharedPreferences().getLong("last_update_junk_rule_time", 0);
    }

    @Test
    public void homeDownloadsTheRulesAndALaterRuleScanFindsWhatTheyName() throws Exception {
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.example.gallery";
        // Only gallery is installed, so of the POST's two rules only its rule is expected to be
        // kept. The GET's oldplayer rule is kept although that app is not installed.
        shadowOf(app.getPackageManager()).installPackage(gallery);
        // The POST asks for the clean rules (kept for installed apps only), the GET for the uninstall rules.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getMethod().equals("POST")
                        ? rules(rule("com.example.gallery", "temp", "/Gallery/.thumbs"), rule("com.example.player", "ad", "/Player/ads"))
                        : rules(rule("com.example.oldplayer", "uninstall", "/OldPlayer"));
            }
        });
        clientExpecting(2);
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).commit();
        // Maps the app's process uid to its own package name in the shadow package manager.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // Taken before the launch, so the stored update time must be no earlier than this.
        long before = System.currentTimeMillis();

        // Setting up the home screen starts both downloads; nothing else in this test calls the
        // client.
        Robolectric.buildActivity(CleanActivity.class).setup();

        assertTrue(answers.await(10, TimeUnit.SECONDS));
        // The two answers may arrive in either order, so the record is compared sorted.
        assertEquals(Arrays.asList("CLEAN_RESPONSE true", "UNINSTALL_RESPONSE true"), sorted(heard));
        assertEquals(Arrays.asList("com.example.gallery", "com.example.oldplayer"), storedPackages());
        assertTrue(lastUpdate() >= before);
        RecordedRequest first = server.takeRequest();
        // Requests reach the server in either order, so a second take finds the POST when the
        // first request was the GET.
        RecordedRequest post = first.getMethod().equals("POST") ? first : server.takeRequest();
        // The POST body is read once as UTF-8 and must contain this device's id.
        assertTrue(post.getBody().readUtf8().contains(DeviceIdProvider.INSTANCE.getDeviceId(app)));

        File thumbs = new File(Environment.getExternalStorageDirectory(), "Gallery/.thumbs");
        thumbs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(thumbs, "a.jpg"))) {
            // 64 zero bytes, the size the scan must report.
            out.write(new byte[64]);
        }
        // The stored gallery rule names Gallery/.thumbs, so the scan reports that directory with
        // the file's 64 bytes.
        List<JunkInfo> found = offMain(() -> new AppJunkScanTask(null).collectJunk());
        assertEquals(1, found.size());
        assertEquals(thumbs.getPath(), found.get(0).getPath());
        assertEquals(64, found.get(0).getJunkSize());
    }

    @Test
    public void anUnreachableServerTellsTheListenerOfTheFailure() throws Exception {
        // The connection drops before any response, which OkHttp reports as an IOException.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        CleanRuleClient client = clientExpecting(1);

        // With true as the second argument, the answer is recorded as UNINSTALL_RESPONSE; after
        // the failure, no update time is written.
        client.fetchRules(new Request.Builder().url(client.fallbackUrl).build(), true);

        assertTrue(answers.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("UNINSTALL_RESPONSE false"), heard);
        assertTrue(errors.get(0) instanceof IOException);
        assertEquals(0, lastUpdate());
    }

    @Test
    public void anAnswerWithoutRulesStoresNothingAndLeavesTheUpdateTimeUnset() throws Exception {
        // A JSON body without a "data" field.
        server.enqueue(new MockResponse().setBody("{\"error\":\"maintenance\"}"));
        CleanRuleClient client = clientExpecting(1);

        // false makes this the clean-rule request. One answer is awaited, after which the stored
        // list is still empty and no update time is set.
        client.fetchRules(new Request.Builder().url(client.url).build(), false);

        assertTrue(answers.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.emptyList(), storedPackages());
        assertEquals(0, lastUpdate());
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the recorded list keeps its arrival order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
