/*
 * Negative-button handler for MessageDialog. At click time it forwards to the dialog's
 * clickListener with BUTTON_NEGATIVE when one is set, and it always reports the click to the
 * analytics helper.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NegativeClickListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public NegativeClickListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (this.dialog.clickListener != null) {
            this.dialog.clickListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
