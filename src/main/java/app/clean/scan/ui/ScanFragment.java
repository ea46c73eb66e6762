/*
 * Runs a junk scan-and-clean screen. It either reuses stored scan entries or starts a new scan,
 * adds each found entry to size totals and typed lists, and shows them as expandable groups; it
 * then deletes the checked entries and animates to a result view. Scanner callbacks go through
 * sendMessage into uiHandler, whose arg1 codes run on the thread that ran initViews: 1 adds an
 * entry, 2 and 6 rebuild the groups, 3 updates one group, 4 classifies, 5 reports progress, 7
 * shows a path. The progress bar uses a 0..1000 scale, and the clean button's text decides what a
 * click does.
 */
package app.clean.scan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import androidx.appcompat.app.AppCompatDelegate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.clean.ui.ExpandableCleanAdapter;
import app.ads.interstitial.InterstitialAdHolder;
import app.junk.manager.JunkManager;
import app.clean.model.GarbageItem;
import app.clean.model.JunkGroup;
import app.clean.model.group.AppGroupNode;
import app.clean.model.group.FileItemNode;
import app.clean.model.group.ScanItem;
import app.clean.AppConfig;
import app.clean.TaskRunner;
import app.ui.boost.base.BaseFragment;
import app.ui.dialog.MessageDialog;
import app.config.Marker;
import app.channel.AppContext;
import app.channel.AppVersionUtils;
import app.channel.RxBus;
import app.channel.SharedPrefs;
import app.channel.ThreadPools;
import app.channel.ViewClickListener;

import app.stats.EventTracker;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.ui.widget.DynamicWave;
import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * 扫描和清理界面fragment
 */
public class ScanFragment extends BaseFragment implements Marker, View.OnClickListener {


	/**
	 * Result animations: cleanFinishAnim plays when something was cleaned and cleanNothingAnim
	 * when nothing was; switchToResult starts one of them after the bottom panel slides away.
	 */
	public LottieAnimationView cleanFinishAnim, cleanNothingAnim;

	/**
	 * Its alpha is the screen's phase flag. handleBack treats an alpha of exactly 1 as "result not
	 * shown yet", and switchToResult fades it to 0.
	 */
	public FrameLayout scanContainer;
	public TextView valueText;
	public TextView unitText;
	/**
	 * Uses a 0..1000 scale. Every value goes through setProgressValue, which also blends the root
	 * background colour from the same value.
	 */
	public ProgressBar progressBar;
	public TextView statusLabel;
	/**
	 * The label on this button is read by onClick to choose between cancelling the scan, starting
	 * a clean, cancelling a clean, or doing nothing.
	 */
	public TextView cleanButton;
	public ViewGroup resultContainer;
	public ViewGroup emptyContainer;
	public LinearLayout bottomPanel;
	public TextView finishValueView;
	public TextView finishUnitView;
	/**
	 * Started when a clean begins and stopped in updateTotals; animateProgressTo drives its
	 * progress level.
	 */
	public DynamicWave waveView;
	public TextView cacheTip, cleanTip, emptyTip, finishTip;
	/**
	 * 广告垃圾列表
	 */
	public List<JunkInfo> adJunks = new ArrayList<>();
	/**
	 * 临时文件垃圾
	 */
	public List<JunkInfo> tempJunks = new ArrayList<>();
	/**
	 * apk垃圾
	 */
	public List<JunkInfo> apkJunks = new ArrayList<>();
	/**
	 * 所有垃圾
	 */
	public JunkGroup junkGroup = new JunkGroup();
	/**
	 * 应用缓存总大小
	 */
	public long appCacheSize;
	/**
	 * 系统缓存总大小
	 */
	public long systemCacheSize;
	/**
	 * 广告垃圾总大小
	 */
	public long adSize;
	/**
	 * 临时文件垃圾大小
	 */
	public long tempSize;
	/**
	 * 卸载残留垃圾大小
	 */
	public long uninstallSize;
	/**
	 * Running sum of APK entry sizes, increased by classifyJunk each time an APK entry is
	 * classified, including a repeated one.
	 */
	public long apkSize;
	public long finishTime;
	/**
	 * 垃圾总大小
	 */
	public BigDecimal junkSizeSum;
	/**
	 * Size shown on the result screen. It starts at zero and is set to the adapter's selected size
	 * when a clean starts, so showResult picks the empty layout when no clean ran.
	 */
	public BigDecimal totalSize;
	/**
	 * Size of the items the clean has deleted so far.
	 */
	public BigDecimal cleanedSize = new BigDecimal("0");
	/**
	 * Entries whose size is already in junkSizeSum. The set's equality check means a repeated
	 * callback for the same entry adds its size only once.
	 */
	public HashSet<JunkInfo> addedJunks = new HashSet<>();
	public RecyclerView recyclerView;

	/**
	 * Subscription to the stored junk list; it is released in onDestroy.
	 */
	public Subscription loadSubscription;

	public ExpandableCleanAdapter adapter;

	/**
	 * Latest progress of the app cache scanner (message what 1). ruleProgress and overallProgress
	 * hold what 2 and 3, and averageProgress is the mean of the three.
	 */
	public float appCacheProgress;
	public float ruleProgress;
	public float overallProgress;
	public float averageProgress;
	public GarbageItem lastCleanedItem;

	public String cleanFrom;
	public String notificationType;
	/**
	 * Set while the result count-up animation runs. A tap on the clean button during that time is
	 * only tracked and otherwise ignored.
	 */
	public boolean animating;
	/**
	 * Copy of the adapter's selected size, taken in updateTotals. showResult compares it with
	 * selectedTotal to decide whether the clean covered everything.
	 */
	public BigDecimal remainingSize;
	/**
	 * True once the user has tapped the button while it still read "clean junks", which cancels
	 * the scan. showResult then skips recording a completed clean.
	 */
	public boolean cleanClicked = false;
	public Subscription scanSubscription;
	public Handler uiHandler;
	/**
	 * Time postPath last sent a path. Paths that arrive within 100 ms of it are dropped.
	 */
	public long lastMessageTime;
	public ValueAnimator progressAnim;
	/**
	 * End value of the last wave animation; onFirstVisible starts the next one from here.
	 */
	public int lastTargetProgress;
	public Random random;
	public LinearLayoutManager layoutManager;
	/**
	 * Periodic ScanStepAction feeding the built groups. Each applyScanResult cancels the previous
	 * one before starting a new one, and onDestroy cancels the last.
	 */
	public Subscription scheduleSubscription;
	/**
	 * Registered in AppConfig's listener list in initViews. unregisterScanCallback removes it and
	 * nulls it, so it is removed at most once.
	 */
	public AppConfig.ScanCallback scanCallback;
	/**
	 * Set when the fake progress reaches its end. Only after that do real progress messages (code
	 * 5) move the bar.
	 */
	public boolean fakeProgressDone;
	/**
	 * Time postProgress last sent a message, used for its 200 ms throttle.
	 */
	public long lastProgressTime;
	public ValueAnimator fillAnim;
	public ValueAnimator fakeProgressAnim;
	/**
	 * Scan duration measured in reportScanOk and reported again with the clean_start event.
	 */
	public long elapsedTime;
	/**
	 * Sum of the sizes of the leaf items collected for deletion in onClick.
	 */
	public BigDecimal selectedTotal;
	public View scanLine;
	public final BigDecimal zeroSize = new BigDecimal("0.00");
	/**
	 * Reset when the stored list arrives, so the scan_start event reports an elapsed time close to
	 * zero.
	 */
	public long scanStartTime;
	public long cleanStartTime;


