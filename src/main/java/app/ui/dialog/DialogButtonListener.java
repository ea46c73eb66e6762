/*
 * Handles clicks on an ActionDialog's two buttons, where which 0 is the negative button and 1 the
 * positive. Each path closes the dialog and then passes the dialog and the matching
 * DialogInterface button constant to the dialog's clickListener. The clicked view is then reported
 * to the SensorsData tracking helper.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class DialogButtonListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; only 0 and 1 are handled.
     */
    public final int which;
    public final ActionDialog dialog;

    public DialogButtonListener(int which, ActionDialog dialog) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    @SensorsDataInstrumented
    public final void onClick(View view) {
        int i = this.which;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            this.dialog.dismiss();
            ActionDialog confirmDialog = this.dialog;
            DialogInterface.OnClickListener onClickListener = confirmDialog.clickListener;
            if (onClickListener != null) {
                // The dialog is dismissed before the
                // listener runs, and a null listener just closes it.
                onClickListener.onClick(confirmDialog, DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            this.dialog.dismiss();
            ActionDialog confirmDialog = this.dialog;
            DialogInterface.OnClickListener onClickListener = confirmDialog.clickListener;
            if (onClickListener != null) {
                // Reported after dismissal like the
                // positive path.
                onClickListener.onClick(confirmDialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        // Placed after both branches so both buttons report the click, passing the clicked view
        // rather than the dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
