/*
 * Privacy-link handler for AboutDialog. It dismisses the dialog, opens the privacy policy through
 * Navigator using the clicked view's context, and then reports the click to the analytics helper.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import app.core.Navigator;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.jvm.internal.Intrinsics;

public final class DismissClickListener implements View.OnClickListener {
    public final AboutDialog dialog;

    public DismissClickListener(AboutDialog aboutDialog) {
        this.dialog = aboutDialog;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        // The dialog is dismissed before navigation; the clicked view still supplies its context
        // afterwards.
        this.dialog.dismiss();
        Navigator navigator = Navigator.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(view, "it");
        Context context = view.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        navigator.openPrivacyPolicy(context);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
