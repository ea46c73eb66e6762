/*
 * Shows the installed apps in a sortable, checkable list and lets the user uninstall the checked
 * ones. loadApps fetches the cached app list, sends a screen-view event and passes the list to
 * showAppList, which picks a preselection and a sort order. A worker thread then loads package
 * sizes and calls showAppList again. Selection changes from the adapter's select helper recompute
 * totalSize and refresh the bottom bar. Confirmed uninstalls run one at a time through
 * startUninstall and onActivityResult (request 10). Without usage access, some sort options are
 * locked and an auth dialog opens usage-access settings with an overlay guide; request 11 rechecks
 * access and reloads.
 */
package app.manager.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.core.view.ViewCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import app.analytics.EventBuilder;
import app.channel.AppContext;
import app.channel.AppVersionUtils;
import app.channel.SharedPrefs;
import app.clean.model.AppItem;
import app.clean.model.SortOption;
import app.clean.ui.AppListAdapter;
import app.clean.ui.SelectableIconTextAdapter;
import app.stats.EventTracker;
import app.ui.boost.base.BaseFragment;
import app.ui.dialog.BottomDialog;
import app.ui.dialog.MessageDialog;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.ui.widget.EventListPopupWindow;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class AppManagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Loading, empty and content panels; loadApps and showAppList set their visibility so that one
     * of the three is visible at a time.
     */
    public View loadingView;
    public View emptyView;
    public View contentView;
    public TextView cleanButton;
    public TextView sizeText;
    public TextView countText;
    public ImageView selectIcon;

    /**
     * Holds the rows shown and a select helper whose selectedApps set drives the uninstall button,
     * the counters and the confirmation text; rows are checked with instanceof AppInfo, so non-app
     * rows are allowed.
     */
    public AppListAdapter adapter;
    /**
     * Captured in onCreateOptionsMenu and null before the action bar first builds its menu.
     */
    public Menu optionsMenu;
    /**
     * Set to false when the user confirms an uninstall, and back to true on cancel or when the
     * dialog is dismissed.
     */
    public boolean showConfirm = true;
    /**
     * Uninstall queue; index 0 is the app whose system uninstall screen is currently open, and
     * onActivityResult pops it before starting the next.
     */
    public List<AppInfo> pendingUninstall = new ArrayList<>();

    /**
     * Built on the first tap of the sort menu and reused on later taps.
     */
    public EventListPopupWindow sortPopup = null;
    /**
     * Filled in initViews in the order size, last used, name; below API 22 the last-used entry is
     * removed, so index 1 then means name, and showAppList depends on these positions.
     */
    public List<SortOption> sortOptions = new ArrayList<>();
    public SelectableIconTextAdapter sortMenuAdapter;

    /**
     * Position in sortOptions of the order now applied, used to mark the checked row in the sort
     * popup.
     */
    public int sortIndex;
    /**
     * Read from the "auto_select" argument; when true, showAppList checks the apps saved in the
     * shared junk list.
     */
    public boolean autoSelect = false;
    /**
     * Whether usage access is granted: set once in initViews and updated in onActivityResult for
     * request 11.
     */
    public boolean hasPermission;
    /**
     * Overlay guide shown over the settings screen; dismissed by its close button, by the
     * close-system-dialogs receiver and on return with request 11.
     */
    public Presentation authPresentation;
    public BroadcastReceiver closeReceiver;
    /**
     * Passed to AppUtil.compareLastUsed by the comparators; it is assigned after they are built,
     * which works because the lambdas read the field only when sorting.
     */
    public long referenceTime;

    /**
     * Sum of getSize() over the selected apps, rebuilt by the selection listener on each change.
     */
    public long totalSize = 0;

    /**
     * Caller tags from the arguments; "notification" changes the analytics label, and
     * "clean_seldom_from_notify" switches preselection to the shared system-app list and clears
     * that list in onDestroy.
     */
    public String sourceFrom;
    public String notificationType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manager;
    }

    @Override
    public void initViews() {
        // Captured once here; showAppList and the analytics event query AppUtil.hasUsageAccess
        // again instead of reading this field.
        hasPermission = AppUtil.hasUsageAccess();
        // Needed so the fragment receives onCreateOptionsMenu and can add its sort and auth items.
        setHasOptionsMenu(true);

        adapter = new AppListAdapter();

        loadingView = findView(R.id.app_manager_loading);
        emptyView = findView(R.id.app_manager_empty);
        contentView = findView(R.id.app_manager_content);
        cleanButton = findView(R.id.app_manager_clean_btn);
        cleanButton.setOnClickListener(this);
        RecyclerView recyclerView = findView(R.id.app_manager_list);

        // A tap on this area toggles between select all and select none, handled in onClick.
        findView(R.id.space_state).setOnClickListener(this);

        sizeText = findView(R.id.app_manager_size);
        countText = findView(R.id.app_manager_count);
        selectIcon = findView(R.id.app_manager_select_icon);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The listener receives the current selected set. Example: selecting two apps of 30 MB and
        // 20 MB gives totalSize of 50 MB, and updateSelectionViews then enables the button with
        // that size.
        adapter.selectHelper.listener = set -> {
            totalSize = 0;
            for (AppInfo item : set) {
                totalSize += item.getSize();
            }
            updateSelectionViews(); // 更新底部按钮UI
        };

        setActionBarTitle(R.string.app_manager); // Set toolbar title

        // All three comparators put null elements first and treat any pair that is not two AppInfo
        // objects as equal (c stays 0). Each then chains three keys, falling through to the next
        // only on a tie.
        sortOptions.addAll(Arrays.asList(
                new SortOption(AppUtil.getString(R.string.detl_del_detail_size), (a, b) -> { // Size
                    if (a == null && b == null) return 0;
                    else if (a == null) return -1;
                    else if (b == null) return 1;
                    int c = 0;
                    if (a instanceof AppInfo && b instanceof AppInfo) {
                        // Arguments are swapped so bigger apps come first. Example: a at 100 MB
                        // and b at 40 MB gives Long.compare(40, 100) = -1, so a sorts ahead; equal
                        // sizes fall to last-used time, then name.
                        c = Long.compare(((AppInfo) b).getSize(), ((AppInfo) a).getSize());
                        if (c == 0) {
                            c = AppUtil.compareLastUsed(((AppInfo) a).getLastUsedTime(), ((AppInfo) b).getLastUsedTime(), referenceTime);
                            if (c == 0) {
                                // nonNullString lets apps without a name be compared by
                                // String.compareTo without a null check.
                                c = AppUtil.nonNullString(((AppInfo) a).getName()).compareTo(AppUtil.nonNullString(((AppInfo) b).getName()));
                            }
                        }
                    }
                    return c;
                }),
                new SortOption(AppUtil.getString(R.string.long_unuse), (a, b) -> { // Last used
                    if (a == null && b == null) return 0;
                    else if (a == null) return -1;
                    else if (b == null) return 1;
                    int c = 0;
                    if (a instanceof AppInfo && b instanceof AppInfo) {
                        // Launch counts decide first: when both are 0 this step is skipped.
                        // Example: a launched 3 times and b launched 0 times gives c = 1, so the
                        // never-launched b sorts ahead. A count of -1 counts as non-zero here.
                        if (((AppInfo) a).getLaunchCount() != 0 || ((AppInfo) b).getLaunchCount() != 0) {
                            if (((AppInfo) b).getLaunchCount() == 0) {
                                c = 1;
                            } else if (((AppInfo) a).getLaunchCount() == 0) {
                                c = -1;
                            } else {
                                c = AppUtil.compareLastUsed(((AppInfo) a).getLastUsedTime(), ((AppInfo) b).getLastUsedTime(), referenceTime);
                            }
                        }
                        if (c == 0) {
                            // Ties fall back to bigger size first, then name.
                            c = Long.compare(((AppInfo) b).getSize(), ((AppInfo) a).getSize());
                            if (c == 0) {
                                c = AppUtil.nonNullString(((AppInfo) a).getName()).compareTo(AppUtil.nonNullString(((AppInfo) b).getName()));
                            }
                        }
                    }
                    return c;
                }),
                new SortOption(AppUtil.getString(R.string.sort_by_name), (a, b) -> { // Name
                    if (a == null && b == null) return 0;
                    else if (a == null) return -1;
                    else if (b == null) return 1;
                    int c = 0;
                    if (a instanceof AppInfo && b instanceof AppInfo) {
                        // Plain String.compareTo, so the order is by character code and
                        // case-sensitive; equal names fall back to bigger size, then last-used
                        // time.
                        c = AppUtil.nonNullString(((AppInfo) a).getName()).compareTo(AppUtil.nonNullString(((AppInfo) b).getName()));
                        if (c == 0) {
                            c = Long.compare(((AppInfo) b).getSize(), ((AppInfo) a).getSize());
                            if (c == 0) {
                                c = AppUtil.compareLastUsed(((AppInfo) a).getLastUsedTime(), ((AppInfo) b).getLastUsedTime(), referenceTime);
                            }
                        }
                    }
                    return c;
                })
        ));

        // After removal the list holds size then name, so every later use of index 1 or of the
        // last index refers to name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Drop the last-used sort option below API 22
            sortOptions.remove(1);
        }

        // Only the comparators read this, at sort time, so setting it here still takes effect for
        // every sort.
        referenceTime = AppContext.getDayForSppSort();

        // Written on each initViews, marking that the screen has been opened at least once.
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_app_manager", true).apply();

        // Opened by name (AppManagerActivity), the screen gets its caller from the arguments.
        if (getArguments() != null) {
            // Each getter is given the field's current value as its default, so a missing key
            // keeps the field as it was.
            sourceFrom = getArguments().getString("clean_from", sourceFrom);
            notificationType = getArguments().getString("notification_type", notificationType);
            autoSelect = getArguments().getBoolean("auto_select", autoSelect);
        }
    }

    /**
     * Rebuilds the action bar from scratch: the auth item is added only while access is missing,
     * and the sort item is added each time. Both use the same title string with different icons,
     * and the findItem checks keep any id from being added twice.
     */
    public void updateOptionsMenu() {
        optionsMenu.clear();
        if (!hasPermission) {
            if (optionsMenu != null && optionsMenu.findItem(R.id.menu_app_manager_auth) == null) {
                SubMenu subMenu = optionsMenu.addSubMenu(Menu.NONE, R.id.menu_app_manager_auth, Menu.NONE, R.string.app_manager_menu);
                subMenu.setIcon(R.drawable.ic_app_manager_auth);
                subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_app_manager_sort) == null) {
            SubMenu subMenu = optionsMenu.addSubMenu(Menu.NONE, R.id.menu_app_manager_sort, Menu.NONE, R.string.app_manager_menu);
            subMenu.setIcon(R.drawable.ic_app_manager_sort);
            subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Called when the list is empty, so no sort action is offered over an empty screen.
     */
    public void hideSortMenu() {
        if (optionsMenu != null && optionsMenu.findItem(R.id.menu_app_manager_sort) != null) {
            optionsMenu.removeItem(R.id.menu_app_manager_sort);
        }
    }

    /**
     * invalidateOptionsMenu after access is granted runs this again, and updateOptionsMenu then
     * leaves out the auth item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        updateOptionsMenu();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The anchor is the action view of the sort item, looked up through the activity that
        // hosts the action bar.
        if (item.getItemId() == R.id.menu_app_manager_sort) {
            // Sort menu clicked
            View anchorView = getActivity().findViewById(R.id.menu_app_manager_sort);
            Context context = getContext();
            // If the anchor is detached or the activity is finishing, nothing is shown, but the
            // tap is still tracked and consumed.
            if (context != null && ViewCompat.isAttachedToWindow(anchorView) && AppVersionUtils.isActivityAlive(context)) {

                // The first tap builds the popup; later taps only refresh the lock state and
                // checked row, since hasPermission or sortIndex may have changed in between.
                if (sortPopup == null) {

                    sortPopup = new EventListPopupWindow(getContext());

                    sortMenuAdapter = new SelectableIconTextAdapter(sortOptions);
                    // Locked rows are shown while usage access is missing; the click handler below
                    // enforces the same rule.
                    sortMenuAdapter.setLocked(!hasPermission);
                    sortMenuAdapter.setSelectedPosition(sortIndex);

                    sortPopup.setAnchorView(anchorView);
                    sortPopup.setDropDownGravity(Gravity.END);
                    sortPopup.setModal(true);
                    // Aligned to the right edge of the anchor, moved 8 dp left, and 224 dp wide.
                    sortPopup.setHorizontalOffset(-AppUtil.dpToPx(anchorView.getContext(), 8));
                    sortPopup.setContentWidth(AppUtil.dpToPx(anchorView.getContext(), 224f));
                    sortPopup.setAdapter(sortMenuAdapter);
                    sortPopup.setOnItemClickListener((parent, view, position, id) -> {
                        SortOption option = sortMenuAdapter.items.get(position);
                        // Without access, last used is refused on every API level and size only on
                        // API 26 and above, where sizeText is hidden too; name is never refused. A
                        // refused tap opens the auth dialog with a source label for the event, and
                        // sortIndex keeps its old value.
                        if (!hasPermission && (TextUtils.equals(AppUtil.getString(R.string.long_unuse), option.key) || (
                                TextUtils.equals(AppUtil.getString(R.string.detl_del_detail_size), option.key) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        )) {
                            String source = TextUtils.equals(AppUtil.getString(R.string.detl_del_detail_size), option.key) ? "appmanager_sort_size" : "appmanager_sort_time";
                            showAuthDialog(view.getContext(), source);
                        } else {
                            // The adapter's own list is sorted in place, redrawn, and only then is
                            // the new position stored as the current order.
                            adapter.removeAllAppInfo();
                            Collections.sort(adapter.getData(), option.comparator); // 根据选择排序整个列表
                            adapter.notifyDataSetChanged(); // 刷新列表
                            sortIndex = position; // 更新当前排序方式
                        }
                        // The popup closes whether the choice was applied or refused.
                        sortPopup.dismiss();
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    });
                } else {
                    sortMenuAdapter.setLocked(!hasPermission);
                    sortMenuAdapter.setSelectedPosition(sortIndex);
                }
                // The anchor is set again before each show, using the view found on this tap.
                sortPopup.setAnchorView(anchorView);
                sortPopup.show();
            }
        } else if (item.getItemId() == R.id.menu_app_manager_auth) {
            // Auth hint menu clicked
            showAuthDialog(getContext(), "appmanager_hint");
        }
        // Returns true for every item, so the fragment consumes all menu clicks, including ids it
        // does not handle.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The uninstall button builds a confirmation from the current selection: a named message
        // for one app, a counted message otherwise, with an optional size line.
        if (v.getId() == R.id.app_manager_clean_btn) {
            MessageDialog dialog = new MessageDialog(v.getContext());
            String message = null;
            // The single element is read through an iterator because selectedApps is a collection
            // without index access.
            if (adapter.selectHelper.selectedApps.size() == 1) {
                Iterator<AppInfo> iterator = adapter.selectHelper.selectedApps.iterator();
                if (iterator.hasNext()) {
                    message = v.getContext().getString(R.string.uninstall_app_message, iterator.next().getName());
                }
            } else {
                message = v.getContext().getString(R.string.uninstall_apps_message, String.valueOf(adapter.selectHelper.selectedApps.size()));
            }

            // Stays empty when the selected apps add up to 0 bytes, and the layout below depends
            // on whether it is empty.
            String sizeHint = "";
            // 直接使用在回调中计算好的 totalSize 变量
            if (totalSize > 0) {
                sizeHint = String.format(AppUtil.getString(R.string.uninstall_size_hint), AppUtil.formatSizeBytes(new BigDecimal(totalSize)));
            }

            // Title style and spacing depend on whether a size hint is shown
            int buttonMargin;
            // Without a size line the message is normal weight with a 32 dp gap above the buttons;
            // with one it is bold with a 24 dp gap.
            if (TextUtils.isEmpty(sizeHint)) {
                ((TextView) dialog.rootView.findViewById(R.id.message)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                buttonMargin = AppUtil.dpToPx(v.getContext(), 32f);
            } else {
                ((TextView) dialog.rootView.findViewById(R.id.message)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                buttonMargin = AppUtil.dpToPx(v.getContext(), 24f);
            }
            ((LinearLayout.LayoutParams) dialog.buttonContainer.getLayoutParams()).topMargin = buttonMargin;
            // The message view carries the app text and setMessage carries the size hint; the
            // description view is hidden.
            dialog.rootView.findViewById(R.id.dialog_description).setVisibility(View.GONE);
            dialog.rootView.findViewById(R.id.message).setVisibility(View.VISIBLE);
            ((TextView) dialog.rootView.findViewById(R.id.message)).setText(message);
            dialog.setMessage(sizeHint);
            // On confirm the queue is cleared and then refilled from a snapshot of the selection,
            // so later selection changes do not alter it; startUninstall then opens the first app.
            dialog.clickListener = (dialogInterface, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showConfirm = false;
                    pendingUninstall.clear();
                    pendingUninstall.addAll(adapter.selectHelper.selectedApps);
                    startUninstall();
                } else {
                    showConfirm = true;
                }
                dialogInterface.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
            };
            dialog.show();
            // Set after show; it puts showConfirm back to true however the dialog closes.
            dialog.setOnDismissListener(dialogInterface -> {
                if (!showConfirm) {
                    showConfirm = true;
                }
            });

        } else if (v.getId() == R.id.space_state) {
            // Select all when nothing is selected, otherwise clear the selection
            boolean selectAll = true;
            if (adapter.selectHelper.selectedApps.size() > 0) {
                selectAll = false;
            }
            // Example: with 3 of 10 apps checked, a tap unchecks all 10 and hands an empty list to
            // the helper; a second tap checks all 10 and hands all of them over.
            List<AppInfo> selected = new ArrayList<>();
            for (Object object : adapter.getData()) {
                if (object instanceof AppInfo) {
                    AppInfo info = (AppInfo) object;
                    info.setCheck(selectAll);
                    if (selectAll) {
                        selected.add(info);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // The rows are redrawn first, then the new set goes to the select helper, which the
            // listener in initViews uses to recompute totalSize.
            adapter.selectHelper.setSelectedApps(selected);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the system uninstall screen for the head of the queue with request code 10; an empty
     * queue does nothing, which ends the chain.
     */
    public final void startUninstall() {
        if (pendingUninstall.size() > 0) {
            Uri packageUrl = Uri.parse("package:" + pendingUninstall.get(0).getPackageName());
            Intent it = new Intent(Intent.ACTION_DELETE, packageUrl);
            startActivityForResult(it, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; success is judged by whether the head package is still
        // installed.
        if (requestCode == 10) {
            // Check if the package is still installed to update UI
            if (pendingUninstall.size() > 0) {
                // On removal the row goes from the adapter and the entry from AppUtil.cachedApps
                // (matched through a new AppItem wrapper), and an event logs the size divided by
                // AppUtil.BINARY_MB.
                boolean isStillInstalled = AppUtil.isPackageInstalled(AppContext.appContext, pendingUninstall.get(0).getPackageName());
                if (!isStillInstalled) {
                    // App was successfully uninstalled
                    adapter.remove(pendingUninstall.get(0));
                    // Example: queue [A, B, C] where the user cancels A; A is still popped, so B's
                    // uninstall screen opens next, and the queue drains even when uninstalls are
                    // refused.
                    AppUtil.cachedApps.remove(new AppItem(pendingUninstall.get(0)));
                    EventTracker.trackEvent("app_uninstalled", pendingUninstall.get(0).getPackageName(), "app_manager", pendingUninstall.get(0).getSize() / AppUtil.BINARY_MB.floatValue());
                }
                // Remove the app from the uninstall queue (whether it was successful or not)
                pendingUninstall.remove(0);
                // Start the next uninstall in the queue
                startUninstall();
            }
        } else if (requestCode == 11) {
            // 授权后直接更新权限状态并刷新UI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Below API 22 nothing is rechecked and hasPermission keeps its value; on grant
                // the list reloads and the menu is rebuilt without the auth item.
                if (AppUtil.hasRecentUsageStats(AppContext.appContext)) {
                    hasPermission = true;
                    loadApps();
                    if (getActivity() != null) {
                        // 重新展开ActionBar，此步会使ActionBar菜单重新加载并触发onCreateOptionsMenu()
                        getActivity().invalidateOptionsMenu();
                    }
                } else {
                    hasPermission = false;
                }
            }
            // 关闭引导蒙层
            if (authPresentation != null) authPresentation.dismiss();
        }
    }

    /**
     * Sets the button state, size label, counter and select icon from totalSize and the selection.
     */
    public final void updateSelectionViews() {
        // 因为cleanButton.setEnabled()依赖于totalSize和选中项数量，故需与UI更新一起处理
        BigDecimal value = new BigDecimal(totalSize);
        // Three cases: nothing selected gives a disabled button showing the formatted zero size; a
        // selection summing to 0 bytes gives an enabled button with the size slot left empty and
        // trimmed; any positive total gives an enabled button with that size.
        if (totalSize == 0) {
            if (adapter.selectHelper.selectedApps.size() == 0) {
                cleanButton.setEnabled(false);
                cleanButton.setText(String.format(AppUtil.getString(R.string.app_manager_uninstall), AppUtil.formatSizeBytes(value)));
            } else {
                cleanButton.setEnabled(true);
                cleanButton.setText(String.format(AppUtil.getString(R.string.app_manager_uninstall), "").trim());
            }
        } else {
            cleanButton.setEnabled(true);
            cleanButton.setText(String.format(AppUtil.getString(R.string.app_manager_uninstall), AppUtil.formatSizeBytes(value)));
        }

        // Selected size and count

        sizeText.setText(AppUtil.formatSizeBytes(value));
        // The size label shows only with usage access or below API 26, the same rule that locks
        // size sorting in the popup.
        sizeText.setVisibility((hasPermission || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? View.VISIBLE : View.GONE);

        // Only AppInfo rows count toward the total shown beside the selected count.
        int totalCount = 0;
        for (Object object : adapter.getData()) {
            if (object instanceof AppInfo) {
                totalCount++;
            }
        }
        int selectedCount = adapter.selectHelper.selectedApps.size();
        countText.setText(AppUtil.getFormattedString(R.string.app_manager_count, selectedCount, totalCount));

        // With an empty list both counts are 0, so this branch shows the select-all icon.
        if (selectedCount == totalCount) {
            selectIcon.setImageResource(R.drawable.ic_select_all);
        } else if (selectedCount > 0) {
            selectIcon.setImageResource(R.drawable.ic_select_some);
        } else {
            selectIcon.setImageResource(R.drawable.ic_select_none);
        }
    }

    /**
     * Logs a show event, then a bottom dialog offers to open usage-access settings; on confirm it
     * also schedules the overlay guide and registers the close receiver once per fragment.
     */
    public final void showAuthDialog(Context context, final String source) {
        EventTracker.trackEvent("show", source, "app_manger_auth_popup", null);
        BottomDialog dialog = new BottomDialog(context);
        dialog.clickListener = (dialogInterface, which) -> {
            dialogInterface.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                EventTracker.trackEvent("click", source, "app_manger_auth_popup", null);
                AppUtil.openUsageAccessSettings(this);
                // Runs 200 ms later on the UI thread via contentView's handler, after the settings
                // screen has been requested.
                contentView.postDelayed(() -> {
                    WindowManager windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
                    LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
                    boolean isCanDrawOverlays = false;
                    Presentation presentation = null;
                    @SuppressLint("InflateParams") View authPresentationView = inflater.inflate(R.layout.layout_usage_access_guide, null, false);
                    // Reads the authPresentation field rather than a local, so it closes whichever
                    // guide was stored last.
                    authPresentationView.findViewById(R.id.usage_guide_close).setOnClickListener(v -> {
                        if (authPresentation != null && authPresentation.isShowing()) {
                            authPresentation.dismiss();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    LottieAnimationView animationView = authPresentationView.findViewById(R.id.usage_guide_anim);
                    animationView.setRepeatMode(LottieDrawable.RESTART);
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    // The animation loads asynchronously and loops without end once set; on
                    // failure only a stack trace is printed and the view stays empty.
                    LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(animationView.getContext(), "switch_guide.json");
                    task.addListener(result -> {
                        animationView.setComposition(result);
                        animationView.playAnimation();
                    });
                    task.addFailureListener(Throwable::printStackTrace);
                    // AppUtil supplies the base overlay params; the branches below pick the window
                    // type by API level and overlay permission.
                    WindowManager.LayoutParams layoutParams = AppUtil.createOverlayLayoutParams();
                    // Without a WindowManager nothing is shown and authPresentation ends up null.
                    if (windowManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Context appContext = AppContext.appContext;
                                // On API 25 the permission comes from Settings.canDrawOverlays,
                                // guarded against NoSuchElementException; on API 26 and above a
                                // false result is checked again through the SYSTEM_ALERT_WINDOW
                                // app op, and MODE_ALLOWED counts as granted.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    try {
                                        isCanDrawOverlays = Settings.canDrawOverlays(appContext);
                                    } catch (NoSuchElementException e) {
                                        e.printStackTrace();
                                    }
                                } else if (!Settings.canDrawOverlays(appContext)) {
                                    // Fall back to the app op when canDrawOverlays reports false
                                    AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
                                    if (appOpsManager != null
                                            && appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                                            android.os.Process.myUid(), appContext.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                                        isCanDrawOverlays = true;
                                    }
                                } else {
                                    isCanDrawOverlays = true;
                                }
                            } else {
                                isCanDrawOverlays = true;
                            }

                            // With overlay permission, API 29 and above uses type 2037, API 26 to
                            // 28 uses TYPE_APPLICATION_OVERLAY and older levels use TYPE_PHONE;
                            // each branch stores the presentation and returns early.
                            if (isCanDrawOverlays) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    layoutParams.type = 2037;
                                    presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                                    authPresentation = presentation;
                                    return;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                    presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                                    authPresentation = presentation;
                                    return;
                                }
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                                presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                                authPresentation = presentation;
                                return;
                            }
                            // Without overlay permission, when both the target SDK and the device
                            // are API 26 or above, the guide is still tried with type 2037.
                            if (AppContext.appContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                layoutParams.type = 2037;
                                presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                                authPresentation = presentation;
                                return;
                            }
                        }
                        // Reached below API 25, or when no earlier branch returned. The base
                        // params are used as they are unless their type is TYPE_TOAST, and only if
                        // the view has no parent yet; a TYPE_TOAST type is replaced with 2037 or
                        // TYPE_PHONE depending on canDrawOverlays.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || layoutParams.type != WindowManager.LayoutParams.TYPE_TOAST) {
                            if (authPresentationView.getParent() == null) {
                                presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                            }
                        } else {
                            if (!Settings.canDrawOverlays(AppContext.appContext)) {
                                layoutParams.type = 2037;
                            } else {
                                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                            }
                            presentation = AppUtil.showPresentation(windowManager, authPresentationView, layoutParams);
                        }
                    }
                    // Stores the result, which may be null, so the close paths can find the guide
                    // later.
                    authPresentation = presentation;
                }, 200L);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        };
        dialog.show();
        // Registered only on the first call; the receiver dismisses the guide when the system
        // broadcasts that system dialogs should close, and onDestroy unregisters it.
        if (getActivity() != null && closeReceiver == null) {
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (authPresentation != null && authPresentation.isShowing()) {
                        authPresentation.dismiss();
                    }
                }
            };
            getActivity().registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // Called with an empty callback after every auth dialog.
        AppUtil.startSeldomNotifyCheck(() -> { });
    }

    @Override
    public void loadData() {
        // Data loading for the base fragment goes through loadApps, the same path used after
        // access is granted.
        loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the time of each visit, written on every resume rather than only on creation.
        SharedPrefs.getPrefs().edit().putLong("enter_app_manager_page_time", System.currentTimeMillis()).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared lists that showAppList reads for preselection: the junk list every
        // time, the system-app list only when opened from the seldom-used notification.
        SharedPrefs.junkAppInfos.clear();
        if (TextUtils.equals(sourceFrom, "clean_seldom_from_notify")) {
            SharedPrefs.systemAppInfos.clear();
        }
        // Skipped if the auth dialog never ran, since the receiver is created only there.
        if (getActivity() != null && closeReceiver != null) {
            getActivity().unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void initStatusBar() {
        // Makes the page draw under a light status bar; API 23 and above set the light and
        // layout-fullscreen flags together, while older levels tint the status bar black with
        // AppUtil.
        Activity activity = getActivity();
        AppUtil.setFullScreenStatusBar(activity, true);
        AppUtil.setLightStatusBar(activity, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            AppUtil.setStatusBarColor(activity, Color.BLACK, 120);
        }
    }

    public final void loadApps() {
        // Returns early if the fragment is not attached, which covers calls from onActivityResult
        // after the view is gone.
        if (!isAdded() || isDetached() || getActivity() == null) return;
        // loadingView is null until initViews has run, so this also skips loading before the views
        // exist.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            AppUtil.loadCachedApps()
                    .subscribe(apps -> {
                        // Only an exact "notification" source is reported as such; every other
                        // caller, including a null source, is reported as the home button.
                        String from = TextUtils.equals(sourceFrom, "notification") ? "notification" : "home_btn_click_enter_app_manager";
                        String type = notificationType;
                        // The event records the cached app count and a fresh usage-access check,
                        // not the hasPermission field.
                        long appCount = AppUtil.getCachedAppCount();

                        EventBuilder eventBuilder = new EventBuilder();
                        eventBuilder.eventName = "$AppViewScreen";
                        eventBuilder.put("$url", "/app_manager");
                        eventBuilder.put("from", from);
                        eventBuilder.put("notification_type", type);
                        eventBuilder.put("total_app_count", appCount);
                        eventBuilder.put("is_have_app_manager_auth", AppUtil.hasUsageAccess());

                        Log.d("DataReportUtil", eventBuilder.toString());
                        eventBuilder.track();
                        showAppList(apps);

                        // The worker gets its own copy, as the list shown is sorted on this thread.
                        List<AppInfo> sizeApps = new ArrayList<>(apps);
                        // The list is shown once without sizes, then the worker calls showAppList
                        // again with sized results; showAppList moves its work to the UI thread,
                        // so it can be called from this thread.
                        new Thread(() -> AppUtil.loadPackageSizes(sizeApps, this::showAppList)).start();

                        // Each successful load without access prompts again; after a grant
                        // hasPermission is true and the reload skips this.
                        if (getContext() != null && !hasPermission) {
                            showAuthDialog(getContext(), "home_btn_click_enter_app_manager");
                        }
                    }, e -> {
                        // On error the empty panel is shown and the sort item is hidden.
                        e.printStackTrace();
                        showAppList(new ArrayList<>());
                    });
        }
    }

    public final void showAppList(List<AppInfo> apps) {
        // Returns quietly when the fragment has no activity, which can happen when the size worker
        // finishes late.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Null or empty input shows the empty panel and removes the sort action.
            if (apps == null || apps.size() == 0) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                hideSortMenu();
            } else {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // Preselection has two modes: the saved shared list when auto-select is on or the
                // source is the seldom notification, otherwise a usage rule that applies only with
                // access.
                boolean itemCheck = autoSelect;
                boolean isFromSeldom = TextUtils.equals(sourceFrom, "clean_seldom_from_notify");

                adapter.removeAllAppInfo();
                boolean hasAuth = AppUtil.hasUsageAccess();
                // Set from a fresh access check on each call.
                adapter.selectHelper.compactMode = hasAuth;
                if (itemCheck || isFromSeldom) {
                    // 读取已保存的应用列表并勾选
                    List<AppInfo> junkAppList = isFromSeldom ? SharedPrefs.systemAppInfos : SharedPrefs.junkAppInfos;
                    if (junkAppList != null && !junkAppList.isEmpty()) {
                        for (AppInfo junkApp : junkAppList) {
                            // indexOf relies on AppInfo equality; a match is checked and swapped
                            // in, so the list holds the saved object.
                            int index = apps.indexOf(junkApp);
                            if (index >= 0) {
                                junkApp.setCheck(true);
                                apps.set(index, junkApp);
                            }
                        }
                        // 将勾选的项设为已选
                        adapter.selectHelper.setSelectedApps(junkAppList);
                        // 更新检测时间戳
                        long currentTime = System.currentTimeMillis();
                        // The saved list is handed to the helper as a whole, including entries not
                        // found in apps, and the scan time is recorded only when that list had
                        // entries.
                        SharedPrefs.getPrefs().edit().putLong("last_scan_app_list_time", currentTime).apply();
                    }
                } else {
                    if (hasAuth) {
                        // An app is checked if it was never launched, or if its launch count is -1
                        // and it was last used more than expiredDay days ago. Example: with
                        // expiredDay 30, a -1 app last used 45 days ago is checked, and one used
                        // 10 days ago is not.
                        long expiredDay = AppContext.getDayForSppSort();
                        List<AppInfo> tempList = new ArrayList<>();
                        for (AppInfo app : apps) {
                            boolean isItemCheck = false;
                            if (app.getLaunchCount() == 0 ||
                                    (app.getLaunchCount() == -1 && System.currentTimeMillis() - app.getLastUsedTime() > TimeUnit.DAYS.toMillis(expiredDay))) {
                                isItemCheck = true;
                                app.setCheck(isItemCheck);
                                tempList.add(app);
                            }
                        }
                        adapter.selectHelper.setSelectedApps(tempList);
                    }
                }
                // Any selection sorts by index 1 (last used from API 22, name below it). With no
                // selection, a null app size on the first row selects the last option, name;
                // otherwise size is used. sortIndex follows so the popup marks the same row.
                if (adapter.selectHelper.selectedApps.size() > 0) {
                    Collections.sort(apps, sortOptions.get(1).comparator);
                    sortIndex = 1;
                } else {
                    // Only the first row is checked, so one app without a size decides the order
                    // for the whole list.
                    if (apps.get(0).getAppSize() == null) {
                        Collections.sort(apps, sortOptions.get(sortOptions.size() - 1).comparator);
                        sortIndex = sortOptions.size() - 1;
                    } else {
                        Collections.sort(apps, sortOptions.get(0).comparator);
                        sortIndex = 0;
                    }
                }
                // The adapter's rows are replaced with the sorted list and the bottom bar is
                // refreshed to match the new selection.
                adapter.getData().clear();
                adapter.addData(apps);
                updateSelectionViews();
            }
        });
    }
}
