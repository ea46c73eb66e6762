/*
 * Shared key listener that consumes back-key events with a repeat count of 0, so a dialog using it
 * is not closed by the back key. Auto-repeated back events and all other keys return false and
 * pass on.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

public final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    public static final BackKeyBlocker INSTANCE = new BackKeyBlocker();

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Intrinsics.checkExpressionValueIsNotNull(keyEvent, "event");
        return keyEvent.getRepeatCount() == 0;
    }
}
