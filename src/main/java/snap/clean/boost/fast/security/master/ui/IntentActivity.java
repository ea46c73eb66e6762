/*
 * Receives an incoming intent, opens the main clean screen, and then routes a deep link path to a
 * feature screen. handleIntent runs both for the first launch (onCreate) and for later intents
 * sent to a running instance (onNewIntent). If the shared preferences are not ready, it only
 * relaunches the app's launcher entry. Otherwise it records the origin in preferences, brings
 * CleanActivity forward, and after 200 ms finishes itself and opens the screen that matches the
 * URI path.
 */
package snap.clean.boost.fast.security.master.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.Navigator;
import app.channel.SharedPrefs;

import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;

public final class IntentActivity extends AppCompatActivity {

    public final void handleIntent(Intent intent) {
        // Nothing below can run without initialised preferences, so the app restarts through its
        // launcher intent and this screen closes.
        if (!SharedPrefs.isInitialized()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finish();
            return;
        }
        Uri pendingUri = null;
        if (null != intent) {
            pendingUri = intent.getData();
        }
        SharedPrefs.getPrefs()
                .edit()
                .putString("origin_from", "snaptube")
                .apply();

        Intent startIntent = new Intent(this, CleanActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);

        // The URI is copied into a final local because pendingUri is reassigned, and the anonymous
        // Runnable can only capture effectively final variables.
        final Uri finalPendingUri = pendingUri;
        // Route the deep link path once the main screen has been started
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public final void run() {
                finish();
                String targetPath = finalPendingUri != null ? finalPendingUri.getPath() : null;
                if (targetPath != null) {
                    // Only three paths open another screen, each tagged with source "snaptube".
                    // For example, a link ending in "/boost" opens phone boost, while "/home" and
                    // unknown paths leave just the main screen started above.
                    switch (targetPath) {
                        case "/home":
                            break;
                        case "/scan":
                            Navigator.INSTANCE.openOuterClean(IntentActivity.this, "snaptube");
                            break;
                        case "/boost":
                            Navigator.INSTANCE.openPhoneBoost(IntentActivity.this, "snaptube");
                            break;
                        case "/app_manager":
                            Navigator.INSTANCE.openAppManager(IntentActivity.this, "snaptube", CleanBaseActivity.Companion
                                    .getTargetAppManager());
                            break;
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
