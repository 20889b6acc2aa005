/*
 * Developer settings screen that shows available and total memory, lets the user override the API
 * base URL, and toggles MyApp's DEBUG_ONLINE flag. A saved address is kept in PreferenceHelper
 * under EXCLUSIVE_OPEN_IP_KEY and pushed into ApiUrls; reset clears it and calls ApiUrls.init().
 * The two debug rows act as one toggle: only the visible row has a click listener, and clicking it
 * swaps visibility and listeners and flips the flag. Clicks reach onClickEvent through the base
 * class.
 */
package com.belrevex.us.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.WindowToast;
import com.belrevex.us.util.cache.PreferenceHelper;

public class ExclusiveAct extends CommonTitleBaseFragmentActivity {

	/**
	 * Preference key for the saved base URL; an empty value means no saved address.
	 */
	public static String EXCLUSIVE_OPEN_IP_KEY = "sp_key_exclusive_open_ip";

	private TextView tvAvailableMemory;
	private TextView tvMemoried;
	private Button replaceButton;
	private Button resetButton;
	RelativeLayout switchDebugOpen;
	RelativeLayout switchDebugClose;
	private EditText addressEdit;

	/**
	 * 设置标题类型
	 */
	@Override
	public int getTitleStyle() {

		titleManager.changeTitleInfo(2, "",
				"专属功能", 1, "日志");
		return 1;
	}

	@Override
	public void onRightClick(View view) {

	}

	@Override
	protected void initParams() {
		contentView = (ViewGroup) View.inflate(context,
				R.layout.exclusive_layout, null);
	}

	@Override
	protected void initContentViews() {

		tvAvailableMemory = (TextView) findViewById(R.id.tv_available_memory);
		tvMemoried = (TextView) findViewById(R.id.tv_memoried);
		replaceButton = (Button) findViewById(R.id.bt_replace);
		resetButton = (Button) findViewById(R.id.bt_reset);

		switchDebugClose = (RelativeLayout) findViewById(R.id.switch_debug_close);
		switchDebugOpen = (RelativeLayout) findViewById(R.id.switch_debug_open);

		addressEdit = (EditText) findViewById(R.id.tv_address);

		tvAvailableMemory.setText(PhoneInfoUtil.getAvailMemoryText(this));
		tvMemoried.setText(PhoneInfoUtil.getTotalMemoryText(this));

		// A saved non-empty address is shown with the cursor at its end; otherwise the current
		// ApiUrls.baseUrl is shown.
		String serverAddress = PreferenceHelper.getString(
				EXCLUSIVE_OPEN_IP_KEY, "");

		if (StringUtil.isNotEmpty(serverAddress)) {
			addressEdit.setText(serverAddress);
			addressEdit.setSelection(serverAddress.length());
		} else {
			addressEdit.setText(ApiUrls.baseUrl);
		}

		boolean DebugModel = MyApp.Instance().DEBUG_ONLINE;
		LogUtil2.logLong("TAG", "ISDEBUGONLING:" + DebugModel);

		// The initial state mirrors DEBUG_ONLINE, and the hidden row's listener is cleared so that
		// only the visible row can change the flag.
		if (MyApp.Instance().DEBUG_ONLINE) {
			switchDebugOpen.setVisibility(View.VISIBLE);
			switchDebugClose.setVisibility(View.GONE);
			switchDebugOpen.setOnClickListener(this);
			switchDebugClose.setOnClickListener(null);
		} else {

			switchDebugClose.setVisibility(View.VISIBLE);
			switchDebugOpen.setVisibility(View.GONE);
			switchDebugClose.setOnClickListener(this);
			switchDebugOpen.setOnClickListener(null);
		}

	}

	/**
	 * Called from initListeners to wire the replace and reset buttons.
	 */
	protected void initView() {
		replaceButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	public void onViewClick(View view) {
		
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.bt_replace:
			String address = addressEdit.getEditableText().toString();
			// Accepted only if non-empty and containing "http" somewhere in the text; a value
			// without "http" is rejected with a toast and nothing is saved.
			if (StringUtil.isNotEmpty(address) && address.contains("http")) {
				PreferenceHelper.putString(EXCLUSIVE_OPEN_IP_KEY, address);
				// Updates both the static field and setBaseUrl, and the address is saved so this
				// screen shows it when it is opened again.
				ApiUrls.baseUrl = address;
				ApiUrls.setBaseUrl(address);
			} else {
				WindowToast.showWindowToast("地址输入不合法", this);
			}
			break;
		case R.id.bt_reset:
			// Storing an empty string makes the next opening of this screen fall back to showing
			// ApiUrls.baseUrl.
			PreferenceHelper.putString(EXCLUSIVE_OPEN_IP_KEY, "");
			ApiUrls.init();
			break;
		case R.id.switch_debug_close:
			// Clicking the visible "closed" row turns debug on and makes the "open" row the only
			// clickable one.
			MyApp.Instance().DEBUG_ONLINE = true;
			switchDebugClose.setVisibility(View.GONE);
			switchDebugOpen.setVisibility(View.VISIBLE);
			switchDebugOpen.setOnClickListener(this);
			switchDebugClose.setOnClickListener(null);
			break;
		case R.id.switch_debug_open:
			// The reverse of the case above: the "closed" row becomes clickable again and debug is
			// turned off.
			switchDebugOpen.setVisibility(View.GONE);
			switchDebugClose.setVisibility(View.VISIBLE);
			switchDebugClose.setOnClickListener(this);
			switchDebugOpen.setOnClickListener(null);
			MyApp.Instance().DEBUG_ONLINE = false;
			break;
		}
	}

	@Override
	protected void initListeners() {
		initView();
	}

	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode,
			Intent intent) {
		
	}

	@Override
	protected void onStartSafe() {
		
	}

	@Override
	protected void onDestroySafe() {
		
	}

	@Override
	protected void onStopSafe() {
		
	}

}
