/*
 * Matches stored cleaning rules against files in external storage and sorts the hits into ad,
 * temp, app-cache and uninstall entries. doInBackground calls collectJunk, which loads every rule
 * from JunkRepository and runs matchRule on each. For each rule it also reports the rule's package
 * as the scan path and the fraction of rules done. matchRule fills the category lists and allJunk
 * and reports each hit to the JunkRuleScanCallback. onPostExecute then deduplicates the ad, temp
 * and cache lists, stores them on the shared AppConfig and marks the stage finished; onStop and
 * the cancel path end the stage early instead.
 */
package app.junk.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import app.channel.FileUtils;

import app.base.contract.JunkRuleScanObserver;
import app.clean.AppConfig;
import app.clean.JunkRepository;
import app.clean.JunkRuleScanCallback;
import app.clean.context.AppContextHolder;
import app.stats.EventTracker;
import snap.clean.boost.fast.security.master.util.AppUtil;

import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Async task to scan app's junks based on a set of rules.
 */
public class AppJunkScanTask extends DelayedTask<Void, Void, Void> {
    public JunkRuleScanObserver listener;
    /**
     * totalRules and scannedRules drive the progress fraction; for example, 3 of 12 rules scanned
     * gives 0.25.
     */
    public int totalRules;
    public int scannedRules;
    /**
     * Hit lists for each category, read by onPostExecute: adJunk gets ad and log hits, tempJunk
     * gets temp hits and cacheJunk gets app-cache parent entries.
     */
    public List<JunkInfo> adJunk = new ArrayList<>();
    public List<JunkInfo> tempJunk = new ArrayList<>();
    public List<JunkInfo> cacheJunk = new ArrayList<>();
    // Loaded on the first scan
    public List<String> ignoredPackages;
    /**
     * An empty set lets every rule's package through; a non-empty set limits matching to the
     * packages it holds.
     */
    public Set<String> allowedPackages = new HashSet();
    /**
     * Everything found in the current collectJunk run, cleared when the run starts and returned by
     * it. It holds temp and ad entries, cache parents and uninstall children.
     */
    public List<JunkInfo> allJunk = new ArrayList();

    public AppJunkScanTask(JunkRuleScanObserver listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        ((JunkRuleScanCallback) listener).config.cancelAll();
        ((JunkRuleScanCallback) listener).config.junkRuleDone = true;
        AppConfig.notifyAllDone(((JunkRuleScanCallback) listener).config);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... params) {
        ((JunkRuleScanCallback) listener).config.junkRuleDone = false;
        collectJunk();
        if (listener != null) {
            ((JunkRuleScanCallback) listener).onRuleProgress(1.0f);
        }
        return null;
    }

