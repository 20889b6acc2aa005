package com.belrevex.us.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: emoji text, text measuring, images, keyboard and starting
 * activities with extras.
 */
public class SystemUtil {

	/**
	 * Fills in the extras of the Intent that startActivity*WithConfigurer starts.
	 */
	public interface IntentConfigurer {
		void configure(Intent intent);
	}

	public static CharSequence buildEmojiText(Context context, String text) {
		return EmojiSpanUtil.buildEmojiSpannable(context, text, false);
	}

	public static CharSequence formatText(Context context, String text) {
		return buildEmojiText(context, text);
	}

	public static float measureTextWidth(TextView textView, String text) {
		return textView.getPaint().measureText(text == null ? "" : text);
	}

	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
		Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
	}

	/**
	 * Writes the bitmap as JPEG at quality 50, the quality the native compressor is given.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
		} catch (IOException e) {
			LogUtil.error("SystemUtil", "saveBitmap " + path + " " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.error("SystemUtil", "saveBitmap close " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The native JPEG library is built for ARMv7 only.
	 */
	public static boolean canUseNativeCompress() {
		return isArmV7Cpu();
	}

	public static boolean isArmV7Cpu() {
		for (String abi : Build.SUPPORTED_ABIS) {
			if ("armeabi-v7a".equals(abi)) {
				return true;
			}
		}
		return false;
	}

	public static void showKeyboard(Context context, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void clearFocusAndHide(Context context, EditText editText) {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void focusAndShowKeyboard(EditText editText) {
		showKeyboard(editText.getContext(), editText);
	}

	public static void startActivityWithConfigurer(Context context, Class<?> clazz, IntentConfigurer configurer) {
		Intent intent = new Intent(context, clazz);
		if (configurer != null) {
			configurer.configure(intent);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResultWithConfigurer(Context context, Class<?> clazz, int requestCode,
			IntentConfigurer configurer) {
		Intent intent = new Intent(context, clazz);
		if (configurer != null) {
			configurer.configure(intent);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
