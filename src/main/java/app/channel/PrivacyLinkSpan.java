/*
 * A clickable text span that draws in a given color with no underline. When tapped, it opens the
 * privacy policy screen and reports the click through SensorsDataAutoTrackHelper.
 */
package app.channel;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.core.Navigator;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public final class PrivacyLinkSpan extends URLSpan {

    public final String colorHex;
    public final String tag;

    public PrivacyLinkSpan(String url, String colorHex, String tag) {
        super(url);
        this.colorHex = colorHex;
        this.tag = tag;
    }

    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // colorHex must be in a form Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
        // drawing throws IllegalArgumentException.
        ds.setColor(Color.parseColor(colorHex));
        ds.setUnderlineText(false);
    }

    @SensorsDataInstrumented
    public void onClick(View widget) {
        TextUtils.equals(this.tag, AppUtil.getString(R.string.smart_boost));

        // The span's url is not used for navigation. Every tap goes to the privacy policy, using
        // the clicked view's context.
        Navigator.INSTANCE.openPrivacyPolicy(widget.getContext());

        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
