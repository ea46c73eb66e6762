/*
 * Builds the About dialog from the dialog_about layout and wires its views in the constructor. A
 * tap on the privacy link goes to DismissClickListener, a long press on the icon goes to the
 * shared DebugModeToggleListener, and long presses on the version and random-id views go to
 * RandomIdLongClickListener with modes 0 and 1. The version view then gets the package version
 * name, which is read once into AppVersionUtils.cachedVersionName and reused by later dialogs. The
 * description view gets the about_desc string formatted with a field of the current Calendar date.
 * Showing is gated on AppVersionUtils.isActivityAlive.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import app.channel.AppVersionUtils;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.util.AppUtil;
import snap.clean.boost.fast.security.master.R;


public final class AboutDialog extends Dialog {
    /**
     * Root of the inflated layout. Each wiring step below looks views up through it and skips the
     * step when the root or the child view is null, so a layout missing an id loses only that
     * feature.
     */
    public View contentView;

    public AboutDialog(Context context) {
        // checkContext runs inside the super(...) argument, so a null context fails before
        // Dialog's constructor receives it.
        super(checkContext(context), R.style.DialogTheme);
        setContentView(R.layout.dialog_about);
        this.contentView = findViewById(R.id.about_dialog_root);
        View view = this.contentView;
        if (view != null) {
            View findViewById = view.findViewById(R.id.tv_about_privacy);
            if (findViewById != null) {
                findViewById.setOnClickListener(new DismissClickListener(this));
            }
        }
        View view2 = this.contentView;
        if (view2 != null) {
            ViewGroup viewGroup = (ViewGroup) view2.findViewById(R.id.layout_dialog_container);
        }
        if (getWindow() != null) {
            Window window = getWindow();
            if (window != null) {
                // Replaces the window background with the dialog_bg drawable; when getWindow() is
                // null the whole step is skipped.
                window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dialog_bg));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        View view3 = this.contentView;
        if (view3 != null) {
            View findViewById2 = view3.findViewById(R.id.iv_about_icon);
            if (findViewById2 != null) {
                findViewById2.setOnLongClickListener(DebugModeToggleListener.INSTANCE);
            }
        }
        View view4 = this.contentView;
        if (view4 != null) {
            View findViewById3 = view4.findViewById(R.id.tv_about_version);
            if (findViewById3 != null) {
                // This same view receives the version text further down, so long-pressing the
                // shown version triggers mode 0 of RandomIdLongClickListener.
                findViewById3.setOnLongClickListener(new RandomIdLongClickListener(0, this));
            }
        }
        View view5 = this.contentView;
        if (view5 != null) {
            View findViewById4 = view5.findViewById(R.id.tv_about_random_id);
            if (findViewById4 != null) {
                findViewById4.setOnLongClickListener(new RandomIdLongClickListener(1, this));
            }
        }
        // String.valueOf turns the Calendar field into text for the about_desc format argument;
        // the value is fixed when the dialog is built and not refreshed later.
        String formattedString = AppUtil.getFormattedString(R.string.about_desc, String.valueOf(Calendar.getInstance().get(1)));
        Context context2 = getContext();
        // The version name is looked up once and cached afterwards.
        if (AppVersionUtils.cachedVersionName == null) {
            String packageName = context2.getPackageName();
            PackageManager packageManager = context2.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // A failed lookup, from a missing package or a runtime error, caches an empty string.
            // That value is non-null, so the lookup is not retried and the version view shows
            // empty text.
            AppVersionUtils.cachedVersionName = packageInfo != null ? packageInfo.versionName : "";
        }
        String versionName = AppVersionUtils.cachedVersionName;
        // Fails with a Kotlin exception if the cached name is null; the branch above assigns a
        // non-null value whenever it found null.
        Intrinsics.checkExpressionValueIsNotNull(versionName, "SystemUtil.getVersionName(context)");
        View view6 = this.contentView;
        if (view6 != null) {
            TextView textView = (TextView) view6.findViewById(R.id.tv_about_version);
            if (textView != null) {
                textView.setText(versionName);
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(formattedString, "desc");
        View view7 = this.contentView;
        if (view7 != null) {
            TextView textView2 = (TextView) view7.findViewById(R.id.tv_about_desc);
            if (textView2 != null) {
                textView2.setText(formattedString);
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
        // When AppVersionUtils.isActivityAlive returns false the call returns silently, so callers
        // get neither an error nor a visible dialog.
        if (AppVersionUtils.isActivityAlive(getContext())) {
            super.show();
        }
    }
}