    @Override
    public void onCancelled(Void result) {
        super.onCancelled(result);
        if (listener != null) {
            ((JunkRuleScanCallback) listener).onRuleScanFinished();
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.finish(result);
        // Deduplication happens here, after the background walk, so a path matched by two rules is
        // stored once when JunkInfo's equals treats the two entries as equal.
        List<JunkInfo> adList = removeDuplicates(adJunk);
        List<JunkInfo> tempList = removeDuplicates(tempJunk);
        List<JunkInfo> cacheList = removeDuplicates(cacheJunk);
        AppConfig config = ((JunkRuleScanCallback) listener).config;
        config.junkRuleDone = true;
        AppConfig.setRuleFinished(config, true);
        // The casts hold because removeDuplicates builds an ArrayList. Ad and log hits go to
        // logJunks, temp hits to systemJunks and cache parents to bigFileJunks.
        config.logJunks = (ArrayList<JunkInfo>) adList;
        config.systemJunks = (ArrayList<JunkInfo>) tempList;
        config.bigFileJunks = (ArrayList<JunkInfo>) cacheList;
        // Each listener marks its uninstall group with state 3; success is persisted under
        // "app_junk_rule_scan_worker_if_succeed".
        for (AppConfig.ScanCallback scanCallback : ((JunkRuleScanCallback) this.listener).config.listeners ) {
            scanCallback.updateGroupState(
                    GarbageType.TYPE_UNINSTALL,
                    3);
        }
        config.setJunkRuleSucceed(true);
        AppConfig.notifyAllDone(((JunkRuleScanCallback) this.listener).config);
    }

    @Override
    public void onProgressUpdate(Void[] values) {
        super.onProgressUpdate(values);
    }

    public List<JunkInfo> collectJunk() {
        // Locking on this keeps two collectJunk calls on the same task from clearing and filling
        // allJunk at the same time.
        synchronized (this) {
            allJunk.clear();
            // A cancelled task reports its finish once, from onCancelled.
            if (isCancelled()) {
                return null;
            } else {
                Context context = AppContextHolder.appContext;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appContext");
                    throw null;
                }
                List<AppJunkRule> appJunkRules = JunkRepository.getInstance(context).getAllRules();
                // totalRules is set before the loop, so the first progress value already has its
                // denominator. An empty rule list leaves the loop with nothing to do.
                totalRules = appJunkRules.size();
                // Loaded once and reused by later calls; matchRule skips uninstall rules whose
                // package appears in this list.
                if (ignoredPackages == null) {
                    ignoredPackages = AppUtil.getInstalledPackages();
                }
                for (AppJunkRule tempAppJunkRule : appJunkRules) {
                    if (isCancelled()) {
                        // Returns the hits gathered before the cancel, unlike the null returned
                        // when the task was cancelled before the loop.
                        return allJunk;
                    } else {
                        EventTracker.log("+ getfromdatabase:" + tempAppJunkRule.toString());
                        matchRule(tempAppJunkRule);
                        if (listener != null) {
                            String pn = tempAppJunkRule.getPn();
                            // A rule with no package name throws through
                            // Intrinsics.checkNotNullParameter, which ends the scan with an
                            // exception.
                            if (pn == null) {
                                Intrinsics.checkNotNullParameter(pn, "path");
                                throw null;
                            }
                            for (AppConfig.ScanCallback scanCallback : ((JunkRuleScanCallback) listener).config.listeners) {
                                scanCallback.updateScanPath(pn);
                            }
                        }
                        // The counter rises even when the rule matched nothing, so progress tracks
                        // rules and not hits.
                        scannedRules++;
                        if (listener != null) {
                            ((JunkRuleScanCallback) listener).onRuleProgress(((float) scannedRules) / (((float) totalRules) * 1.0f));
                        }
                    }
                }
                return allJunk;
            }
        }
    }

