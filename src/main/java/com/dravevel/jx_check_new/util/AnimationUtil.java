/*
 * Static helpers that animate a view from code and keep no state. Two use property animators to
 * grow the view from nothing to full size or spin it one full turn over five seconds. The third
 * uses a view animation to grow it from its own centre in 300 ms, and each starts at once.
 */
package com.dravevel.jx_check_new.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 动画工具类
 */
public class AnimationUtil {

    /**
     * @param view
     * @method 缩放动画
     */
    public static void setScaleAnimation(View view){
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);//由0播放到1
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);//由0播放到1
        AnimatorSet set = new AnimatorSet();
        set.play(scaleY).with(scaleX);//两个动画同时开始
        // The duration set on the AnimatorSet applies to both child animators, so X and Y grow in
        // step over 5000 ms.
        set.setDuration(5000);//时间间隔
        set.start();
    }

    /**
     * @param view
     * @method 旋转动画
     */
    public static void setRotationAnimation(View view){
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360f); ;
        rotation.setDuration(5000);
        rotation.start();
    }

    /**
     * @param view
     * @method 缩放进入动画
     */
    public static void enterAnimation(final View view){
        //以自身中心为缩放点，由0放大到1
        ScaleAnimation enterAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        enterAnimation.setDuration(300);//设置动画播放300毫秒
        view.startAnimation(enterAnimation);
    }

}
