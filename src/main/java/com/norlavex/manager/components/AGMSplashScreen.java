/*
 * A full-screen View that shows an image over an Activity's content and then fades itself away.
 * show() attaches it to the Activity given at construction through addContentView, sized to match
 * the parent. dismissDelayed() waits delayMillis on a Handler, then runs an alpha fade lasting
 * durationMillis. When the fade ends, the view is hidden, detached and the Callback is invoked.
 * showOneTime() runs the two in order. The context must be an Activity, because show() casts the
 * stored context and the constructors keep it only in that case.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norlavex.manager.utils.AGMDebugUtil;

public class AGMSplashScreen extends View {
    /**
     * Default wait in milliseconds before the fade starts; the four- and five-argument
     * constructors overwrite it after delegating.
     */
    private long delayMillis = 2500;
    private long durationMillis = 300;
    /**
     * Stays null when the two- or four-argument constructor is used; onAnimationEnd checks for
     * null before calling it.
     */
    private Callback callback;
    private Context mContext;

    /**
     * Invoked after the fade ends and removal has been attempted; the Void return carries nothing,
     * so implementations return null.
     */
    public interface Callback {
        public Void onEnd();
    }

    /**
     * @param context
     * @param resid   闪屏图片资源id
     */
    public AGMSplashScreen(Context context, int resid) {
        super(context);
        this.setBackgroundResource(resid);
        if (context instanceof Activity)
            mContext = context;
        else
            AGMDebugUtil.logErrorPrint("context is not a activity");
    }

    /**
     * @param context
     * @param resid    闪屏图片资源id
     * @param callback 转场动画结束回调
     */
    public AGMSplashScreen(Context context, int resid, Callback callback) {
        super(context);
        this.setBackgroundResource(resid);
        if (context instanceof Activity)
            mContext = context;
        else
            AGMDebugUtil.logErrorPrint("context is not a activity");
        // A null callback is replaced by a no-op, so callers of this constructor may pass null.
        if (callback != null) {
            this.callback = callback;
        } else {
            this.callback = new Callback() {
                @Override
                public Void onEnd() {
                    return null;
                }
            };
        }
    }

    /**
     * @param context
     * @param resid        闪屏图片资源id
     * @param delayMillis  闪屏持续时长
     * @param durationMillis 转场动画时长
     */
    public AGMSplashScreen(Context context, int resid, long delayMillis, long durationMillis) {
        // Delegation runs first and sets the image and context, then the timing fields replace
        // their defaults.
        this(context, resid);
        this.delayMillis = delayMillis;
        this.durationMillis = durationMillis;
    }

    /**
     * @param context
     * @param resid        闪屏图片资源id
     * @param delayMillis  闪屏持续时长
     * @param durationMillis 转场动画时长
     * @param callback     转场动画结束回调
     */
    public AGMSplashScreen(Context context, int resid, long delayMillis, long durationMillis, Callback callback) {
        this(context, resid, callback);
        this.delayMillis = delayMillis;
        this.durationMillis = durationMillis;
    }

    public void show() {
        // Skipping when a parent exists keeps repeated show() calls from adding the view a second
        // time, which the framework rejects for a view that already has a parent.
        if (getParent() == null) {
            ((Activity) mContext).addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismissDelayed() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread, where the animation must also start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fades from fully opaque (1) to fully transparent (0); with the defaults the fade
                // starts 2500 ms after the call and ends at 2800 ms.
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(durationMillis);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // isShown() is false once the view is detached or hidden, so a
                            // repeated end does not try to remove it again; the parent is cast to
                            // ViewGroup because addContentView placed it in one.
                            if (isShown()) {
                                setVisibility(GONE);
                                ((ViewGroup) getParent()).removeView(AGMSplashScreen.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The callback runs whether or not the view was still shown, and also
                        // after a removal that threw.
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }
                });
                startAnimation(animation);
            }
        }, delayMillis);
    }

    /**
     * show->dismissDelayed
     */
    public void showOneTime() {
        // Attach first so the delayed fade animates a view that is already on screen.
        show();
        dismissDelayed();
    }

}
