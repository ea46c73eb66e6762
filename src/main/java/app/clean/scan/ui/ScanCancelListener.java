/*
 * Handles the buttons of ScanFragment's exit dialog. The positive button only dismisses the
 * dialog, so any scan keeps running. The negative button, if a scan is in progress, logs a cancel
 * event, stops the scan and drops its callback; it then dismisses the dialog and finishes the
 * activity.
 */
package app.clean.scan.ui;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.stats.EventTracker;

import app.clean.AppConfig;

public class ScanCancelListener implements DialogInterface.OnClickListener {
    public final ScanFragment owner;

    public ScanCancelListener(ScanFragment fragment) {
        this.owner = fragment;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (AppConfig.getInstance().isScanning) {
                // The event records the size found so far and the elapsed time; for example, a
                // scan started 4000 ms ago logs 4000.
                EventTracker.track("scan_cancel", owner.cleanFrom, owner.notificationType,
                        owner.adapter.totalSize.longValue(), System.currentTimeMillis() - owner.scanStartTime, 0, 0.0f, 0);
                owner.cancelScan();
                owner.unregisterScanCallback();
            }
            dialog.dismiss();
            owner.getActivity().finish();
        }
        // Also runs for button values other than positive or negative, which otherwise do nothing.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