	/**
	 * Slides out up to eight visible rows, then opens the result. maxPos is capped at 7 relative
	 * to the first visible row, and each row is posted 150 ms after the one before it. For
	 * example, if rows 3..15 are visible, maxPos = min(12, 7) = 7, so rows 3..10 start at 0, 150,
	 * … 1050 ms. Each runnable receives its index, maxPos and the listener that calls showResult.
	 * An empty list opens the result at once.
	 */
	public static void startAnimation(ScanFragment fragment) {
		if (fragment.adapter.getData().size() > 0) {
			LinearLayoutManager layoutManager = fragment.layoutManager;
			ViewClickListener finishListener = view -> {
				fragment.showResult();
			};

			Handler hideDelayHandler = new Handler(Looper.getMainLooper());
			int minPos = layoutManager.findFirstVisibleItemPosition();
			int maxPos = Math.min(layoutManager.findLastVisibleItemPosition() - minPos, 7);
			for (int i = 0; i <= maxPos; i++) {
				View child = layoutManager.findViewByPosition(i + minPos);
				if (child != null) {
					hideDelayHandler.postDelayed(new ItemSlideRunnable(child, false, 300, i, maxPos, finishListener), 150 * i);
				} else if (i == maxPos) {
					// When the last slot has no attached view, no runnable is posted for it, so
					// the result is opened directly here.
					finishListener.onClick(null);
				}
			}
		} else {
			fragment.showResult();
		}

		// Runs on both branches right away, before any delayed slide has finished. It resets the
		// runner's finished flag and drops the scan subscription.
		TaskRunner.getInstance().setFinished(false);
		if (fragment.scanSubscription != null && !fragment.scanSubscription.isUnsubscribed()) fragment.scanSubscription.unsubscribe();
		fragment.scanSubscription = null;

	}

	/**
	 * Fills the bar from its current value up to 1000 in 300 ms. If a fill is already running it
	 * returns, so repeated finish messages don't restart the fill from a lower point.
	 */
	public static void fillProgress(ScanFragment fragment) {

		ValueAnimator animator = fragment.fillAnim;
		if (animator != null && animator.isRunning()) {
			return;
		}
		fragment.fillAnim = ValueAnimator.ofInt(fragment.progressBar.getProgress(), 1000);
		fragment.fillAnim.setDuration(300);
		fragment.fillAnim.addUpdateListener(animation -> {
			fragment.setProgressValue((int) animation.getAnimatedValue());
		});
		fragment.fillAnim.start();

	}

	/**
	 * Builds one display group for a garbage type. The title comes from a chained type check and
	 * falls back to the residual string. A null or empty list gives a group with null children;
	 * addNonEmptyGroup drops such a group, and updateGroup treats it as "remove this type". The
	 * list is copied before sorting so the caller's order stays as it was. Sorting and then
	 * reversing puts the entries in the reverse of JunkInfo's natural order.
	 */
	public final ScanItem createGarbageItem(GarbageType type, List<JunkInfo> junks) {
		String title = AppUtil.getString(type == GarbageType.TYPE_APP_CACHE ? R.string.clean_app_cache
						: type == GarbageType.TYPE_AD ? R.string.clean_ad
						: type == GarbageType.TYPE_APK ? R.string.clean_apk
						: type == GarbageType.TYPE_UNINSTALL ? R.string.clean_app_cache_uninstall
						: type == GarbageType.TYPE_TEMP ? R.string.clean_temporary
						: R.string.clean_residual);
		if (junks == null || junks.size() <= 0) {
			return new ScanItem(type, null, title, false);
		}
		List<JunkInfo> junksCopy = new ArrayList<>(junks);

		List<BaseNode> items = new ArrayList<>();
		Collections.sort(junksCopy);
		Collections.reverse(junksCopy);
		for (JunkInfo info : junksCopy) {
			List<BaseNode> childrenItems = new ArrayList<>();
			if (info.getChildren() != null && info.getChildren().size() > 0) {
				for (JunkInfo info1 : info.getChildren()) {
					FileItemNode child = new FileItemNode(info1.getJunkName());
					// The chained assignment gives each file node the same value for its total and
					// its selected size. The long is turned into a decimal string, so the
					// BigDecimal holds the exact byte count.
					child.setSelectedSize(child.totalSize = new BigDecimal(info1.getJunkSize() + ""));
					child.title = info1.getPath();
					childrenItems.add(child);
				}
			}
			AppGroupNode parent = new AppGroupNode(childrenItems, info.getJunkName());
			parent.setCheck(info.isCheck());
			// The parent's check state is copied into both setCheck and flagged, taken from the
			// stored entry.
			parent.flagged = info.isCheck();
			parent.title = info.getPath();
			parent.packageName = info.getPackageName();
			// A zero-size entry leaves totalSize at whatever AppGroupNode starts with, instead of
			// setting it to 0.
			if (info.getJunkSize() != 0) {
				parent.totalSize = new BigDecimal(info.getJunkSize());
			}
			items.add(parent);
		}
		ScanItem scanItem = new ScanItem(type, items, title, false);
		// Groups built from results get expandState 2, while the placeholders in populateGroups
		// use 1.
		scanItem.expandState = 2;
		return scanItem;

	}

	/**
	 * Replaces the list with five empty placeholder groups in the same order applyScanResult uses:
	 * cache, ad, uninstall, temp, apk. It then activates the button with the "clean junks" label,
	 * which onClick reads as "scan in progress".
	 */
	public static void populateGroups(ScanFragment fragment) {
		final List<BaseNode> rawGroupList = new ArrayList<>();

		ScanItem cacheGroup = new ScanItem(GarbageType.TYPE_APP_CACHE, null, AppUtil.getString(R.string.clean_app_cache), false);
		cacheGroup.expandState = 1;
		rawGroupList.add(cacheGroup);


		ScanItem adGroup = new ScanItem(GarbageType.TYPE_AD, null, AppUtil.getString(R.string.clean_ad), false);
		adGroup.expandState = 1;
		rawGroupList.add(adGroup);


		ScanItem uninstallGroup = new ScanItem(GarbageType.TYPE_UNINSTALL, null, AppUtil.getString(R.string.clean_app_cache_uninstall), false);
		uninstallGroup.expandState = 1;
		rawGroupList.add(uninstallGroup);

		ScanItem tempGroup = new ScanItem(GarbageType.TYPE_TEMP, null, AppUtil.getString(R.string.clean_temporary), false);
		tempGroup.expandState = 1;
		rawGroupList.add(tempGroup);

		ScanItem apkGroup = new ScanItem(GarbageType.TYPE_APK, null, AppUtil.getString(R.string.clean_apk), false);
		apkGroup.expandState = 1;
		rawGroupList.add(apkGroup);

		fragment.adapter.setList(rawGroupList);
		fragment.setCleanButtonState(true);
		fragment.cleanButton.setText(R.string.clean_clean_junks);
	}


