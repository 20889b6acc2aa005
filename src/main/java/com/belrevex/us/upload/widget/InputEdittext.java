/*
 * An EditText that, once setIsFromDynamic(true) is called, takes over the back key. On back it
 * shows a toast, clears the background and child views of the InputeHuradle given to
 * setInputhandle, and reports the key as handled. Every other key, and back while the flag is
 * false, goes through the normal EditText dispatch.
 */
package com.belrevex.us.upload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHuradle;

public class InputEdittext extends EditText {

	/**
	 * Must be set through setInputhandle before back is pressed with fromDynamic true, because
	 * dispatchKeyEvent uses it without a null check.
	 */
	private InputeHuradle faceViewer;

	private boolean fromDynamic = false;

	public InputEdittext(Context context) {
		super(context);
	}

	public InputEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InputEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.fromDynamic) {

				Toast.makeText(this.getContext(), "返回", Toast.LENGTH_LONG).show();
			faceViewer.setBackground(null);
			faceViewer.removeAllViews();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void setIsFromDynamic(boolean b) {
		fromDynamic = b ;
	}
	
	// 控制键盘的收起或者弹出
	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	public void setInputhandle(InputeHuradle inputHandle) {
		faceViewer = inputHandle;
	}
	
}
