package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.channel.AppVersionUtils;

import kotlin.jvm.internal.Intrinsics;

public final class GuideDialog extends Dialog {
    public final Activity activity;

    public GuideDialog(Activity activity) {
        // checkActivity runs inside the super call, so a null activity fails before the Dialog
        // constructor receives it.
        super(checkActivity(activity), 2131755531);
        this.activity = activity;
        setContentView(2131427381);
        View findViewById = findViewById(2131231155);
        if (findViewById != null) {
            findViewById.setOnClickListener(new StoreOpenListener(this));
        }
        // Back taps are consumed and outside touches do not cancel, so the dialog stays up until
        // it is dismissed from code.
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
