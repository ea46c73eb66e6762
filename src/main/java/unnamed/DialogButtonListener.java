package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.dialog.ActionDialog;

public final class DialogButtonListener implements View.OnClickListener {
    public final int which;
    public final Object dialog;

    public DialogButtonListener(int which, Object dialog) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    @SensorsDataInstrumented
    public final void onClick(View view) {
        int i = this.which;
        if (i != 0) {
            if (i != 1) {
                // Only which values 0 and 1 are valid; others throw before dismissing or tracking.
                throw null;
            }
            ((ActionDialog) this.dialog).dismiss();
            ActionDialog confirmDialog = (ActionDialog) this.dialog;
            DialogInterface.OnClickListener onClickListener = confirmDialog.clickListener;
            if (onClickListener != null) {
                // -1 equals DialogInterface.BUTTON_POSITIVE; the dialog is dismissed before the
                // listener runs, and a null listener just closes it.
                onClickListener.onClick(confirmDialog, -1);
            }
        } else {
            ((ActionDialog) this.dialog).dismiss();
            ActionDialog confirmDialog = (ActionDialog) this.dialog;
            DialogInterface.OnClickListener onClickListener = confirmDialog.clickListener;
            if (onClickListener != null) {
                // -2 equals DialogInterface.BUTTON_NEGATIVE, reported after dismissal like the
                // positive path.
                onClickListener.onClick(confirmDialog, -2);
            }
        }
        // Click tracking runs after the listener, so it is skipped if the listener throws.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