	/**
	 * The first app cache parent seen for each package name. classifyJunk merges later parents of
	 * the same package into this one.
	 */
	public Map<String, JunkInfo> packageJunks = new HashMap<>();
	public SharedPreferences cleanPrefs = AppContext.appContext.getSharedPreferences("clean_content_sp", Context.MODE_PRIVATE);
	public final BigDecimal minSize = new BigDecimal("10.00");

	/**
	 * With true, applies the active colours and background. With false, it clears the background
	 * and plays a 400 ms scaleX grow on scanLine. The early return when the background is already
	 * null means this happens only on the first call, after which later calls do nothing. The
	 * button is enabled only on that first false call.
	 */
	public final void setCleanButtonState(boolean b) {
		if (b) {
			AppCompatDelegate.isCompatVectorFromResourcesEnabled();
			cleanButton.setTextColor(ContextCompat.getColor(AppContext.appContext, R.color.clean_text_btn));
			cleanButton.setBackground(ContextCompat.getDrawable(AppContext.appContext, R.drawable.clean_clean_btn_bg_active));

		} else {

			if (cleanButton.getBackground() == null) return;

			cleanButton.setBackgroundResource(0);
			cleanButton.setTextColor(ContextCompat.getColor(AppContext.appContext, R.color.clean_text_btn));

			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(scanLine, "scaleX", 0f, 1f);
			scaleXAnim.setDuration(400);
			scaleXAnim.start();

			cleanButton.setEnabled(true);
		}
	}