    /**
     * A rule is used only if allowedPackages is empty or holds its package. Each CleanRule is then
     * tried in turn, with cancellation checked before each one, and rules marked "carefully_clean"
     * are skipped. Rule paths are appended as text to the external storage path, so they need a
     * leading separator, as in "/Android/x".
     */
    public final void matchRule(AppJunkRule rule) {
        if (allowedPackages.isEmpty() || allowedPackages.contains(rule.getPn())) {
            for (CleanRule cleanRule : rule.getRules()) {
                if (isCancelled()) {
                    return;
                }
                if (!TextUtils.equals(cleanRule.getReaction(), "carefully_clean")) {
                    switch (cleanRule.getType()) {
                        case "ad":
                        case "log":
                        case "temp": {
                            File file = new File(Environment.getExternalStorageDirectory() + cleanRule.getPath());
                            // A missing path produces nothing for ad, log and temp rules.
                            if (!file.exists()) {
                                break;
                            }
                            JunkInfo junk = new JunkInfo();
                            junk.setCheck(true);
                            junk.setPath(file.getAbsolutePath());
                            if (file.isFile()) {
                                junk.setJunkSize(file.length());
                            } else {
                                junk.setJunkSize(FileUtils.getFolderSize(file));
                            }
                            switch (cleanRule.getType()) {
                                case "temp":
                                    junk.setJunkType(GarbageType.TYPE_TEMP);
                                    junk.setJunkName(file.getName());
                                    if (junk.getJunkSize() <= 0) {
                                        // continue moves on to the next CleanRule, so an empty
                                        // file or folder is neither stored nor reported.
                                        continue;
                                    }
                                    tempJunk.add(junk);
                                    allJunk.add(junk);
                                    if (listener != null) {
                                        ((JunkRuleScanCallback) listener).onRuleJunkFound(junk);
                                    }
                                    break;
                                case "log":
                                case "ad":
                                    // Log and ad rules share TYPE_AD and the adJunk list.
                                    junk.setJunkType(GarbageType.TYPE_AD);
                                    junk.setJunkName(file.getName());
                                    if (junk.getJunkSize() <= 0) {
                                        continue;
                                    }
                                    adJunk.add(junk);
                                    allJunk.add(junk);
                                    if (listener != null) {
                                        ((JunkRuleScanCallback) listener).onRuleJunkFound(junk);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case "cache": {
                            HashSet set = new HashSet();
                            // Each cache rule builds its own parent, so two cache rules for one
                            // package give two parents.
                            JunkInfo root = createJunkInfo(rule, GarbageType.TYPE_APP_CACHE);
                            String pkg = rule.getPn();
                            File file = new File(Environment.getExternalStorageDirectory() + cleanRule.getPath());
                            JunkInfo junk = null;
                            if (file.exists()) {
                                junk = new JunkInfo();
                                junk.setCheck(true);
                                junk.setPath(file.getAbsolutePath());
                                junk.setJunkSize(file.isFile() ? file.length() : FileUtils.getFolderSize(file));
                                junk.setJunkType(GarbageType.TYPE_APP_CACHE);
                                junk.setPackageName(pkg);
                                try {
                                    Context context = AppContextHolder.appContext;
                                    if (context == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("appContext");
                                        throw null;
                                    }
                                    // Looks up the app's label; if the lookup throws, for example
                                    // because the package is not installed, the stack trace is
                                    // printed and the entry goes on without a name.
                                    ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).applicationInfo;
                                    Context labelContext = AppContextHolder.appContext;
                                    if (labelContext == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("appContext");
                                        throw null;
                                    }
                                    junk.setJunkName(applicationInfo.loadLabel(labelContext.getPackageManager()).toString());
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }
                            // The parent's size grows by the child's size. The parent, not the
                            // child, goes to allJunk and to the listener.
                            if (junk != null && TextUtils.equals(cleanRule.getType(), "cache") && junk.getJunkSize() > 0 && set.add(junk)) {
                                root.getChildren().add(junk);
                                root.setJunkSize(root.getJunkSize() + junk.getJunkSize());
                                allJunk.add(root);
                                if (listener != null) {
                                    ((JunkRuleScanCallback) listener).onRuleJunkFound(root);
                                }
                            }
                            // Only parents that received a child with a positive size reach
                            // cacheJunk.
                            if (!(root.getChildren().isEmpty() || root.getJunkSize() <= 0)) {
                                cacheJunk.add(root);
                            }
                            break;
                        }
                        case "uninstall": {
                            // Skips uninstall rules for packages that appear in ignoredPackages,
                            // the list taken from AppUtil.getInstalledPackages.
                            if (ignoredPackages.contains(rule.getPn())) {
                                break;
                            }
                            JunkInfo junk = createJunkInfo(rule, GarbageType.TYPE_UNINSTALL);
                            File file = new File(Environment.getExternalStorageDirectory() + cleanRule.getPath());
                            if (!file.exists()) {
                                break;
                            }
                            JunkInfo junkInfo = new JunkInfo();
                            junkInfo.setCheck(true);
                            junkInfo.setChild(true);
                            junkInfo.setPath(file.getAbsolutePath());

                            if (file.isFile()) {
                                junkInfo.setJunkSize(file.length());
                            } else {
                                junkInfo.setJunkSize(FileUtils.getFolderSize(file));
                            }
                            junkInfo.setJunkType(GarbageType.TYPE_UNINSTALL);
                            junkInfo.setPackageName(rule.getPn());
                            // The child's name comes from rule.getApp() and is not loaded from the
                            // package manager.
                            junkInfo.setJunkName(rule.getApp());
                            // The child is attached to its parent and reported only when a
                            // listener exists and the child holds bytes; the parent itself is not
                            // added to any list.
                            if (listener != null && junkInfo.getJunkSize() > 0) {
                                junk.addChild(junkInfo);
                                ((JunkRuleScanCallback) listener).onRuleJunkFound(junkInfo);
                            }
                            if (junkInfo.getJunkSize() <= 0) {
                                break;
                            }
                            // For uninstall hits allJunk receives the child entry, unlike cache
                            // hits, where the parent is stored.
                            allJunk.add(junkInfo);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns a copy of the list without duplicates, keeping the original order.
     */
    public static List<JunkInfo> removeDuplicates(List<JunkInfo> junks) {
        // Equality comes from JunkInfo's equals and hashCode, and the LinkedHashSet keeps first
        // occurrences in order, so [a, b, a] becomes [a, b].
        List list = new ArrayList(junks);
        HashSet set = new LinkedHashSet(list.size());
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Builds a checked top-level entry for a rule's package and category; the caller fills in the
     * path, name, size and children.
     */
    public final JunkInfo createJunkInfo(AppJunkRule rule, GarbageType category) {
        JunkInfo result = new JunkInfo();
        result.setCheck(true);
        result.setJunkType(category);
        result.setChild(false);
        result.setPackageName(rule.getPn());
        return result;
    }


}
