/*
 * Builds a two-button dialog from dialog_action. The cancel and allow views each get a
 * DialogButtonListener with codes 0 and 1 and a reference to this dialog, and the window
 * background is set to dialog_bg. The public clickListener field is for callers to set; this class
 * itself never reads it. show() does nothing when AppVersionUtils.isActivityAlive returns false.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import app.channel.AppVersionUtils;

import kotlin.jvm.internal.Intrinsics;
import snap.clean.boost.fast.security.master.R;


public final class ActionDialog extends Dialog {
    public DialogInterface.OnClickListener clickListener;
    /**
     * Root view found after setContentView. The button wiring skips silently if the root or a
     * button id is missing.
     */
    public View rootView;

    public ActionDialog(Context context) {
        // The context is null-checked inside the super(...) argument, before Dialog's constructor
        // runs.
        super(checkContext(context), R.style.DialogTheme);
        setContentView(R.layout.dialog_action);
        this.rootView = findViewById(R.id.action_dialog_root);
        View view = this.rootView;
        if (view != null) {
            View findViewById = view.findViewById(R.id.tv_action_cancel);
            if (findViewById != null) {
                findViewById.setOnClickListener(new DialogButtonListener(0, this));
            }
        }
        View view2 = this.rootView;
        if (view2 != null) {
            View findViewById2 = view2.findViewById(R.id.tv_action_allow);
            if (findViewById2 != null) {
                findViewById2.setOnClickListener(new DialogButtonListener(1, this));
            }
        }
        View view3 = this.rootView;
        if (view3 != null) {
            ViewGroup viewGroup = (ViewGroup) view3.findViewById(R.id.layout_dialog_container);
        }
        if (getWindow() != null) {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_bg));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    // Rejects a null context before the dialog is built.
    private static Context checkContext(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        return context;
    }

    @Override
    public void show() {
        // An inactive context makes show() return with nothing displayed and no error.
        if (AppVersionUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }
}
