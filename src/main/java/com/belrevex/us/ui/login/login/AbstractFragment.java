/*
 * Base fragment that, on attach, keeps the host activity, an arguments Bundle that is never null,
 * and the fragment's tag, then makes any touch on its root view hide the soft keyboard. viewType
 * and fragmentTag are static, so every subclass instance shares them. fragmentTag holds the tag of
 * whichever fragment attached last.
 */
package com.belrevex.us.ui.login.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrevex.us.util.AnimUtil;

public abstract class AbstractFragment extends Fragment
{
	protected Activity activity;
	protected Bundle arguments;

	public final static String	KEY_VIEW_TYPE	= "ViewType";
	public final static int		TYPE_1			= 1;
	public final static int		TYPE_2			= 2;
	public final static int		TYPE_3			= 3;

	public static int	viewType	= 0;

	private static String fragmentTag;

	@Override
	public void onAttach(Activity activity)
	{
		this.activity = activity;
		super.onAttach(activity);
		this.arguments = getArguments();
		// With no arguments an empty Bundle is stored, so subclasses such as ForgetPwdFragment can
		// read from arguments without a null check.
		if (this.arguments == null)
		{
			this.arguments = new Bundle();
		}
		 fragmentTag = getTag();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				AnimUtil.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so child views and click handling
                // still receive it.
                return false;
			}
			
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

}