	/**
	 * Binds the views and builds the adapter, the message handler, the scan callback and the
	 * stored-list subscription. uiHandler is created before scanCallback is registered, because
	 * every callback path calls sendMessage, which posts to uiHandler.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initViews() {
		recyclerView = (RecyclerView) findViewById2(R.id.recycler_view);
		emptyContainer = (ViewGroup) findViewById2(R.id.empty_container);
		resultContainer = (ViewGroup) findViewById2(R.id.container);

		LinearLayout headerLayout = (LinearLayout) findViewById2(R.id.scan_image);
		finishUnitView = (TextView) findViewById2(R.id.finish_unit_view);
		valueText = (TextView) findViewById2(R.id.value_text);
		cleanButton = (TextView) findViewById2(R.id.clean_button);
		scanContainer = (FrameLayout) findViewById2(R.id.scan_container);

		unitText = (TextView) findViewById2(R.id.unit_text);
		statusLabel = (TextView) findViewById2(R.id.status_label);
		bottomPanel = (LinearLayout) findViewById2(R.id.bottom_panel);
		finishValueView = (TextView) findViewById2(R.id.finish_value);
		finishTip = (TextView) findViewById2(R.id.finish_tip);
		cacheTip = (TextView) findViewById2(R.id.clean_cache_tip_tv);
		cleanTip = (TextView) findViewById2(R.id.clean_trash_tip_tv);
		emptyTip = (TextView) findViewById2(R.id.empty_clean_tip_tv);
		progressBar = (ProgressBar) findViewById2(R.id.progress_bar);
		scanLine = findViewById2(R.id.scan_line);
		((TextView) findViewById2(R.id.scan_status_title)).setText(String.format(getString(R.string.clean_status_label_format), ""));

		cacheTip.setOnClickListener(this);
		cleanTip.setOnClickListener(this);
		cleanButton.setOnClickListener(this);

		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		findViewById2(R.id.clean_cache_tip_tv).setOnClickListener(this);
		findViewById2(R.id.clean_trash_tip_tv).setOnClickListener(this);

		// When the clicked group is the last row, the list scrolls 60 dp further.
		adapter = new ExpandableCleanAdapter(new ExpandableCleanAdapter.Host() {
			@Override
			public void onGroupClick(BaseViewHolder holder, View anchor, BaseNode gNode, int groupPos, boolean lastItem) {
				if (lastItem) {
					recyclerView.scrollBy(0, AppUtil.dpToPx(getContext(), 60f));
				}
			}
		});
		recyclerView.setAdapter(adapter);
		junkSizeSum = new BigDecimal("0");
		totalSize = new BigDecimal("0");
		// Turned back to true in onDestroy.
		SharedPrefs.scanEnabled = false;

		// Runs whenever the selection changes. It rewrites the button as "clean <size>" and the
		// status line from the adapter's selected size.
		adapter.listener = new ExpandableCleanAdapter.Callback() {
			@Override
			public void onItemChanged(BaseNode node) {
				StringBuilder builder = new StringBuilder();
				builder.append(AppUtil.getString(R.string.scan_clean));
				builder.append(" ");
				builder.append(AppUtil.formatSizeBytes(adapter.selectedSize));
				cleanButton.setText(builder);
				statusLabel.setText(getString(R.string.scan_size_junk_status, AppUtil.formatSizeBytes(adapter.selectedSize)));
			}
		};


		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Messages can still arrive after the fragment is detached; they are consumed
				// without touching views.
				if (!isAdded() || getContext() == null) return true;
				// Codes 2 and 6 both rebuild the groups from junkGroup without the count-up. For
				// 2: if the fake progress is still running, it is cancelled and the bar fills in
				// 300 ms; if not, the bar jumps straight to 1000 and handling stops. Code 6 always
				// goes to the 300 ms fill.
				if (msg.arg1 == 2 || msg.arg1 == 6) {
					applyScanResult(junkGroup, false);
					if (msg.arg1 != 6) {
						if (fakeProgressAnim != null && fakeProgressAnim.isRunning()) {
							fakeProgressAnim.cancel();
						} else {
							// 第一次出结果没动画 直接进度满
							setProgressValue(1000);
							return true;
						}
					}
					fillProgress(ScanFragment.this);
				} else if (msg.arg1 == 1) {
					addJunk((JunkInfo) msg.obj);
				} else if (msg.arg1 == 3) {
					ScanItem scanItem = ((ScanItem) msg.obj);
					updateGroup(scanItem);

					// 记录一下本次前台扫描的结束时间 非常重要
					long curTime = System.currentTimeMillis();
					SharedPrefs.getPrefs().edit().putLong("last_time_foreground_scan_time", curTime).apply();
					SharedPrefs.setLastForegroundScan(true);
				} else if (msg.arg1 == 4) {
					// Code 4 classifies into a new local group that is then discarded. Only the
					// size counters, packageJunks and the fragment's own ad, temp and apk lists
					// change.
					List<JunkInfo> infoList = ((List<JunkInfo>) msg.obj);
					JunkGroup group = new JunkGroup();
					for (JunkInfo junkInfo : infoList) {
						classifyJunk(junkInfo, group);
					}
				} else if (msg.arg1 == 5) {
					if (msg.what == 1) {
						appCacheProgress = (float) msg.obj;
					} else if (msg.what == 2) {
						ruleProgress = (float) msg.obj;
					} else if (msg.what == 3) {
						overallProgress = (float) msg.obj;
					}
					averageProgress = (ruleProgress + appCacheProgress + overallProgress) / 3;

					if (fakeProgressDone) setProgressValue((int) (900 + averageProgress * 100));
				} else if (msg.arg1 == 7) {
					setCurrentPath(((String) msg.obj));
				}
				return true;
			}
		};

		uiHandler = new Handler(callback);
		setActionBarTitle(R.string.home_junk_tool);
		if (getArguments() != null) {
			cleanFrom = getArguments().getString("clean_from");
			notificationType = getArguments().getString("notification_type");

		}


		scanStartTime = System.currentTimeMillis();
		AppConfig config = AppConfig.getInstance();
		// Entries from all three scanners are saved through JunkManager. They are also sent to the
		// screen as code 1, except big-file entries, which are saved but not shown.
		scanCallback = new AppConfig.ScanCallback() {
			@Override
			public void onAppCacheScanned(JunkInfo info) {
				Log.d("scanAppCache", info.toString());
				sendMessage(info, 1);
				JunkManager.getInstance(AppContext.appContext).saveJunkInfo(info);
			}

			@Override
			public void onRuleJunkScanned(JunkInfo info) {
				Log.d("scanAppJunkRule", info.toString());
				sendMessage(info, 1);
				JunkManager.getInstance(AppContext.appContext).saveJunkInfo(info);
			}

			@Override
			public void onJunkScanned(JunkInfo info) {
				Log.d("currentOverScanJunk", info.toString());
				if (info.getJunkType() != GarbageType.TYPE_BIG_FILE) sendMessage(info, 1);
				JunkManager.getInstance(AppContext.appContext).saveJunkInfo(info);
			}

			@Override
			public void onScanStart() {
				populateGroups(ScanFragment.this);
			}

			@Override
			public void onScanProgress(int what, float progress) {
				postProgress(what, progress);
			}

			@Override
			public void updateScanPath(String path) {
				postPath(path);
			}

			@Override
			public void updateGroupState(GarbageType type, int state) {
				// The group is built on the main thread, after the entries sent before it were added.
				uiHandler.post(() -> sendMessage(createGarbageItem(type, type == GarbageType.TYPE_APP_CACHE ? junkGroup.appCacheList : junkGroup.otherList), state));
			}

			@Override
			public void updateScanState(int state) {
				// Hands the shared junkGroup to the handler with the state as its code; states 2
				// and 6 rebuild the groups.
				sendMessage(junkGroup, state);
			}
		};
		// Prevents adding the same callback twice if initViews runs again on this instance.
		if (!config.listeners.contains(scanCallback))
			config.listeners.add(scanCallback);

		rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.clean_content_bg_unactive));

		// The stored list is loaded on the io scheduler and handled on the main thread. If no scan
		// is running, the code decides whether the stored entries are stale. After a foreground
		// scan, they are stale when more time has passed than the stored limit (5 minutes, 300000
		// ms, by default). For example, a scan 6 minutes ago gives 360000 > 300000, so a new scan
		// starts. Otherwise the decision comes from SharedPrefs.shouldOpenScanService.
		loadSubscription = JunkManager.getInstance(AppContext.appContext)
				.getJunkListObservable()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<JunkInfo>>() {
					@Override
					public void call(List<JunkInfo> junkInfos) {
						scanStartTime = System.currentTimeMillis();
						EventTracker.track("scan_start", cleanFrom, notificationType,
								0f, System.currentTimeMillis() - scanStartTime, 0L,
								0f, 0L);

						// 展示空view
						populateGroups(ScanFragment.this);

						if (!AppConfig.getInstance().isScanning) {
							boolean needCleanScanning;
							if (SharedPrefs.getPrefs().getBoolean("last_is_foreground_scan", true)) {
								needCleanScanning =
										System.currentTimeMillis() - SharedPrefs.getPrefs().getLong("last_time_foreground_scan_time", 0)
												> SharedPrefs.getPrefs().getInt("max_scan_foreground_active_time", 5 * 60 * 1000);
							} else {
								needCleanScanning = SharedPrefs.shouldOpenScanService();
							}

							if (needCleanScanning) {
								// The stored entries are dropped so they don't add to totals that
								// the new scan will count again.
								if (junkInfos != null) junkInfos.clear();
								startFakeProgress();
								ThreadPools.execute(new CleanupRunnable(this));
								return;
							}
						}

						// Reached when a scan is already running or the stored entries are fresh
						// enough to show.
						onScanComplete(junkInfos);

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});


		cleanNothingAnim = (LottieAnimationView) findViewById2(R.id.clean_nothing_anim);
		cleanFinishAnim = (LottieAnimationView) findViewById2(R.id.clean_finish_anim);
		waveView = (DynamicWave) findViewById2(R.id.dynamic_wave);

		// Both result animations are loaded asynchronously from assets, each with its own success
		// and failure listener.
		LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(bottomPanel.getContext(), "animation_all_finish.json");
		task.addListener(new ScanAnimationLoader(this));
		task.addFailureListener(new LoadErrorCallback(this));

		LottieTask<LottieComposition> task2 = LottieCompositionFactory.fromAsset(bottomPanel.getContext(), "animation_clean_noting.json");
		task2.addListener(new AnimationLoadedListener(this));
		task2.addFailureListener(new ErrorLogCallback(this));


		ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
		animator.setDuration(10000);
		animator.start();

	}

	/**
	 * The button's label sets the action. "clean junks" means a scan is in progress: the tap
	 * cancels the scan, unless the count-up is running. "finish" does nothing. "cancel" stops the
	 * running clean. Any other label, the "clean <size>" text set by updateTotals or the selection
	 * listener, starts a clean. Both tip views act like the back key.
	 */
	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clean_button) {
			if (cleanButton.getText().toString().equals(AppUtil.getString(R.string.clean_clean_junks))) {
				if (animating) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (fakeProgressAnim != null && fakeProgressAnim.isRunning()) {
					fakeProgressAnim.cancel();
				}
				cancelScan();
				cleanButton.setEnabled(false);
				cleanClicked = true;
			} else if (!cleanButton.getText().toString().equals(AppUtil.getString(R.string.clean_finish))) {
				if (cleanButton.getText().toString().equals(AppUtil.getString(R.string.clean_cancel))) {
					TaskRunner.getInstance().cancelClean();
				} else {
					Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
					// An interstitial is requested here only if it is neither loading nor loaded,
					// so showResult can display it once the clean ends.
					if (AppContext.isInterAdEnabled()) {
						InterstitialAd interstitialAd = InterstitialAdHolder.interstitialAd;
						if (interstitialAd != null) {
							if (!interstitialAd.isLoading() && !InterstitialAdHolder.interstitialAd.isLoaded()) {
								AdRequest.Builder requestBuilder = new AdRequest.Builder();
								requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
								AdRequest request = requestBuilder.build();
								Log.d("InterstitialAd", "startLoad");
								InterstitialAd ad = InterstitialAdHolder.interstitialAd;
								if (ad != null) {
									ad.loadAd(request);
								}
							}
						}
					}
					waveView.startWave();

					cleanStartTime = System.currentTimeMillis();
					// 开始清理
					List<BaseNode> parentGroupNodes = adapter.getData();

					List<GarbageItem> garbageItems = new ArrayList<>();
					selectedTotal = new BigDecimal("0");
					for (BaseNode gNode : parentGroupNodes) {
						if (!(gNode instanceof ScanItem)) continue;
						if (gNode.getChildNode() == null) continue;
						for (BaseNode child : gNode.getChildNode()) {
							if (child.getChildNode() == null || child.getChildNode().size() <= 0) {
								AppGroupNode appGroupNode = ((AppGroupNode) child);
								if (!TextUtils.isEmpty(appGroupNode.title) && appGroupNode.checked) {
									if (!garbageItems.contains(appGroupNode)) {
										garbageItems.add(appGroupNode);
										selectedTotal = selectedTotal.add(appGroupNode.totalSize);
									}
								}
							} else {
								List<FileItemNode> childChildNodes = (List<FileItemNode>) (List) child.getChildNode();

								for (FileItemNode node2 : childChildNodes) {
									if (!TextUtils.isEmpty(node2.title) && node2.checked) {
										if (!garbageItems.contains(node2)) {
											garbageItems.add(node2);
											selectedTotal = selectedTotal.add(node2.totalSize);
										}
									}
								}
							}
						}
					}

					EventTracker.track("clean_start", cleanFrom, notificationType,
							adapter.totalSize.longValue(), elapsedTime, selectedTotal.longValue(),
							0f, 0L);

					ArrayList cleanedGarbage = new ArrayList<>();
					// The size passed to the listener and shown on screen is the adapter's
					// selected size, taken before removeChecked changes the adapter.
					BigDecimal toCleanSize = adapter.selectedSize;
					totalSize = toCleanSize;
					adapter.removeChecked();
					// Counted after removeChecked, so it is the number of top-level rows the
					// adapter holds once the checked items are gone.
					int groupCount = adapter.getData().size();
					setSizeText(toCleanSize);


					// A one-element array gives the listener a counter it can update.
					final int[] cleanedCount = {0};

					// The listener is set before startClean so it is in place for any progress the
					// runner reports.
					TaskRunner.getInstance().listener = new ScanProgressListener(this, cleanedGarbage, groupCount, toCleanSize, cleanedCount, garbageItems);
					TaskRunner.getInstance().startClean(garbageItems);
				}
			}

		} else if (v.getId() == R.id.clean_cache_tip_tv || v.getId() == R.id.clean_trash_tip_tv) {
			handleBack();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	/**
	 * While the scan container is fully opaque and the runner isn't scanning, back shows a stop or
	 * keep-cleaning dialog and consumes the key. Otherwise, if the activity was opened from the
	 * download or choose-format flow, it finishes. Note that this cleanFrom is a local read from
	 * the activity intent, not the field taken from the arguments.
	 */
	@Override
	public boolean handleBack() {
		if (scanContainer.getAlpha() == 1f && !TaskRunner.getInstance().isScanning) {
			// 动画未执行完的时候 允许取消清理
			if (AppVersionUtils.isActivityAlive(getActivity())) {
				MessageDialog dialog = new MessageDialog(getActivity());
				dialog.setMessage(dialog.rootView.getContext().getString(R.string.clean_finish_confirm));

				TextView cancelBtn = (TextView) dialog.rootView.findViewById(R.id.tv_positive);
				cancelBtn.setText(R.string.keep_cleaning);

				TextView okBtn = (TextView) dialog.rootView.findViewById(R.id.tv_negative);
				okBtn.setText(R.string.stop_cleaning);

				dialog.setClickListener(new ScanCancelListener(this));
				dialog.show();
			}
			return true;
		} else if (getActivity() != null) {

			String cleanFrom = getActivity().getIntent().getStringExtra("clean_from");
			if (TextUtils.equals("clean_from_download", cleanFrom) ||
					TextUtils.equals("clean_from_choose_format", cleanFrom)
					) {
				getActivity().finish();
				return true;
			}
		}
		return super.handleBack();
	}

	/**
	 * Unless the user cancelled the scan via the button, a remaining selection no larger than what
	 * was deleted counts as a full clean. compareTo < 1 means "≤": remaining 5 MB against 5 MB
	 * deleted gives 0, so the scan is stopped and the clean times are stored. The screen then
	 * shows totalSize split into number and unit, shows a loaded interstitial, and switches to the
	 * result view, using the empty layout when totalSize is 0.
	 */
	public final void showResult() {
		if (!cleanClicked) {
			if (remainingSize != null && remainingSize.compareTo(selectedTotal) < 1) {
				unregisterScanCallback();
				cancelScan();
				SharedPrefs.setCleanTime();
				SharedPrefs.getPrefs().edit().putLong("all_clean_time", System.currentTimeMillis()).apply();
			}
		}

		RxBus.INSTANCE.post(1118);
		List<String> parts = AppUtil.parseSizeString(AppUtil.formatSizeBytes(totalSize));
		finishValueView.setText(parts.get(0));
		finishUnitView.setText(parts.get(1));
		rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.clean_finish_bg));
		Log.d("InterstitialAd", "Is Enable: " + AppContext.isInterAdEnabled());
		if (AppContext.isInterAdEnabled()) {
			Log.d("InterstitialAd", "try to show");
			InterstitialAd interstitialAd = InterstitialAdHolder.interstitialAd;
			if (interstitialAd != null) {
				if (interstitialAd.isLoaded()) {
					InterstitialAd ad = InterstitialAdHolder.interstitialAd;
					if (ad != null) {
						ad.show();
					}
					Log.d("InterstitialAd", "real show");
				}
			}
		}
		switchToResult(totalSize.compareTo(new BigDecimal("0")) > 0);
	}

	public final void unregisterScanCallback() {
		if (scanCallback != null) {
			AppConfig.getInstance().listeners.remove(scanCallback);
			scanCallback = null;
		}
	}

	/**
	 * Measures the scan duration from scanStartTime and reports it with the adapter's total size.
	 */
	public final void reportScanOk() {
		elapsedTime = System.currentTimeMillis() - scanStartTime;
		EventTracker.track("scan_ok", cleanFrom, notificationType,
				adapter.totalSize.longValue(), elapsedTime, 0L,
				0f, 0L);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.scan_fragment_layout;
	}


	/**
	 * Called when the count-up ends and after an unanimated rebuild. It gives the button its
	 * "clean <size>" label, which onClick reads as "ready to clean". When no junk size was ever
	 * counted, it goes straight to the empty result.
	 */
	public final void updateTotals() {
		if (getActivity() == null) return;
		StringBuilder builder = new StringBuilder();
		builder.append(AppUtil.getString(R.string.scan_clean));
		builder.append(" ");
		builder.append(AppUtil.formatSizeBytes(adapter.selectedSize));
		setCleanButtonState(false);

		// A fresh BigDecimal is built instead of sharing the adapter's selectedSize object.
		remainingSize = new BigDecimal("0");
		remainingSize = remainingSize.add(adapter.selectedSize);
		cleanButton.setText(builder);
		statusLabel.setText(AppUtil.getFormattedString(R.string.scan_size_junk_status, AppUtil.formatSizeBytes(remainingSize)));

		if (junkSizeSum.compareTo(new BigDecimal("0")) <= 0) {
			rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.clean_finish_bg));
			switchToResult(false);
		}
		waveView.stopWave();

	}

	@Override
	public void onDestroy() {
		// Unregisters the callback and cancels any clean, so no scanner or runner event reaches
		// this destroyed fragment.
		super.onDestroy();
		unregisterScanCallback();
		TaskRunner.getInstance().cancelClean();
		tempJunks.clear();
		apkJunks.clear();
		adJunks.clear();
		SharedPrefs.scanEnabled = true;
		if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
			loadSubscription.unsubscribe();
			loadSubscription = null;
		}
		if (scheduleSubscription != null && !scheduleSubscription.isUnsubscribed()) {
			scheduleSubscription.unsubscribe();
		}
		scheduleSubscription = null;
	}

	/**
	 * Only groups with at least one child are kept, which leaves out types that found nothing.
	 */
	public final void addNonEmptyGroup(List<ScanItem> rawGroupList, ScanItem scanItem) {
		if (scanItem.children == null || scanItem.children.size() <= 0) return;
		rawGroupList.add(scanItem);
	}

	/**
	 * A group with null children means "this type found nothing". The first group of that type is
	 * removed, and its index, or -1, is returned. Otherwise the group is matched by equality and
	 * replaced in place with a change notification. -1 means no row matched and nothing changed.
	 */
	public final int updateGroup(ScanItem scanItem) {
		if (scanItem.children == null) {
			// 没有子项时按垃圾类型找到分组并移除
			GarbageType type = scanItem.garbageType;
			int groupPos = -1;
			for (int i = 0; i < adapter.getData().size(); i++) {
				BaseNode node = (BaseNode) adapter.getData().get(i);
				if (node instanceof ScanItem && ((ScanItem) node).garbageType == type) {
					groupPos = i;
					break;
				}
			}
			if (groupPos > -1)
				adapter.removeAt(groupPos);
			return groupPos;
		}
		int groupPos = adapter.getData().indexOf(scanItem);
		if (groupPos > -1) {
			adapter.getData().set(groupPos, scanItem);
			adapter.notifyItemChanged(groupPos);
		}
		return groupPos;
	}

	/**
	 * Static pass-throughs to the instance members below; each one takes the fragment explicitly.
	 */
	public static int updateGroupOf(ScanFragment fragment, ScanItem scanItem) {
		return fragment.updateGroup(scanItem);
	}

	public static RecyclerView recyclerViewOf(ScanFragment fragment) {
		return fragment.recyclerView;
	}

	public static void setProgressValueOf(ScanFragment fragment, int value) {
		fragment.setProgressValue(value);
	}

	public static void postProgressOf(ScanFragment fragment, int what, float progress) {
		fragment.postProgress(what, progress);
	}

	public static void sendMessageOf(ScanFragment fragment, Object obj, int action) {
		fragment.sendMessage(obj, action);
	}

	public static void setCurrentPathOf(ScanFragment fragment, String path) {
		fragment.setCurrentPath(path);
	}

	public static void addJunkOf(ScanFragment fragment, JunkInfo junkInfo) {
		fragment.addJunk(junkInfo);
	}

	public static void classifyJunkOf(ScanFragment fragment, JunkInfo junkInfo, JunkGroup group) {
		fragment.classifyJunk(junkInfo, group);
	}

	public static void postPathOf(ScanFragment fragment, String path) {
		fragment.postPath(path);
	}

	public static long scanStartTimeOf(ScanFragment fragment) {
		return fragment.scanStartTime;
	}

	public static void updateTotalsOf(ScanFragment fragment) {
		fragment.updateTotals();
	}


	/**
	 * A top-level entry adds only its children's sizes, each counted once. A child entry adds its
	 * own size, and if it was already seen it returns before classifying. Example: a parent with 2
	 * MB and 3 MB children adds 5 MB. The same parent arriving again adds nothing, but it is still
	 * classified, so classifyJunk can merge it.
	 */
	public final void addJunk(JunkInfo junkInfo) {
		if (!junkInfo.isChild()) {
			for (JunkInfo childJunk : junkInfo.getChildren()
					) {
				if (addedJunks.add(childJunk)) {
					addJunkSize(childJunk);
				}
			}
		} else {
			if (!addedJunks.add(junkInfo)) return;
			addJunkSize(junkInfo);
		}
		classifyJunk(junkInfo, junkGroup);
	}

	/**
	 * Adds the entry's size to its type's counter, even when the entry is repeated. Apk, ad and
	 * temp entries go into both the group's list and the fragment's own list. System cache and
	 * uninstall entries go only into the group's list. App cache entries are handled separately
	 * and return early, and any other type is ignored.
	 */
	public final void classifyJunk(JunkInfo junkInfo, JunkGroup group) {

		List<JunkInfo> parent;

		if (junkInfo.getJunkType() == GarbageType.TYPE_APK) {
			apkSize += junkInfo.getJunkSize();
			group.apkList.add(junkInfo);
			parent = apkJunks;
		} else if (junkInfo.getJunkType() == GarbageType.TYPE_AD) {
			adSize += junkInfo.getJunkSize();
			group.logList.add(junkInfo);
			parent = adJunks;
		} else if (junkInfo.getJunkType() == GarbageType.TYPE_APP_CACHE) {
			appCacheSize += junkInfo.getJunkSize();

			// Only top-level app cache entries with a package name reach the group; cache children
			// are counted in appCacheSize but not listed. A parent already stored for the package
			// takes in the new entry's unseen children along with their sizes. Example: stored
			// parent 4 MB with child x, and a new parent with x (1 MB) and y (2 MB). y is added
			// and the stored parent becomes 6 MB. The stored parent then replaces its equal in the
			// list or is added to it.
			if (!junkInfo.isChild()) {
				if (group != null && !TextUtils.isEmpty(junkInfo.getPackageName())) {
					JunkInfo originParent = packageJunks.get(junkInfo.getPackageName());
					if (originParent != null) {
						for (JunkInfo childJunk : junkInfo.getChildren()
								) {
							if (!originParent.getChildren().contains(childJunk)) {
								originParent.addChild(childJunk);
								originParent.setJunkSize(originParent.getJunkSize() + childJunk.getJunkSize());
							}
						}
						junkInfo = originParent;
					} else {
						packageJunks.put(junkInfo.getPackageName(), junkInfo);
					}
					int index = group.appCacheList.indexOf(junkInfo);
					if (index > -1) {
						group.appCacheList.set(index, junkInfo);
					} else
						group.appCacheList.add(junkInfo);
				}
			}

			return;


		} else if (junkInfo.getJunkType() == GarbageType.TYPE_TEMP) {
			tempSize += junkInfo.getJunkSize();
			group.tempList.add(junkInfo);
			parent = tempJunks;
		} else if (junkInfo.getJunkType() == GarbageType.TYPE_APP_CACHE_IN_SYSTEM) {
			systemCacheSize += junkInfo.getJunkSize();
			parent = group.sysCacheList;
		} else if (junkInfo.getJunkType() == GarbageType.TYPE_UNINSTALL) {
			uninstallSize += junkInfo.getJunkSize();
			parent = group.otherList;
		} else {
			return;
		}

		// For apk, ad and temp this adds to the fragment's lists, and for system cache and
		// uninstall to the group's lists.
		parent.add(junkInfo);
	}

	/**
	 * With no stored entries, the fake progress starts and a scan runs. Stored entries are added
	 * first. If AppConfig is not scanning and isAllSucceed is true, they are shown with the
	 * count-up and no scan starts; otherwise a scan starts with them already on screen.
	 */
	public final void onScanComplete(List<JunkInfo> junkInfos) {
		if (junkInfos == null || junkInfos.size() == 0) {
			startFakeProgress();
		}

		if (junkInfos != null && junkInfos.size() > 0) {
			// 将集合里的扫描结果添加到ui层
			for (JunkInfo junkInfo : junkInfos
					) {
				addJunk(junkInfo);
			}

			if (!AppConfig.getInstance().isScanning && AppConfig.getInstance().isAllSucceed()) {
				applyScanResult(junkGroup, true);
				return;
			}
		}
		Objects.requireNonNull(AppConfig.getInstance()).startScan();
	}


	/**
	 * With animate, a 2 s animator drives the bar from 0 to 1000 and counts the size up by the
	 * animated fraction. Example: junkSizeSum 200 MB at fraction 0.25 shows 50 MB. At fraction 1
	 * it runs updateTotals and turns off the adapter's selectionActive flag. A non-null group is
	 * turned into the non-empty groups, and a new 400 ms ScanStepAction receives them. A null
	 * group only recalculates, collapses, updates totals and reports the scan.
	 */
	public final void applyScanResult(final JunkGroup group, boolean animate) {
		if (animate) {
			animating = true;
			if (adapter != null) {
				adapter.appGroup.selectionActive = true;
			}
			final ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
			animator.setDuration(2000);

			animator.addUpdateListener(animation -> {
				// 更新文件名
				String path = "...";

				// Each frame shows a random path. A cache child is preferred; if none was picked,
				// the first non-empty list among ad, temp, uninstall and apk is used, and "..." is
				// kept when all are empty. This reads the field junkGroup, not the group
				// parameter.
				if (junkGroup != null) {
					if (random == null) {
						random = new Random();
					}
					boolean picked = false;
					if (junkGroup.appCacheList != null && junkGroup.appCacheList.size() > 0) {
						int index = random.nextInt(junkGroup.appCacheList.size());
						if (junkGroup.appCacheList.get(index).getChildren() != null && junkGroup.appCacheList.get(index).getChildren().size() > 0) {
							int random2 = random.nextInt(junkGroup.appCacheList.get(index).getChildren().size());
							path = junkGroup.appCacheList.get(index).getChildren().get(random2).getPath();
							picked = true;
						}
					}
					if (!picked) {
						if (junkGroup.logList != null && junkGroup.logList.size() > 0) {
							int random2 = random.nextInt(junkGroup.logList.size());
							path = junkGroup.logList.get(random2).getPath();
						} else if (junkGroup.tempList != null && junkGroup.tempList.size() > 0) {
							int random2 = random.nextInt(junkGroup.tempList.size());
							path = junkGroup.tempList.get(random2).getPath();
						} else if (junkGroup.otherList != null && junkGroup.otherList.size() > 0) {
							int random2 = random.nextInt(junkGroup.otherList.size());
							path = junkGroup.otherList.get(random2).getPath();
						} else if (junkGroup.apkList != null && junkGroup.apkList.size() > 0) {
							int random2 = random.nextInt(junkGroup.apkList.size());
							path = junkGroup.apkList.get(random2).getPath();
						}
					}
				}
				setCurrentPath(path);

				// 更新滚动数字
				BigDecimal animatedValue = junkSizeSum.multiply(BigDecimal.valueOf(animation.getAnimatedFraction()));
				setSizeText(animatedValue);

				int animatedInt = (int) animation.getAnimatedValue();
				setProgressValue(animatedInt);

				if (animation.getAnimatedFraction() == 1f) {
					updateTotals();
					if (adapter != null) {
						adapter.appGroup.selectionActive = false;
					}
				}
			});
			animator.start();
		}

		if (group != null) {
			ArrayList<ScanItem> rawGroupList = new ArrayList<>();
			addNonEmptyGroup(rawGroupList, createGarbageItem(GarbageType.TYPE_APP_CACHE, group.appCacheList));
			addNonEmptyGroup(rawGroupList, createGarbageItem(GarbageType.TYPE_AD, group.logList));
			addNonEmptyGroup(rawGroupList, createGarbageItem(GarbageType.TYPE_UNINSTALL, group.otherList));
			addNonEmptyGroup(rawGroupList, createGarbageItem(GarbageType.TYPE_TEMP, group.tempList));
			addNonEmptyGroup(rawGroupList, createGarbageItem(GarbageType.TYPE_APK, group.apkList));


			// The previous stepper is cancelled so two of them never feed the adapter at once.
			if (scheduleSubscription != null) {
				if (!scheduleSubscription.isUnsubscribed())
					scheduleSubscription.unsubscribe();
				scheduleSubscription = null;
			}
			scheduleSubscription = AppUtil.schedulePeriodic(0, 400, TimeUnit.MILLISECONDS, new ScanStepAction(this, rawGroupList));

		} else {
			adapter.recalculateTotals();
			adapter.collapseApps();
			updateTotals();
			reportScanOk();

		}
	}

	/**
	 * Sends progress at most once every 200 ms; updates in between are dropped, not queued.
	 */
	public final void postProgress(int i, float f) {

		if (System.currentTimeMillis() - lastProgressTime > 200) {
			Message message = Message.obtain();
			message.arg1 = 5;
			message.obj = f;
			message.what = i;
			uiHandler.sendMessage(message);
			lastProgressTime = System.currentTimeMillis();
		}

	}

	/**
	 * Cancels any running wave animation first and records the target, so the next call can start
	 * from it. An accelerating curve moves the wave level from from to to.
	 */
	public final void animateProgressTo(int from, int to, long duration) {
		if (progressAnim != null && progressAnim.isRunning()) {
			progressAnim.cancel();
		}
		lastTargetProgress = to;
		progressAnim = ValueAnimator.ofInt(from, to).setDuration(duration);
		progressAnim.setInterpolator(new AccelerateInterpolator());
		progressAnim.addUpdateListener(animation -> {
			int value = (int) animation.getAnimatedValue();
			waveView.setProgress(value);
		});
		progressAnim.start();
	}

	/**
	 * Message.obtain reuses a pooled message. arg1 is the handler's action code and obj is its
	 * payload.
	 */
	public final void sendMessage(Object obj, int action) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.arg1 = action;
		uiHandler.sendMessage(msg);
	}

	/**
	 * The formatted size is split into two parts: index 0 is shown as the number and index 1 as
	 * the unit.
	 */
	public final void setSizeText(BigDecimal size) {

		List<String> parts = AppUtil.parseSizeString(AppUtil.formatSizeBytes(size));
		valueText.setText(parts.get(0));
		unitText.setText(parts.get(1));
	}


	/**
	 * The scan container fades out in 100 ms, after which handleBack no longer sees alpha 1. The
	 * bottom panel slides down by its own height in 300 ms. When the slide ends, either the result
	 * or the empty view is shown with its tip and animation, and then the reveal runs.
	 */
	public final void switchToResult(boolean hasJunks) {
		setActionBarTitle(R.string.clean_result_title);
		ObjectAnimator fadeOutScanContainer = ObjectAnimator.ofFloat(scanContainer, "alpha", 1f, 0f).setDuration(100);
		fadeOutScanContainer.start();
		ObjectAnimator slideDownBottom = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0f, bottomPanel.getHeight());
		slideDownBottom.setDuration(300);
		slideDownBottom.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				resultContainer.setVisibility(hasJunks ? View.VISIBLE : View.GONE);
				emptyContainer.setVisibility(hasJunks ? View.GONE : View.VISIBLE);
				if (hasJunks) {
					cacheTip.setVisibility(View.VISIBLE);
					cleanFinishAnim.setVisibility(View.VISIBLE);
					cleanFinishAnim.playAnimation();
				} else {
					cleanTip.setVisibility(View.VISIBLE);
					cleanNothingAnim.setVisibility(View.VISIBLE);
					cleanNothingAnim.playAnimation();

				}
				playRevealAnimation(hasJunks);
			}
		});
		slideDownBottom.start();
	}

	/**
	 * Sends a path at most once every 100 ms; paths in between are dropped.
	 */
	public final void postPath(String md) {

		if (System.currentTimeMillis() - lastMessageTime > 100) {
			Message message = Message.obtain();
			message.arg1 = 7;
			message.obj = md;
			uiHandler.sendMessage(message);
			lastMessageTime = System.currentTimeMillis();
		}

	}

	/**
	 * The long is converted through a string so the sum stays exact. setSizeText writes both
	 * number and unit, and then the number is written again from the same formatted size.
	 */
	public final void addJunkSize(JunkInfo junkInfo) {
		junkSizeSum = junkSizeSum.add(new BigDecimal(junkInfo.getJunkSize() + ""));
		Log.e("junkinfo", junkInfo.toString());
		String size = AppUtil.formatSizeBytes(junkSizeSum);
		Log.e("size", size);

		setSizeText(junkSizeSum);
		List<String> parts = AppUtil.parseSizeString(size);
		valueText.setText(parts.get(0));
	}


	/**
	 * Fades and scales in the result texts over 500 ms. With junk, the unit also scales up from
	 * zero, and the cache tip and finish tip appear. Without junk, the unit, clean tip and empty
	 * tip only fade in.
	 */
	public final void playRevealAnimation(boolean hasJunks) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(500);
		if(hasJunks){
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(finishUnitView, "scaleY", 0f, 1f),
					ObjectAnimator.ofFloat(finishUnitView, "scaleX", 0f, 1f),
					ObjectAnimator.ofFloat(finishUnitView, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(finishValueView, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(cacheTip, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(finishTip, "alpha", 0f, 1f)
			);
		}else {
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(finishUnitView, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(cleanTip, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(emptyTip, "alpha", 0f, 1f)
			);

		}
		animatorSet.start();

	}

	@Override
	public void onFirstVisible() {
		// Runs the wave from its last target up to 100 over 1150 ms.
		animateProgressTo(lastTargetProgress, 100, (long) (1000 * 1.15));
	}

	public final void setProgressValue(int value) {
		// Returns when the views are not bound yet.
		if (progressBar == null || rootView == null) return;
		progressBar.setProgress(value);
		// The background goes from the scanning colour to the end colour in step with progress.
		// For example, 500 blends them half and half.
		rootView.setBackgroundColor(AppUtil.blendColors(value / 1000f, ContextCompat.getColor(progressBar.getContext(), R.color.scanning_bg), ContextCompat.getColor(progressBar.getContext(), R.color.scan_end_bg)));
	}

	public final void setCurrentPath(String path) {
		String statusText = AppUtil.getString(R.string.cleaning_files) + ": " + path;
		statusLabel.setText(statusText);
	}

	@Override
	public void afterInit() {
		GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.bottom_panel_bg);
		AppCompatDelegate.isCompatVectorFromResourcesEnabled();
		drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.bottom_panel_bg), PorterDuff.Mode.SRC_IN));
		bottomPanel.setBackground(drawable);
	}

	/**
	 * Called when the user taps clean during a scan and from showResult after a full clean.
	 */
	public final void cancelScan() {
		// The scanners are cancelled before stored junk is deleted, so nothing partial is reused.
		AppConfig.getInstance().cancelAll();
		JunkManager.getInstance(getContext()).deleteAllJunk();
	}

	public final void notifyJunkChanged() {
		Intent intent = new Intent();
		intent.setAction("snap.cleaner.action.JUNK_STATUS_CHANGED");
		// The broadcast has no extras and is skipped when the fragment has no context.
		if (getContext() != null) getContext().sendBroadcast(intent);
	}

	/**
	 * Runs 0 → 555 → 750 → 900 over 18 s, with the key values at fractions 0, 1/3, 2/3 and 1. The
	 * bar holds at 900 until real progress or a finish message moves it. If the animation is
	 * cancelled, fraction 1 is never reached, so fakeProgressDone stays false and code 5 messages
	 * don't move the bar.
	 */
	public final void startFakeProgress() {
		// 伪进度条
		fakeProgressAnim = ValueAnimator.ofInt(0, 555, 750, 900);
		fakeProgressAnim.setDuration(TimeUnit.SECONDS.toMillis(18));
		fakeProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 进度给到90%的时候停住了 必须此时有结果才能继续
				if (animation.getAnimatedFraction() == 1f) {
					// fakeProgressDone only means the fake progress has ended. From here real progress
					// messages drive 900..1000.
					fakeProgressDone = true;
				}
				setProgressValue((int) animation.getAnimatedValue());
			}
		});
		fakeProgressAnim.start();
	}


}
