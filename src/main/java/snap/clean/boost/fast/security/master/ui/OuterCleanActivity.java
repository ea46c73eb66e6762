/*
 * Shows either a fresh scan or the last result when this clean screen opens, depending on how long
 * ago the last full clean ran.
 */
package snap.clean.boost.fast.security.master.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.channel.AppContext;
import app.channel.SharedPrefs;

import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;

public final class OuterCleanActivity extends CleanActivity {

    @Override
    public void showContent() {
        boolean scanDue;
        long interval = AppContext.remoteConfig.getLong("new_scan_interval_time");
        // A scan is due once the stored clean time plus the remote interval lies in the past. For
        // example, a last clean at 1,000,000 ms with an interval of 600,000 gives 1,600,000 <
        // 1,700,000 at now 1,700,000, so it scans.
        scanDue = SharedPrefs.getPrefs()
                .getLong("all_clean_time", 0L) + interval < System.currentTimeMillis();
        if (scanDue) {
            // Scan again
            Fragment scanFm = Fragment.instantiate(this, CleanBaseActivity.Companion.getTargetScan());
            // The launch extras are passed on to the scan fragment.
            Bundle args = new Bundle();
            args.putString("clean_from", getIntent().getStringExtra("clean_from"));
            args.putString("notification_type", getIntent().getStringExtra("notification_type"));
            scanFm.setArguments(args);
            showFragment(scanFm, false);
        } else {
            showTarget(CleanBaseActivity.Companion.getTargetResult());
        }
    }
}
