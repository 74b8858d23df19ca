/*
 * A RelativeLayout that plays a one-shot exit animation, hides itself when the animation ends and,
 * if asked, finishes the hosting ShareActivity. The enabled flag keeps a second start from running
 * while one is in progress. release drops the context so that a pending end callback does nothing.
 */
package com.obtavan.auction.share;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obtavan.auction.activity.ShareActivity;

public class AnimLayout extends RelativeLayout {
	private Context context;
	/**
	 * Set false when an animation starts and back to true at its end; while false,
	 * startExitAnimation ignores calls.
	 */
	private boolean enabled = true;
	private Animation animation;

	public AnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnimLayout(Context context) {
		super(context);
		init(context);
	}

	public AnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		context = ctx;
	}

	public void startExitAnimation(int animId, final boolean finishActivity) {
		animation = AnimationUtils.loadAnimation(context, animId);
		if (null != animation && enabled) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					enabled = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After release the context is null, so the view is neither hidden nor
					// re-enabled and no activity is finished.
					if (null != context) {
						enabled = true;
						AnimLayout.this.setVisibility(View.GONE);
						if (finishActivity) {
							if (context instanceof ShareActivity) {
								((Activity) context).finish();
							}
						}
					}
				}
			});
			startAnimation(animation);
		}
	}

	public void release() {
		context = null;
		animation = null;
	}
}
