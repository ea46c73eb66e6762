/*
 * Rating dialog that inflates dialog_rate, registers itself as the listener of the star view and
 * gives its window the dialog_bg background. show does nothing unless
 * AppVersionUtils.isActivityAlive accepts the dialog's context.
 */
package app.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import app.channel.AppVersionUtils;

import snap.clean.boost.fast.security.master.star.RateStarsView;
import snap.clean.boost.fast.security.master.R;

public final class RateDialog extends Dialog implements RateStarsView.OnRateSelectedListener {

    public View contentView;

    public RateDialog(Context context) {
        super(context, R.style.DialogTheme);
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        setContentView(R.layout.dialog_rate);
        // The star view is looked up inside rate_dialog_root, so a missing root or a missing star
        // view leaves the dialog without star callbacks.
        this.contentView = findViewById(R.id.rate_dialog_root);
        View view = this.contentView;
        if (view != null) {
            RateStarsView rateStarsView = (RateStarsView) view.findViewById(R.id.rate_dialog_rate_score_view);
            if (rateStarsView != null) {
                rateStarsView.setOnRateSelectedListener(this);
            }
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

    @Override
    public void show() {
        // Skipping show for a context that isActivityAlive rejects keeps the dialog from opening
        // over a screen that is gone.
        if (AppVersionUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }
}
