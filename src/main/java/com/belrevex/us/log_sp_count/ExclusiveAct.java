/*
 * Shows a screen with the device's available and total memory and a pair of debug switch rows.
 * initParams inflates the layout into contentView. initContentViews then looks up the views, fills
 * in the memory texts and sets the API base URL from the address view's text. initListeners makes
 * the activity itself the click listener for both switch rows, and onViewClick opens a window
 * through WindowUtils using the application context.
 */
package com.belrevex.us.log_sp_count;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.WindowUtils;

public class ExclusiveAct extends CommonTitleBaseFragmentActivity {
	
	private TextView availableMemoryText;
	private TextView memoryText;
	RelativeLayout debugOpenLayout,debugCloseLayout;
	private TextView addressText;

	@Override
	protected void initContentViews() {
		// The base class made contentView (inflated in initParams) this activity's content, so
		// the lookups below find its views.
		availableMemoryText = (TextView) findViewById(R.id.tv_available_memory);
		memoryText = (TextView) findViewById(R.id.tv_memoried);
		
		debugCloseLayout = (RelativeLayout) findViewById(R.id.switch_debug_close);
		debugOpenLayout = (RelativeLayout) findViewById(R.id.switch_debug_open);
		
		//修改ip接口
		addressText = (TextView) findViewById(R.id.tv_address);
	   
		//设置数据
		availableMemoryText.setText(PhoneInfoUtil.getAvailMemoryText(this));
		memoryText.setText(PhoneInfoUtil.getTotalMemoryText(this));
		// The base URL is whatever text tv_address holds when the views are set up, and it is read
		// only this once.
		HttpInterface.setApiBaseUrl(addressText.getText().toString());
	}

	@Override
	protected void initListeners() {
		
		// Uses the fields assigned in initContentViews, so that call must come first. Passing this
		// works because the base class implements View.OnClickListener.
		debugCloseLayout.setOnClickListener(this);
		debugOpenLayout.setOnClickListener(this);
	}

	@Override
	protected void initParams() {
		contentView = (ViewGroup) View.inflate(context, R.layout.exclusive_layout, null);
	}

	@Override
	protected void onClickEvent(View v) {
		// 切换调试开关的显示状态
		switch (v.getId()) {
		case R.id.switch_debug_close:
			debugCloseLayout.setVisibility(View.GONE);
			debugOpenLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.switch_debug_open:
			debugOpenLayout.setVisibility(View.GONE);
			debugCloseLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroySafe() {
		
	}

	@Override
	protected void onStartSafe() {
		
	}

	@Override
	protected void onStopSafe() {
		
	}

	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode,
			Intent data) {
		
	}

	@Override
	public int getTitleStyle() {
		titleManager.changeTitleInfo(2, "", "专属功能", 1, "日志");
		return 1;
	}

	@Override
	public void onRightClick(View v) {
	}
	
	/**
	 * 点击事件
	 */
	public void onViewClick(View view){
		WindowUtils.showWindow(MyApp.context);
	}

}
