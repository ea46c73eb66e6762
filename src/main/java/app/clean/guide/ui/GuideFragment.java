/*
 * Runs the first-launch guide screen, where the user must accept the privacy terms before moving
 * on. initViews sets up the start button and the check image as click targets, and builds the
 * privacy sentence with the two policy names enlarged, bold and linked. The `agreed` flag is
 * shared by both click paths: tapping the check image flips it and updates the image and the start
 * button's selected look to match. Tapping start while agreed saves a preference flag and pushes
 * the home clean screen; otherwise it shows a toast. Every click, even one that matches neither
 * view, is reported to the analytics helper.
 */
package app.clean.guide.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import app.ui.boost.base.BaseFragment;
import app.home.menu.HomeCleanFragment;
import app.channel.AppContext;
import app.channel.PrivacyLinkSpan;
import app.channel.SharedPrefs;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public final class GuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts true, so initViews marks the start button selected to match before the user touches
     * anything.
     */
    public boolean agreed = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override
    public void initViews() {
        View startRoot = root;
        ((TextView) startRoot.findViewById(R.id.tv_fragment_guide_start)).setOnClickListener(this);

        // The full sentence is formatted from the same two name strings that the loop below
        // searches for, so each name is expected to appear in it.
        String full = AppUtil.getFormattedString(R.string.privacy_text, new Object[]{AppUtil.getString(R.string.policy_name), AppUtil.getString(R.string.user_name)});

        View privacyRoot = root;
        TextView privacyRootEl = (TextView) privacyRoot.findViewById(R.id.tv_fragment_guide_privacy);
        // LinkMovementMethod lets clickable spans in the text react to touches; without a movement
        // method the TextView would ignore taps on them.
        privacyRootEl.setMovementMethod(LinkMovementMethod.getInstance());
        List<String> linkList = kotlin.collections.CollectionsKt.listOf(new String[]{AppUtil.getString(R.string.policy_name), AppUtil.getString(R.string.user_name)});
        SpannableString string = new SpannableString(full);

        // Enlarge, embolden and link each policy name inside the privacy text
        for (String link : linkList) {
            // indexOf finds only the first occurrence of each name; a name missing from the
            // formatted text returns -1 and gets no styling.
            int startIndex = full.indexOf(link);
            if (startIndex > -1) {
                // Converts 12 sp to pixels with the app's display metrics, so the size follows the
                // user's font scale; for example, 12 sp becomes 24 px at scale density 2.
                string.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        12,
                        AppContext.appContext.getResources().getDisplayMetrics()
                )), startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Both names get the same link and colour.
                string.setSpan(new PrivacyLinkSpan("https://www.baidu.com", "#FFFFFF", link), startIndex, startIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        View privacyRoot2 = root;
        TextView privacyTextView = (TextView) privacyRoot2.findViewById(R.id.tv_fragment_guide_privacy);
        // The text is set only after every span is attached, so the view receives the finished
        // styled string in one call.
        privacyTextView.setText(string);

        View checkRoot = root;
        ((ImageView) checkRoot.findViewById(R.id.iv_fragment_guide_check)).setOnClickListener(this);

        View selectRoot = root;
        TextView selectRootEl = (TextView) selectRoot.findViewById(R.id.tv_fragment_guide_start);
        // Mirrors the initial `agreed == true`; onClick keeps this selected state in step with the
        // flag after that.
        selectRootEl.setSelected(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The null checks send a null view past both branches, so it reaches only the analytics
        // call.
        if (v != null && v.getId() == R.id.tv_fragment_guide_start) {
            if (agreed) {
                // Stores the entered-guide flag before navigating; apply writes it asynchronously.
                SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
                pushFragment(new HomeCleanFragment(), false, true);
            } else {
                Toast.makeText(v.getContext(), R.string.private_tip, Toast.LENGTH_LONG).show();
            }
        } else if (v != null && v.getId() == R.id.iv_fragment_guide_check) {
            // Each tap on the check image flips consent, then the image and the start button's
            // selected state are both redrawn from the new value.
            agreed = !agreed;
            View checkRoot = root;
            ((ImageView) checkRoot.findViewById(R.id.iv_fragment_guide_check)).setImageResource(agreed ? R.mipmap.ic_guide_selected : R.mipmap.ic_guide_un_selected);
            View startRoot = root;
            TextView startView = (TextView) startRoot.findViewById(R.id.tv_fragment_guide_start);
            startView.setSelected(agreed);
        }
        // Runs after either branch, and also for clicks that match neither id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    public HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
