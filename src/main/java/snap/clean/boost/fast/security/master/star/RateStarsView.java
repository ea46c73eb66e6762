/*
 * A five-star rating widget: a row of star images with a shine image layered on top. Touching a
 * star changes the rate and hides the shine. Lifting the finger dismisses the attached RateDialog
 * and opens either the app's Play Store page (rate 5) or a feedback email chooser. When the window
 * first gains focus, one animation sweeps the shine across. selectedRate, shineVisible and
 * needTouchStar are the shared state read by refreshStars, the touch and focus handlers, and
 * RateAutoIncrementer.
 */
package snap.clean.boost.fast.security.master.star;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.stats.EventTracker;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.channel.AppContext;
import app.channel.StatsStateKt;
import app.rate.dialog.RateDialog;
import app.rate.dialog.StarsAnimatorListener;

import snap.clean.boost.fast.security.master.util.AppUtil;
import snap.clean.boost.fast.security.master.R;

public final class RateStarsView
        extends FrameLayout {
    /**
     * The three star drawables are empty for stars after the selected one, full for stars before
     * it, and current for the selected star itself. refreshStars picks among them.
     */
    public final int emptyStarRes;
    public final int fullStarRes;
    /**
     * Created on the first qualifying focus gain and then kept, so a non-null value stops the
     * sweep from being built again. refreshStars may cancel it.
     */
    public AnimatorSet animatorSet;
    public final int currentStarRes;
    /**
     * A RateAutoIncrementer bound to this view; it advances the rate only while shineVisible is
     * true.
     */
    public final Runnable rateTicker;
    public final int shineImageRes;
    public ImageView shineView;
    /**
     * Star ImageViews in left-to-right insertion order; index i stands for rate i + 1.
     */
    public List<ImageView> starViews;
    public RateStarsView.OnRateSelectedListener rateListener;
    /**
     * Zero means no star is selected, and refreshStars then draws all five stars empty.
     */
    public int selectedRate;
    /**
     * Starts true. The first touch that changes the rate sets it to false, which hides the shine
     * and stops RateAutoIncrementer.
     */
    public boolean shineVisible = true;
    /**
     * When false, touches go to the default FrameLayout handling, no focus sweep starts, and
     * refreshStars sets the shine view to GONE.
     */
    public boolean needTouchStar = true;

    public RateStarsView(Context context) {
        super(context);
        this.fullStarRes = R.drawable.rate_star_full;
        this.emptyStarRes = R.drawable.rate_star_normal;
        this.currentStarRes = R.drawable.rate_star_current;
        this.shineImageRes = R.drawable.rate_star_shine;
        this.rateTicker = new RateAutoIncrementer(this);
        this.initViews();
    }

    public RateStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fullStarRes = R.drawable.rate_star_full;
        this.emptyStarRes = R.drawable.rate_star_normal;
        this.currentStarRes = R.drawable.rate_star_current;
        this.shineImageRes = R.drawable.rate_star_shine;
        this.rateTicker = new RateAutoIncrementer(this);
        this.initViews();
    }

    /**
     * Builds the horizontal star row and the shine overlay. Both constructors call it last, after
     * the drawable ids and the ticker are set.
     */
    public final void initViews() {
        LinearLayout container = new LinearLayout(this.getContext());
        container.setOrientation(0);
        this.starViews = new ArrayList<>();

        for (int i = 0; i < 5; ++i) {
            ImageView iv = new ImageView(this.getContext());
            iv.setImageResource(this.emptyStarRes);
            // Width wraps the drawable and height matches the parent. Every star except the fifth
            // gets a 15 dp end margin, so margins appear only between stars.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
            if (i != 4) {
                lp.setMarginEnd(AppUtil.dpToPx(this.getContext(), 15.0F));
            }

            iv.setLayoutParams(lp);
            container.addView(iv);
            List<ImageView> stars = this.starViews;
            if (stars != null) {
                stars.add(iv);
            }
        }

        this.addView(container);
        this.shineView = new ImageView(this.getContext());
        ImageView shine = this.shineView;
        if (shine != null) {
            shine.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
        }

        shine = this.shineView;
        if (shine != null) {
            shine.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        shine = this.shineView;
        if (shine != null) {
            shine.setImageResource(this.shineImageRes);
        }

        // The shine is added after the star row, so it is drawn above the stars.
        this.addView(this.shineView);
        // selectedRate is still 0 here, so this paints every star empty and shows the shine.
        this.refreshStars(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true for every event, so the child star views never receive touches and the
        // whole gesture goes to onTouchEvent.
        if (ev != null) {
            return true;
        } else {
            throw new IllegalArgumentException("Parameter specified as non-null is null: method snap.clean.boost.fast.security.master.star.RateStarsView.onInterceptTouchEvent(Landroid/view/MotionEvent;)Z");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            if (this.needTouchStar) {
                float x = event.getX();
                float y = event.getY();
                List<ImageView> stars = this.starViews;
                if (stars != null) {
                    int i = 0;

                    // Finds the star whose position and measured size contain the touch point. For
                    // example, a touch inside the third star gives rate 3. A touch in the margin
                    // between stars changes nothing.
                    for (int count = stars.size(); i < count; ++i) {
                        ImageView star = stars.get(i);
                        if (x >= star.getX() && x < star.getX() + (float) star.getMeasuredWidth()
                                && y >= star.getY() && y < star.getY() + (float) star.getMeasuredHeight()) {
                            int touchedRate = i + 1;
                            // The view refreshes only when the rate actually changes. That refresh
                            // leaves shineVisible false and cancels the sweep.
                            if (touchedRate != this.selectedRate) {
                                this.selectedRate = touchedRate;
                                this.shineVisible = false;
                                this.refreshStars(true);
                            }
                            break;
                        }
                    }
                }

                // Action 1 is ACTION_UP. On lift, the current rate is delivered whether or not
                // this gesture changed it.
                if (event.getAction() == 1) {
                    RateStarsView.OnRateSelectedListener listener = this.rateListener;
                    if (listener != null) {
                        int chosenRate = this.selectedRate;
                        // The listener is cast to RateDialog, so it must be one. The dialog is
                        // dismissed before the follow-up screen opens.
                        Dialog dialog = (RateDialog) listener;
                        dialog.dismiss();
                        // Only rate 5 leads to the store. Rates 1 to 4, and 0 when no star was
                        // touched, lead to the feedback mail.
                        if (chosenRate > 4) {
                            StatsStateKt.setNeedShowScoreGuide(true);
                            Context ctx = dialog.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
                            Intent playIntent = new Intent("android.intent.action.VIEW");
                            Context appContext = ctx.getApplicationContext();
                            boolean installed;
                            // Google services framework present?
                            if (appContext != null) {
                                try {
                                    appContext.getPackageManager().getPackageInfo("com.google.android.gsf", 4);
                                    installed = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                    installed = false;
                                }
                            } else {
                                installed = false;
                            }
                            if (installed) {
                                appContext = ctx.getApplicationContext();
                                if (appContext != null) {
                                    try {
                                        appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
                                        installed = true;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        installed = false;
                                    }
                                } else {
                                    installed = false;
                                }

                                if (installed) {
                                    playIntent.setData(Uri.parse("market://details?id=" + ctx.getPackageName()));
                                    Intrinsics.checkExpressionValueIsNotNull(playIntent.setPackage("com.android.vending"), "playIntent.setPackage(Go…Utils.PACKAGE_PLAY_STORE)");
                                } else {
                                    playIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
                                }
                            } else {
                                playIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
                            }

                            ctx.startActivity(playIntent);
                        } else {
                            Context ctx = dialog.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
                            // The feedback address comes from remote config under
                            // "feed_back_email" and is wrapped in a SENDTO chooser titled with
                            // share_via.
                            Uri mailUri = Uri.parse("mailto:" + AppContext.remoteConfig.getString("feed_back_email"));
                            Intent chooser = android.content.Intent.createChooser(new Intent("android.intent.action.SENDTO", mailUri), AppUtil.getString(R.string.share_via));
                            Intrinsics.checkExpressionValueIsNotNull(chooser, "Intent.createChooser(int…ring(R.string.share_via))");
                            if (!(ctx instanceof Activity)) {
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            ctx.startActivity(chooser);
                            // Toast duration 1 is LENGTH_LONG.
                            Toast.makeText(dialog.getContext(), R.string.rate_feedback_toast, 1).show();
                        }
                    }
                }

                // A touch-enabled view consumes every event, including touches outside any star.
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            throw new IllegalArgumentException("Parameter specified as non-null is null: method snap.clean.boost.fast.security.master.star.RateStarsView.onTouchEvent(Landroid/view/MotionEvent;)Z");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The sweep is built at most once, because animatorSet stays non-null after the first
            // start and later focus gains skip this block.
            if (this.shineVisible && this.animatorSet == null && this.needTouchStar) {
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.shineView, "alpha", new float[]{0.0F, 1.0F});
                Intrinsics.checkExpressionValueIsNotNull(fadeIn, "fadeIn");
                // fadeIn covers 0–200 ms and fadeOut covers 1800–2000 ms. The shine is therefore
                // fully opaque for most of the 2000 ms translation and transparent by its end.
                fadeIn.setDuration(200L);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.shineView, "alpha", new float[]{1.0F, 0.0F});
                Intrinsics.checkExpressionValueIsNotNull(fadeOut, "fadeOut");
                fadeOut.setDuration(200L);
                fadeOut.setStartDelay(1800L);
                ImageView shine = this.shineView;
                int shineWidth;
                if (shine != null) {
                    shineWidth = shine.getMeasuredWidth();
                } else {
                    shineWidth = 0;
                }

                // sweep across the view, ending with three quarters of the shine past the edge
                float distance = (float) this.getMeasuredWidth() - (float) shineWidth * 3 / 4.0F;
                // Layout direction 1 is right-to-left, where the sweep moves leftward.
                if (ViewCompat.getLayoutDirection(this) == 1) {
                    distance = -distance;
                }

                // For example, a 600 px wide view with a 200 px shine gives 600 − 150 = 450 px, or
                // −450 px when the layout is right-to-left.
                ObjectAnimator translation = ObjectAnimator.ofFloat(this.shineView, "translationX", new float[]{0.0F, distance});
                Intrinsics.checkExpressionValueIsNotNull(translation, "translation");
                translation.setDuration(2000L);
                this.animatorSet = new AnimatorSet();
                AnimatorSet set = this.animatorSet;
                if (set != null) {
                    set.playTogether(fadeIn, fadeOut, translation);
                }

                set = this.animatorSet;
                if (set != null) {
                    set.setInterpolator(new LinearInterpolator());
                }

                set = this.animatorSet;
                if (set != null) {
                    set.addListener(new StarsAnimatorListener(this));
                }

                try {
                    AnimatorSet toStart = this.animatorSet;
                    if (toStart != null) {
                        toStart.start();
                    }
                } catch (NullPointerException e) {
                    EventTracker.logException(e.getMessage(), e);
                    throw e;
                }
            }
        }

    }

    /**
     * Repaints the stars from selectedRate: indices below rate − 1 are full, index rate − 1 is
     * current and the rest are empty. Rate 3 gives full, full, current, empty, empty; rate 0 gives
     * all empty; a rate above 5 gives all full.
     */
    public final void refreshStars(boolean skipAnim) {
        List<ImageView> stars = this.starViews;
        ImageView view;
        if (stars != null) {
            int i = 0;

            for (int count = stars.size(); i < count; ++i) {
                view = stars.get(i);
                int rate = this.selectedRate;
                int res;
                if (i < rate - 1) {
                    res = this.fullStarRes;
                } else if (i == rate - 1) {
                    res = this.currentStarRes;
                } else {
                    res = this.emptyStarRes;
                }

                view.setImageResource(res);
            }

            // Visibility codes: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
            if (this.shineVisible) {
                view = this.shineView;
                if (view != null) {
                    view.setImageResource(this.shineImageRes);
                }

                view = this.shineView;
                if (view != null) {
                    view.setVisibility(0);
                }
            } else {
                // The running sweep is cancelled only when skipAnim is set; otherwise it keeps
                // animating the hidden view.
                if (skipAnim) {
                    AnimatorSet set = this.animatorSet;
                    if (set != null) {
                        set.cancel();
                    }
                }

                view = this.shineView;
                if (view != null) {
                    view.clearAnimation();
                }

                view = this.shineView;
                if (view != null) {
                    view.setVisibility(4);
                }
            }
        }

        // This step runs after the branch above and sets the shine's final visibility from
        // needTouchStar alone: VISIBLE when touch is enabled, GONE otherwise.
        view = this.shineView;
        if (view != null) {
            int visibility;
            if (this.needTouchStar) {
                visibility = 0;
            } else {
                visibility = 8;
            }

            view.setVisibility(visibility);
        }

    }

    /**
     * Same as setSelectedRate, but the caller decides whether a hidden shine's sweep is cancelled.
     */
    public final void setRate(int rate, boolean skipAnim) {
        this.selectedRate = rate;
        this.refreshStars(skipAnim);
    }

    /**
     * Always refreshes with skipAnim true. RateAutoIncrementer and the score guide screen set the
     * rate through this method.
     */
    public final void setSelectedRate(int rate) {
        this.selectedRate = rate;
        this.refreshStars(true);
    }

    public final boolean getNeedTouchStar() {
        return this.needTouchStar;
    }

    /**
     * Only stores the flag, which takes effect at the next refresh, touch or focus change. Set it
     * before setSelectedRate so the refresh uses the new value.
     */
    public final void setNeedTouchStar(boolean needTouchStar) {
        this.needTouchStar = needTouchStar;
    }

    public final int getSelectedRate() {
        return this.selectedRate;
    }

    public final void setOnRateSelectedListener(RateStarsView.OnRateSelectedListener onRateSelectedListener) {
        this.rateListener = onRateSelectedListener;
    }

    /**
     * A marker with no methods. onTouchEvent casts the listener to RateDialog, so any other
     * implementation fails at that cast on touch-up.
     */
    public interface OnRateSelectedListener {
    }
}
