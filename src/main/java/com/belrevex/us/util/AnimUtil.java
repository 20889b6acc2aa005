package com.belrevex.us.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

/**
 * View animations of the screens. The four-argument fade forms take "hide" first (true fades out,
 * false fades in); the three-argument animateVisibility takes "show" first and also sets the
 * visibility.
 */
public class AnimUtil {

	private static final int SHORT_DURATION = 300;

	/**
	 * A short press: shrinks the view a little and back.
	 */
	public static void animate(View view) {
		ScaleAnimation scale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(100);
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		view.startAnimation(scale);
	}

	public static void animate(boolean hide, View view, int duration, int delay) {
		AlphaAnimation alpha = hide ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
		alpha.setDuration(duration);
		alpha.setStartOffset(delay);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}

	public static void animateAlpha(boolean hide, View view, int duration, int delay) {
		animate(hide, view, duration, delay);
	}

	public static void animateToggle(boolean hide, View view, int duration, int delay) {
		animate(hide, view, duration, delay);
	}

	public static void animateVisibility(boolean hide, View view, int duration, int delay) {
		if (!hide) {
			view.setVisibility(View.VISIBLE);
		}
		animate(hide, view, duration, delay);
	}

	public static void animateVisibility(final boolean show, final View view, long duration) {
		AlphaAnimation alpha = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		alpha.setDuration(duration);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (show) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!show) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(alpha);
	}

	/**
	 * An item going into (or out of) edit mode shrinks a little and comes back.
	 */
	public static void animateEditMode(boolean editMode, View view, Animation.AnimationListener listener) {
		float to = editMode ? 0.95f : 1.05f;
		ScaleAnimation scale = new ScaleAnimation(1f, to, 1f, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(SHORT_DURATION / 2);
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		scale.setAnimationListener(listener);
		view.startAnimation(scale);
	}

	public static void animateModeChange(boolean editMode, View view, Animation.AnimationListener listener) {
		animateEditMode(editMode, view, listener);
	}

	/**
	 * A removed item fades and shrinks away.
	 */
	public static void animateRemove(View view, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(SHORT_DURATION);
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}

	public static void translate(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
			Animation.AnimationListener listener) {
		TranslateAnimation move = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		move.setDuration(SHORT_DURATION);
		move.setAnimationListener(listener);
		view.startAnimation(move);
	}

	public static void animateTranslate(View view, float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, Animation.AnimationListener listener) {
		translate(view, fromXDelta, toXDelta, fromYDelta, toYDelta, listener);
	}

	/**
	 * Slides the view out to the right (close), then hides it, or shows it and slides it in from the right.
	 */
	public static void slideView(final boolean close, final View view) {
		if (!close) {
			view.setVisibility(View.VISIBLE);
		}
		TranslateAnimation slide = close
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		slide.setDuration(SHORT_DURATION);
		slide.setFillAfter(true);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (close) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(slide);
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Stops whatever animation the activity's window still runs.
	 */
	public static void clearAnimations(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().getDecorView().clearAnimation();
		}
	}
}
