/*
 * Builds a splash entrance animation in which a view grows from zero to full size about its own
 * centre while fading from transparent to opaque.
 */
package com.example.uhou.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class MyAnimation {
	public static AnimationSet splashAnimation() {
		// 缩放动画
		ScaleAnimation animScale = new ScaleAnimation(0, 1, 0, 
				1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animScale.setDuration(500);
		// Fill-after holds the view at full size and opacity once the half-second run ends,
		// instead of snapping back.
		animScale.setFillAfter(true);
		// 渐变动画
		AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
		animAlpha.setDuration(500);
		animAlpha.setFillAfter(true);
		// 动画集合, 同时执行动画
		AnimationSet animSet = new AnimationSet(true);
		// 添加动画
		animSet.addAnimation(animScale);
		// 渐变效果
		animSet.addAnimation(animAlpha);
		return animSet;
	}
}
