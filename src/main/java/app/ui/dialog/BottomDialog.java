/*
 * Bottom sheet whose content view is inflated from dialog_bottom at construction but attached only
 * in show(), once AppVersionUtils.isActivityAlive allows it. The negative button forwards to the
 * caller-set clickListener, and touching outside cancels the sheet.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.channel.AppVersionUtils;

import snap.clean.boost.fast.security.master.R;

public class BottomDialog extends BottomSheetDialog {
    public DialogInterface.OnClickListener clickListener;
    /**
     * The field initializer runs after BottomSheetDialog's constructor returns, so
     * getLayoutInflater() already has the dialog's context.
     */
    public View layoutView = getLayoutInflater().inflate(R.layout.dialog_bottom, null, false);

    public BottomDialog(Context context) {
        super(context, R.style.BottomSheetDialogTheme);
        this.layoutView.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BottomDialog.this.clickListener != null) {
                    // The which value passed is -1. A null clickListener skips the callback, but
                    // the click is still tracked.
                    BottomDialog.this.clickListener.onClick(BottomDialog.this, -1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        if (getWindow() != null) {
            // The window attributes are read, edited and written back with setAttributes so that
            // the size change takes effect.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            getWindow().setAttributes(attributes);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        if (AppVersionUtils.isActivityAlive(getContext())) {
            setContentView(this.layoutView);
            super.show();
        }
    }
}
