/*
 * Drives the home cleaning screen: it sums storage over every storage path, shows the used share
 * on an arc that climbs one point per tick, and picks junk, long-not-cleaned and boost prompts
 * that it then reports in one screen-view event. refreshStorageInfo is the main path, run from
 * initToolbar when the back stack is empty and again on each onResume. It stores used and total
 * bytes and the ratio in fields that the timer task and the junk-size callback read later. Taps on
 * the clean button or the arc go through startClean, which waits for a storage grant event on
 * RxBus before it opens the clean screen. onDestroy releases the subscriptions and the timer that
 * the other methods create.
 */
package app.home.menu;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.appcompat.widget.ListPopupWindow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;

import app.clean.ui.IconTextAdapter;
import app.junk.manager.JunkManager;
import app.clean.ProcessCleaner;
import app.core.Navigator;
import app.permission.PermissionHelper;
import app.clean.model.ClickableItem;
import app.rate.dialog.RateDialog;
import app.analytics.EventBuilder;
import app.network.rules.CleanRuleClient;
import app.stats.EventTracker;
import app.manager.ui.AppManagerFragment;
import app.ui.boost.base.BaseFragment;
import app.channel.AppContext;
import app.channel.AppVersionUtils;
import app.channel.FileUtils;
import app.channel.StatsStateKt;
import app.channel.RxBus;
import app.channel.SharedPrefs;

