/*
 * Shows a grid of share targets for an uploaded photo and routes each tap to its handler. onCreate
 * unpacks a five-entry string array from the fragment arguments and prepares the Sina and QQ share
 * helpers, and initViews and initListeners bind the ten buttons to onClick. App targets store a
 * SHARETYPE in the arguments bundle and forward the whole bundle to ShareContentActivity. QQ zone,
 * email, SMS, QR code and copy-link are completed here instead, and each of them closes the host
 * activity. Activity results are relayed to both helpers so that their callbacks can complete.
 */
package com.belrevex.us.upload.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.ui.login.login.AbstractLoginFragment;
import com.belrevex.us.upload.ErweimaActivity;
import com.belrevex.us.upload.ShareContentActivity;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.loading.LoadingDialogManager;

public class UpUSShareFragment extends AbstractLoginFragment implements
		View.OnClickListener {
	/**
	 * Sent as the "type" extra when ErweimaActivity is opened from openQrCode.
	 */
	public static final String SHARE_TYPE = "share";
	TextView erweimaButton;
	TextView weixinButton;
	TextView weixinCircleButton;
	TextView qqButton;
	TextView weiboButton;
	TextView usFriendButton;
	TextView qqCircleButton;
	TextView usEmailButton;
	TextView phoneFriendButton;
	TextView urlButton;
	private FragmentActivity hostActivity;
	private String shareTitle;
	private String shareSubject;
	private String shareText;
	/**
	 * Placeholder only: onCreate replaces it with strings[0] before any click handler can read it.
	 */
	private String shareUrl = "http://img5.imgtn.bdimg.com/it/u=3006460200,2315113593&fm=21&gp=0.jpg";
	private String userName;
	private String photoUrl;

	UsSinaShareManCon shareHandler;
	QqShareHelper shareSdkHelper;
	private EventLogUploader statsRecorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Read by position: share URL, text, title, user name and photo URL. A missing array or
		 // one with fewer than five entries throws here, so the fragment cannot be created without
		 // them.
		 String[] strings = arguments.getStringArray("strings");
		 shareUrl = strings[0];
		 shareText = strings[1];
		 shareTitle = strings[2];
		 userName=strings[3];
		 photoUrl=strings[4];
		 hostActivity=getActivity();
		// Both helpers are set up before any view exists, because onActivityResult and the QQ zone
		// branch dereference them without null checks.
		shareHandler = UsSinaShareManCon.getInstance(activity);
		shareHandler.initSdk(savedInstanceState, activity.getIntent());
		statsRecorder=new EventLogUploader(hostActivity);
		shareSdkHelper=QqShareHelper.getInstance(activity);
		shareSdkHelper.initTencent(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.us_share_dview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initViews(View view) {
		weixinButton = (TextView) view.findViewById(R.id.share_weixin);
		weixinCircleButton = (TextView) view
				.findViewById(R.id.share_weixin_fcircle);
		qqButton = (TextView) view.findViewById(R.id.share_qq);
		weiboButton = (TextView) view.findViewById(R.id.share_weibo);
		usFriendButton = (TextView) view.findViewById(R.id.share_us_friend);
		qqCircleButton = (TextView) view.findViewById(R.id.share_qq_circle);
		usEmailButton = (TextView) view.findViewById(R.id.share_us_email);
		phoneFriendButton = (TextView) view
				.findViewById(R.id.share_phone_friend);
		urlButton = (TextView) view.findViewById(R.id.share_url);
		erweimaButton = (TextView) view.findViewById(R.id.share_erweima);
	}

	@Override
	public void initListeners() {
		weixinButton.setOnClickListener(this);
		weixinCircleButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		usFriendButton.setOnClickListener(this);
		qqCircleButton.setOnClickListener(this);
		usEmailButton.setOnClickListener(this);
		phoneFriendButton.setOnClickListener(this);
		urlButton.setOnClickListener(this);
		erweimaButton.setOnClickListener(this);
	}

	@Override
	public void handleMessage2(Message msg) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both helpers receive every result, whatever its requestCode, after the base class has
		// handled it.
		shareHandler.onActivityResult(requestCode, resultCode, data);
		shareSdkHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// set when the share is handled here and ShareContentActivity must not be opened
		boolean shortcut = false;
		// Every branch except the default first records a click timestamp under its own
		// ClickEvents key, so a tap is logged even if the share that follows fails.
		switch (v.getId()) {
		case R.id.share_weixin:
			// These SHARETYPE values are the constants UpUSShareSelTypeFragment switches on (21 is
			// SHARE_QQ_ZONE).
			arguments.putInt("SHARETYPE", UpUSShareSelTypeFragment.SHARE_WEIXIN);
			statsRecorder.putTimestamp(ClickEvents.SHARE_WXSS,
					System.currentTimeMillis());
			break;
		case R.id.share_weixin_fcircle:
			statsRecorder.putTimestamp(ClickEvents.SHARE_WXST,
					System.currentTimeMillis());
			arguments.putInt("SHARETYPE", UpUSShareSelTypeFragment.SHARE_WEIXIN_CIRCLE);
			break;
		case R.id.share_qq:
			statsRecorder.putTimestamp(ClickEvents.SHARE_QQ_PREFIX,
					System.currentTimeMillis());
			arguments.putInt("SHARETYPE", UpUSShareSelTypeFragment.SHARE_QQ);
			break;
		case R.id.share_weibo:
			statsRecorder.putTimestamp(ClickEvents.SHARE_SINA,
					System.currentTimeMillis());
			arguments.putInt("SHARETYPE", UpUSShareSelTypeFragment.SHARE_WEIBO);
			break;
		case R.id.share_us_friend:
			statsRecorder.putTimestamp(ClickEvents.SHARE_US_FRIENDS,
					System.currentTimeMillis());
			arguments.putInt("SHARETYPE", 21);
			break;
		case R.id.share_qq_circle:
			shortcut = true;
			statsRecorder.putTimestamp(ClickEvents.SHARE_QQ_SPACE,
					System.currentTimeMillis());
			// For example, userName "A" and shareTitle "B" give "A  B", which is passed as the
			// third argument to shareToQzone.
			String mUserName=userName+"  "+shareTitle;
			LogUtil2.debug("faceurl==", photoUrl);
	
         // The loading dialog is shown and dismissed around a single call on this thread, and then
         // the host is finished. The shortcut flag keeps the forwarding step below from running as
         // well.
         LoadingDialogManager.show("", activity);
		shareSdkHelper.shareToQzone(photoUrl, shareText, mUserName, shareTitle);
       LoadingDialogManager.dismiss();
       activity.finish();
			break;
		case R.id.share_us_email:
			// With userName "A" and shareTitle "B", this becomes "[A  B]", and the mail body reads
			// "我在us.上传了[A  B]的照片  " followed by shareText.
			String mUserEmali=userName+"  "+shareTitle;
			mUserEmali="["+mUserEmali+"]";
			shortcut = true;
			LoadingDialogManager.show("", activity);
			statsRecorder.putTimestamp(ClickEvents.SHARE_EMAIL,
					System.currentTimeMillis());
			shareByMail("我在us.上传了"+mUserEmali+"的照片  "+shareText);
			LoadingDialogManager.dismiss();
			 activity.finish();
			break;
		case R.id.share_phone_friend:
			   // Built in one step to the same bracketed form as the email case, so both messages
			   // read alike.
			   String mPhone="["+userName+"  "+shareTitle+"]";
			   shortcut = true;
			   LoadingDialogManager.show("", activity);
			statsRecorder.putTimestamp(ClickEvents.SHARE_CONTACTS,
					System.currentTimeMillis());
			// An empty number yields the URI "smsto:", which opens the SMS composer with no
			// recipient filled in.
			sendSms("", "我在us.上传了"+mPhone+"的照片  "+shareText);
			LoadingDialogManager.dismiss();
			activity.finish();
			break;
		case R.id.share_erweima:
			statsRecorder.putTimestamp(ClickEvents.SHARE_QRCODE,
					System.currentTimeMillis());
			// This returns instead of breaking, so ShareContentActivity is not started.
			// openQrCode finishes the host and opens ErweimaActivity with shareUrl and type
			// "share".
			openQrCode();
			return;
		case R.id.share_url:
			statsRecorder.putTimestamp(ClickEvents.SHARE_URL,
					System.currentTimeMillis());
			// copyUrl finishes the host itself. The return skips the forwarding step, exactly as
			// it does for the QR code case.
			copyUrl();
			return;
		default:
			break;
		}
		// onCreate has already read "strings" from this bundle, so it is never empty here. The
		// shortcut flag is therefore what decides, and the default branch also forwards.
		if (!arguments.isEmpty() && !shortcut) {
			Intent intent = new Intent(hostActivity, ShareContentActivity.class);
			// The whole bundle travels, so ShareContentActivity receives the original "strings"
			// array along with the SHARETYPE set above.
			intent.putExtras(arguments);
			startActivity(intent);
			hostActivity.finish();
		}
	}

	private void openQrCode() {
		getActivity().finish();
		Intent intent = new Intent(getActivity(), ErweimaActivity.class);
		intent.putExtra("url", shareUrl);
		intent.putExtra("type", SHARE_TYPE);
		startActivity(intent);

	}

	@SuppressWarnings("deprecation")
	private void copyUrl() {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		// The clip carries shareUrl as plain text under the label "copy".
		ClipData clip = ClipData.newPlainText("copy", shareUrl);

		clipboard.setPrimaryClip(clip);

		Toast.makeText(getActivity(), "复制成功!", Toast.LENGTH_LONG).show();
		getActivity().finish();
	}

	/**
	 * Returns 1 every time, and onClick ignores the result. Only EXTRA_TEXT carries the message;
	 * the subject is empty.
	 */
	public int shareByMail(String content) {
		String address[] = { "someone@mail.example" };
		String cc[] = { "test" };
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("plain/text");
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		mailIntent.putExtra(android.content.Intent.EXTRA_CC, "cc");
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		// The chooser lets the user pick which app handles the ACTION_SEND intent.
		startActivity(Intent.createChooser(mailIntent, "mail test"));
		return 1;
	}

	private void sendSms(String number, String body) {
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		// "sms_body" is the extra that SMS apps read to prefill the message text.
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}

	@Override
	public void onMessage(Message msg) {

	}

}
