/*
 * A guide dialog built on an Activity that the back key and outside taps don't close, because
 * BackKeyBlocker and setCanceledOnTouchOutside(false) stop them. Its install view opens the store
 * through StoreOpenListener. show() checks the stored activity, not getContext(), with
 * AppVersionUtils.isActivityAlive.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.channel.AppVersionUtils;

import kotlin.jvm.internal.Intrinsics;
import snap.clean.boost.fast.security.master.R;

public final class GuideDialog extends Dialog {
    public final Activity activity;

    public GuideDialog(Activity activity) {
        super(checkActivity(activity), R.style.DialogTheme);
        // Kept so that StoreOpenListener can start activities from it and show() can check whether
        // it is alive.
        this.activity = activity;
        setContentView(R.layout.dialog_guide);
        View findViewById = findViewById(R.id.tv_guide_install);
        if (findViewById != null) {
            findViewById.setOnClickListener(new StoreOpenListener(this));
        }
        setOnKeyListener(BackKeyBlocker.INSTANCE);
        setCanceledOnTouchOutside(false);
    }

    // Rejects a null activity before the dialog is built.
    private static Activity checkActivity(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
        return activity;
    }

    @Override
    public void show() {
        if (AppVersionUtils.isActivityAlive(this.activity)) {
            super.show();
        }
    }
}