import com.google.gson.Gson;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.star.ScoreGuideOverGpActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;
import snap.clean.boost.fast.security.master.ui.widget.ArcProgress;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class HomeCleanFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Climbs from 0 to the used percent, driven by progressTimer, and also starts a clean when
     * tapped.
     */
    public ArcProgress progressArc;
    public TextView percentText;
    public TextView storageText;
    public TextView cleanButton;
    public TextView junkSizeText;
    public ImageView statusIcon;
    public TextView boostPromptText;
    public TextView storageDetailText;
    public TextView appCountText;
    
    /**
     * Runs the arc climb off the main thread; refreshStorageInfo replaces it and onDestroy cancels
     * it.
     */
    public Timer progressTimer;
    /**
     * The running count of launchable apps, started when no cached count exists; it is replaced on
     * each new load.
     */
    public Subscription sizeSubscription;
    /**
     * Listens for RxBus event 1143 and redraws the app count on the main thread.
     */
    public Subscription refreshSubscription;
    /** The stored junk size read for the home screen, released by the next read or at destroy. */
    public Subscription junkSizeSubscription;
    /** Takes a clean asked for without storage permission on, once the grant comes. */
    public Subscription grantSubscription;
    
    /**
     * Set by refreshStorageInfo as the total minus the free bytes, and read again by the junk-size
     * callback for its report.
     */
    public long usedBytes;
    public long totalBytes;
    /**
     * Used share in the range 0 to 1; the timer stops the arc at (int) (usedRatio * 100).
     */
    public float usedRatio;
    /**
     * Passed as the clean source when request 0x65 comes back with all-files access granted.
     */
    public String pendingPath;
    public boolean animating = false;
    public LottieAnimationView animationView;
    /**
     * Static, so the one-second guard on the phone boost button holds across every instance of
     * this fragment.
     */
    public static long lastClickTime;
    /**
     * Set on a phone boost tap while the "need_show_short_cut_boost" pref is still true; the next
     * onResume then adds the boost shortcut once and clears the flag.
     */
    public boolean showShortcutBoost;
    /**
     * The latest cleanable size from JunkManager, in bytes.
     */
    public long junkBytes;
    public BroadcastReceiver receiver;

    @Override
    public int getLayoutId() {
        return R.layout.storage_clean_fragment;
    }

    @Override
    public void initToolbar() {
        // The cast and the fragment manager below need an attached activity.
        if (getActivity() == null) {
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        int backStackSize = fm.getBackStackEntryCount();
        // Only the root screen owns the action bar; with fragments on the back stack, the toolbar
        // and storage figures are left alone.
        if (backStackSize == 0) {
            refreshStorageInfo();
            activity.setSupportActionBar(toolbar);
            // A navigation tap falls through to the default branch of onClick, which calls
            // onDefaultClick.
            toolbar.setNavigationOnClickListener(this);
        }
    }

    @Override
    public void initViews() {
        cleanButton = (TextView) findView(R.id.btn_clean);
        cleanButton.setVisibility(View.VISIBLE);
        
        // Start floating animation for clean button
        ObjectAnimator floatAnim = ObjectAnimator.ofFloat(cleanButton, "translationY", -8f, 8f, -8f);
        floatAnim.setDuration(2000);
        floatAnim.setRepeatMode(ValueAnimator.RESTART);
        floatAnim.setRepeatCount(ValueAnimator.INFINITE);
        floatAnim.start();

        junkSizeText = (TextView) findView(R.id.tv_junk_size);
        cleanButton.setOnClickListener(this);
        storageDetailText = (TextView) findView(R.id.tv_storage_detail);
        statusIcon = (ImageView) findView(R.id.iv_status_icon);
        animationView = (LottieAnimationView) findView(R.id.animation_view);
        boostPromptText = (TextView) findView(R.id.tv_boost_prompt);
        
        findView(R.id.layout_app_manager).setOnClickListener(this);
        findView(R.id.btn_phone_boost).setOnClickListener(this);
        storageText = (TextView) findView(R.id.tv_storage_info);
        progressArc = (ArcProgress) findView(R.id.progress_arc);
        progressArc.setOnClickListener(this);
        percentText = (TextView) findView(R.id.tv_percent);
        appCountText = (TextView) findView(R.id.tv_app_count);

        
        // Starts loading both Lottie files ahead of time, so the loading and finish animations are
        // ready when first shown; the results are not kept here.
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(this.cleanButton.getContext(), "animation_boost_loading.json");
        com.airbnb.lottie.LottieCompositionFactory.fromAsset(this.cleanButton.getContext(), "animation_all_finish.json");
        // Refresh the junk rules once the configured interval has passed
        long lastUpdateTime = AppContext.getSharedPreferences().getLong("last_update_junk_rule_time", 0);
        if (System.currentTimeMillis() - lastUpdateTime >= AppContext.remoteConfig.getLong("update_junk_rules_interval")) {
            CleanRuleClient ruleClient = CleanRuleClient.getInstance();
            // The rules request is a POST with the common params as JSON unless useGet asks for a GET, and
            // the fallback request is always a GET.
            if (!ruleClient.useGet) {
                String requestBody = new Gson().toJson(AppUtil.getRequestParams());
                Request.Builder builder = new Request.Builder();
                builder.url(ruleClient.url);
                builder.method("POST", RequestBody.create(CleanRuleClient.jsonMediaType, requestBody));
                ruleClient.fetchRules(builder.build(), false);
            } else {
                Request.Builder builder = new Request.Builder();
                builder.url(ruleClient.url);
                ruleClient.fetchRules(builder.build(), false);
            }
            Request.Builder builder = new Request.Builder();
            builder.url(ruleClient.fallbackUrl);
            // The second argument keeps the rules of apps that are not installed as well.
            ruleClient.fetchRules(builder.build(), true);
        }
        if (!PermissionHelper.isStoragePermissionGranted()) {
            // Asks on first show with request code 0xFF; a tap on clean asks again through
            // PermissionHelper.
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0xFF);
        }
        // Seeds the last-clean time on first run, so the "not cleaned for N hours" prompt counts
        // from the first launch rather than from 0.
        if (SharedPrefs.getLastCleanTime() == 0) {
            SharedPrefs.setCleanTime();
        }
        
        updateAppCountText();
        refreshSubscription = RxBus.INSTANCE.eventsOf(1143).observeOn(AndroidSchedulers.mainThread()).subscribe(
            msg -> updateAppCountText(), Throwable::printStackTrace
        );
    }

    public final void updateAppCountText() {
        // A cached count of 0 is taken to mean not loaded yet, so a fresh load starts, and any
        // earlier load is cancelled first so its result cannot overwrite a newer one.
        if (AppUtil.getCachedAppCount() == 0) {
            if (sizeSubscription != null && !sizeSubscription.isUnsubscribed()) {
                sizeSubscription.unsubscribe();
            }
            sizeSubscription = AppUtil.loadLaunchableAppCount().subscribe(
                count -> appCountText.setText(String.format(AppUtil.getString(R.string.fullscreen_ads_count), count)),
                error -> appCountText.setText("")
            );
        } else {
            appCountText.setText(String.format(AppUtil.getString(R.string.fullscreen_ads_count), AppUtil.getCachedAppCount()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On API 30 and up, 0x65 continues a clean only once the user has granted all-files
        // access; on other versions nothing happens.
        if (requestCode == 0x65) {
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                String path = this.pendingPath;
                Navigator.INSTANCE.openOuterClean(Objects.requireNonNull(this.getActivity()), path);
            }
        } else if (requestCode == 0x6f && resultCode == Activity.RESULT_OK) {
            EventTracker.logEvent("result", "ok");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                startClean("home_clean_btn");
                break;
            case R.id.btn_phone_boost:
                // Taps within 1000 ms of the last one are ignored, for example a second tap 400 ms
                // later.
                if (System.currentTimeMillis() - lastClickTime > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    // The pref defaults to true, so the first boost before the shortcut was ever
                    // offered arms the shortcut for the next onResume.
                    boolean isFirstTime = SharedPrefs.getPrefs().getBoolean("need_show_short_cut_boost", true);
                    if (isFirstTime) {
                        showShortcutBoost = true;
                    }
                    Navigator.INSTANCE.openPhoneBoost(this.getContext(), "home_boost_btn");
                }
                break;
            case R.id.progress_arc:
                startClean("home_clean_circle");
                break;
            case R.id.layout_app_manager:
                AppManagerFragment appManager = new AppManagerFragment();
                appManager.sourceFrom = "clean_home_page";
                // The two flags are passed straight to BaseFragment.pushFragment.
                pushFragment(appManager, true, false);
                break;
            default:
                onDefaultClick();
                break;
        }
        // Runs after the switch, so every click, ignored boost taps included, is reported to the
        // analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs the activity; the field is cleared either way so no later call can
        // reuse it.
        if (getActivity() != null && receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = null;
        if (sizeSubscription != null) {
            if (!sizeSubscription.isUnsubscribed()) {
                sizeSubscription.unsubscribe();
            }
            sizeSubscription = null;
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        // The grant listener and the junk-size read would otherwise still call back into this
        // fragment after it is gone.
        if (grantSubscription != null) {
            grantSubscription.unsubscribe();
        }
        if (junkSizeSubscription != null) {
            junkSizeSubscription.unsubscribe();
        }
        // Stops the arc climb, whose task would otherwise keep running on the timer thread.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Without storage permission the source is saved in StatsStateKt.clickSource so the clean can continue
     * after the grant; otherwise it opens at once.
     */
    public final void startClean(String from) {
        if (!PermissionHelper.isStoragePermissionGranted()) {
            StatsStateKt.clickSource = from;
            // PermissionHelper posts 1113 for each storage grant (CleanActivity hands it the results).
            if (grantSubscription == null) {
                grantSubscription = RxBus.INSTANCE.eventsOf(1113).subscribe(
                    event -> startClean(StatsStateKt.clickSource), Throwable::printStackTrace);
            }
            PermissionHelper.INSTANCE.requestStoragePermission(getActivity());
        } else {
            // requireNonNull throws if the fragment has no activity, instead of passing null to
            // the navigator.
            Navigator.INSTANCE.openOuterClean(Objects.requireNonNull(getActivity()), from);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The rate item stays visible when there is no activity, no fragment in
        // android.R.id.content, or that fragment is this class; it is hidden only when another
        // fragment fills the content.
        boolean isMenuVisible = true;
        if (getActivity() != null) {
            Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
            String className = HomeCleanFragment.class.getCanonicalName();
            isMenuVisible = (className == null || currentFragment == null) || className.equals(currentFragment.getClass().getCanonicalName());
        }
        MenuItem rateItem = menu.findItem(R.id.action_rate);
        if (rateItem != null) {
            rateItem.setVisible(isMenuVisible);
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rate) {
            // The popup anchors to the toolbar view of the rate action, so this needs the item to
            // be shown as an action view in the menu layout.
            View anchorView = this.getActivity().findViewById(R.id.action_rate);

            // The items are added in display order: benefits, update, then about. Each item's
            // listener gets this fragment.
            List<ClickableItem> menuItems = new ArrayList<>();
            
            ClickableItem shareItem = new ClickableItem();
            shareItem.label = AppUtil.getString(R.string.prime_benefits);
            shareItem.kind = R.drawable.single_icon_purchase;
            shareItem.clickListener = new RateMenuListener(this);
            menuItems.add(shareItem);
            
            ClickableItem supportItem = new ClickableItem();
            supportItem.label = AppUtil.getString(R.string.update_phone);
            supportItem.kind = R.drawable.single_icon_update;
            supportItem.clickListener = new SupportMenuListener(this);
            menuItems.add(supportItem);
            
            ClickableItem aboutItem = new ClickableItem();
            aboutItem.label = AppUtil.getString(R.string.about);
            aboutItem.kind = R.drawable.single_icon_about;
            aboutItem.clickListener = new AboutMenuListener(this);
            menuItems.add(aboutItem);
            
            final ListPopupWindow popupMenu = new ListPopupWindow(anchorView.getContext());
            popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(anchorView.getContext(), R.drawable.menu_popup_bg_light));
            popupMenu.setDropDownGravity(GravityCompat.END);
            
            // Shifts the popup 8 dp left of the anchor's end edge; together with END gravity this
            // lines it up under the action icon.
            int xOffset = -AppUtil.dpToPx(anchorView.getContext(), 8f);
            popupMenu.setHorizontalOffset(xOffset);
            popupMenu.setModal(true);
            
            final IconTextAdapter adapter = new IconTextAdapter(menuItems);
            popupMenu.setContentWidth(AppUtil.dpToPx(anchorView.getContext(), 220f));
            popupMenu.setAnchorView(anchorView);
            popupMenu.setAdapter(adapter);
            
            // Item taps are handed to AppUtil.onPopupItemClick with the popup and the adapter.
            popupMenu.setOnItemClickListener((parent, view, position, id) -> AppUtil.onPopupItemClick(popupMenu, adapter, null, parent, view, position, id));
            
            popupMenu.show();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            // Returning true stops the tap from reaching the superclass, after it has been
            // reported to the tracker.
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    public final void refreshStorageInfo() {
        // Free space is summed across every storage path; an empty or missing path adds 0.
        Iterator<String> iterator = AppVersionUtils.getStoragePaths(true).iterator();
        long freeSpace = 0;
        while (iterator.hasNext()) {
            String path = iterator.next();
            long partitionFree = 0;
            try {
                if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                    partitionFree = 0;
                } else {
                    StatFs stats = new StatFs(path);
                    partitionFree = stats.getAvailableBytes();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            freeSpace += partitionFree;
        }

        // A second pass over the paths sums total bytes by the same rules.
        Iterator<String> totalIterator = AppVersionUtils.getStoragePaths(true).iterator();
        long totalSpace = 0;
        while (totalIterator.hasNext()) {
            String path = totalIterator.next();
            long partitionTotal = 0;
            try {
                if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                    partitionTotal = 0;
                } else {
                    StatFs stats = new StatFs(path);
                    partitionTotal = stats.getTotalBytes();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            totalSpace += partitionTotal;
        }

        long usedSpace = totalSpace - freeSpace;
        totalBytes = totalSpace;
        usedBytes = usedSpace;
        // For example, with 64 GB total and 16 GB free, used is 48 GB and the ratio is 0.75, so
        // the text shows "75".
        usedRatio = usedSpace * 1.0f / totalSpace;
        // Above 95 percent used the arc uses col_ff8f33; otherwise it uses col_ff4568.
        progressArc.setFinishedStrokeColor(this.getResources().getColor(usedRatio > 0.95f ? R.color.col_ff8f33 : R.color.col_ff4568));
        percentText.setText(String.valueOf((int)(usedRatio * 100.0f)));
        // The figures in the storage text and the boost check come from ProcessCleaner's
        // getTotalMem and getAvailMem, not from the StatFs sums above.
        long totalGb = ProcessCleaner.getInstance().getTotalMem();
        long availMem = ProcessCleaner.getInstance().getAvailMem();
        long storageUsedGb = totalGb - availMem;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(AppUtil.formatGb(new BigDecimal(storageUsedGb)))
          .append("/")
          .append(" ")
          .append(AppUtil.formatGb(new BigDecimal(totalGb)));

        String format = storageText.getContext().getResources().getString(R.string.storage_used_format);
        storageText.setText(String.format(format, sb.toString()));

        // usageRatio keeps fractions for the threshold check, while the prompt text uses long
        // division. For example, 7 of 8 gives 87.5 for the check and 87 in the text.
        float usageRatio = (storageUsedGb * 100.0f) / totalGb;
        // The boost prompt needs both the remote threshold to be passed and
        // SharedPrefs.shouldStartPhoneBoost to allow it; otherwise the normal icon shows and any
        // running animation is cancelled.
        if (usageRatio > AppContext.remoteConfig.getLong("boost_max_percent") && SharedPrefs.shouldStartPhoneBoost()) {
            StatsStateKt.setBoostPromptType("storage_used_rate_high");
            boostPromptText.setText(String.format(this.getString(R.string.clean_prompt_text), storageUsedGb * 100 / totalGb));
            boostPromptText.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.boost_high);
        } else {
            StatsStateKt.setBoostPromptType("normal");
            statusIcon.setImageResource(R.drawable.clean_icon);
            boostPromptText.setVisibility(View.GONE);
            if (animating) {
                animationView.cancelAnimation();
            }
        }

        updateAppCountText();

        // Unlike storageText, this line uses the StatFs byte sums, each formatted with one
        // decimal.
        String sizeText = AppUtil.formatSizeAuto(usedSpace, 1) + " / " + AppUtil.formatSizeAuto(totalSpace, 1);
        storageDetailText.setText(sizeText);
        // Only one junk-size read is live at a time, so a result from an earlier refresh cannot
        // overwrite a newer one.
        if (junkSizeSubscription != null) {
            junkSizeSubscription.unsubscribe();
        }
        // The read runs on the io scheduler and its result is handled on the main thread, where
        // the text views are updated.
        junkSizeSubscription = JunkManager.getInstance(this.getContext()).getTotalSizeObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(cleanableSize -> {
                    junkBytes = cleanableSize;
                    // Without all-files access on API 30 and up, the size cannot be shown, so the
                    // plain scan text is used and the prompt type is reported as normal. This
                    // branch returns early, so no screen-view event is sent.
                    if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                        junkSizeText.setTextColor(HomeCleanFragment.this.getResources().getColor(R.color.col_ffffff));
                        junkSizeText.setText(R.string.junk_scan);
                        StatsStateKt.cleanPromptType = "normal";
                        return;
                    }
                    
                    // 209715200 bytes is 200 MiB (200 × 1048576). Only sizes above that, with the
                    // remote junk prompt switched on, show the red size text.
                    if (junkBytes > 209715200 && AppContext.isJunkPromptEnabled()) {
                        junkSizeText.setText(AppUtil.getFormattedString(R.string.files_to_clean, new Object[]{AppUtil.formatSizeBytes(new BigDecimal(cleanableSize))}));
                        junkSizeText.setTextColor(HomeCleanFragment.this.getResources().getColor(R.color.col_ff4468));
                        StatsStateKt.cleanPromptType = "junk";
                        StatsStateKt.junkSize = cleanableSize;
                    } else {
                        long lastCleanTime = SharedPrefs.getLastCleanTime();
                        if (lastCleanTime != 0) {
                            long intervalTime = AppContext.remoteConfig.getLong("new_clean_interval_time");
                            // If the interval has passed, the text shows the whole hours since the
                            // last clean; for example, 90,000,000 ms gives 25.
                            if (lastCleanTime + intervalTime < System.currentTimeMillis()) {
                                long diff = System.currentTimeMillis() - SharedPrefs.getLastCleanTime();
                                int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
                                junkSizeText.setText(AppUtil.getFormattedString(R.string.time_not_cleaned_up, new Object[]{hours}));
                                junkSizeText.setTextColor(HomeCleanFragment.this.getResources().getColor(R.color.col_ff4468));
                                StatsStateKt.cleanPromptType = "long_time_not_cleaned_up";
                            } else {
                                junkSizeText.setTextColor(HomeCleanFragment.this.getResources().getColor(R.color.col_ffffff));
                                junkSizeText.setText(R.string.junk_scan);
                                StatsStateKt.cleanPromptType = "normal";
                            }
                        } else {
                            junkSizeText.setTextColor(HomeCleanFragment.this.getResources().getColor(R.color.col_ffffff));
                            junkSizeText.setText(R.string.junk_scan);
                            StatsStateKt.cleanPromptType = "normal";
                        }
                    }
                    
                    // The report reads the byte fields that refreshStorageInfo set before this
                    // callback ran.
                    long total = totalBytes;
                    long used = usedBytes;
                    long appCount = AppUtil.getCachedAppCount();
                    float percent = (used / (float)(1 * total)) * 100.0f;
                    // Building from the decimal string keeps the float's printed digits, so 75.04
                    // rounds HALF_UP to "75.0".
                    BigDecimal percentDecimal = new BigDecimal(Double.toString(percent));
                    
                    EventBuilder reportEvent = new EventBuilder();
                    reportEvent.eventName = "$AppViewScreen";
                    reportEvent.put("$url", "/clean_home_page");
                    reportEvent.put("clean_prompt_type", StatsStateKt.getCleanPromptType());
                    // Dividing by 1048576 reports the junk and storage sizes in MiB.
                    reportEvent.put("to_clean_up_file_size", StatsStateKt.getJunkSize() / 1048576f);
                    reportEvent.put("boost_prompt_type", StatsStateKt.getBoostPromptType());
                    reportEvent.put("storage_used_rate", percentDecimal.setScale(1, RoundingMode.HALF_UP).toPlainString());
                    reportEvent.put("used_storage", (used / 1048576F));
                    reportEvent.put("total_storage", (total / 1048576F));
                    reportEvent.put("used_storage_total_storage", AppUtil.formatSizeBytes(new BigDecimal(used)) + "/" + AppUtil.formatSizeBytes(new BigDecimal(total)));
                    reportEvent.put("total_app_count", appCount);
                    reportEvent.put("is_install_snaptube", AppUtil.isPackageInstalled(AppContext.appContext, "com.snaptube.premium"));
                    Log.d("DataReportUtil", reportEvent.toString());
                    reportEvent.track();
                }, Throwable::printStackTrace);

        // Animate the arc step by step up to the used ratio
        if (progressArc.getProgress() == 0) {
            // Starts only when the arc is at 0, so an onResume refresh does not restart the climb;
            // a climb that has not moved the arc yet is replaced.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = HomeCleanFragment.this.getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        // The climb stops when the arc reaches the whole percent, so 0.755 stops
                        // at 75. The task hops to the UI thread because the view may only be
                        // changed there.
                        if (progressArc.getProgress() >= (int) (usedRatio * 100.0f)) {
                            progressTimer.cancel();
                        } else {
                            ArcProgress arc = progressArc;
                            arc.setProgress(arc.getProgress() + 1);
                        }
                    });
                }
            }, 50L, 10L);
        }

        int cleanCount = SharedPrefs.getPrefs().getInt("key_clean_or_boost_count", 0);
        // The rate dialog comes only when the clean-or-boost count is exactly 3, 30 or 50, and at
        // least one day has passed since it was last shown.
        boolean isRateTime = cleanCount == 3 || cleanCount == 30 || cleanCount == 50;
        boolean oneDayPassed = System.currentTimeMillis() - SharedPrefs.getPrefs().getLong("key_last_show_rate_dialog_time", 0) >= TimeUnit.DAYS.toMillis(1);
        
        if (isRateTime && oneDayPassed) {
             showRateDialog(getContext());
        }
    }

    public final void showRateDialog(Context context) {
        long now = System.currentTimeMillis();
        // The show time is saved before the dialog opens, so the one-day gate in
        // refreshStorageInfo counts from now.
        SharedPrefs.getPrefs().edit().putLong("key_last_show_rate_dialog_time", now).apply();
        new RateDialog(context).show();
    }

    /**
     * Gives SupportMenuListener a way to open the rate dialog on the fragment it holds.
     */
    public static void showRateDialogFrom(HomeCleanFragment fragment, Context context) {
        fragment.showRateDialog(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (StatsStateKt.needShowScoreGuide) {
            // The flag is cleared before posting, so one request starts the score guide only once.
            StatsStateKt.needShowScoreGuide = false;
            if (rootView != null) {
                // The launch is posted through rootView and runs on the main thread after the
                // current work; with no root view the request is dropped.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = AppContext.appContext;
                        Intent intent = new Intent(context, ScoreGuideOverGpActivity.class);
                        if (!(context instanceof Activity)) {
                            // FLAG_ACTIVITY_NEW_TASK is needed when starting from a
                            // non-activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }, 0L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage, app count and prompts are recomputed each time the screen comes back, for
        // example after a clean finishes.
        refreshStorageInfo();
        if (showShortcutBoost) {
            // The pref and the flag are cleared first, so the shortcut is offered only once even
            // if pinning fails.
            SharedPrefs.getPrefs().edit().putBoolean("need_show_short_cut_boost", false).apply();
            showShortcutBoost = false;
            Intent intent = new Intent(getActivity(), PhoneBoostActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("clean_from", "from_shor_cut_boost");
            Activity context = getActivity();
            String shortcutName = AppUtil.getString(R.string.boost);
            // Below API 26 the legacy install-shortcut broadcast is used with duplicates off; from
            // 26 on, pinning goes through ShortcutManager, and only if the launcher supports it.
            if (Build.VERSION.SDK_INT < 26) {
                Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
                shortcutIntent.putExtra("duplicate", false);
                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.shortcut_boost);
                shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
                shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
                context.sendBroadcast(shortcutIntent);
            } else {
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    // The localized label doubles as the shortcut id.
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutName)
                            .setShortLabel(shortcutName)
                            .setIcon(Icon.createWithResource(context, R.drawable.shortcut_boost))
                            .setIntent(intent)
                            .setLongLabel(shortcutName)
                            .build();
                    shortcutManager.requestPinShortcut(shortcut, null);
                }
            }
        }
    }
}
