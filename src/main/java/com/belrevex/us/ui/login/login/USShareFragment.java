/*
 * Shows a share menu for a URL taken from the fragment arguments and, for social channels, hands
 * the choice on to ShareContentActivity. onCreate reads the first entry of the "strings" argument
 * array into shareUrl and sets up the Weibo and QQ managers. Every click records a timestamp
 * through EventLogUploader. Social buttons store a SHARETYPE code in the arguments bundle, and
 * onClick then forwards that whole bundle to ShareContentActivity and finishes the host. The SMS,
 * email, QR and copy buttons act directly, and the QR and copy paths close the host themselves.
 */
package com.belrevex.us.ui.login.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.upload.ErweimaActivity;
import com.belrevex.us.upload.ShareContentActivity;

public class USShareFragment extends AbstractLoginFragment implements View.OnClickListener
{
	TextView weixinButton;
	TextView weixinCircleButton;
	TextView weiboButton;
	TextView qqButton;
	UsSinaShareManCon weiboShare;
	QqShareManager qqShare;
	TextView usFriendButton;
	TextView qrCodeButton;
	TextView qqCircleButton;
	TextView emailButton;
	TextView phoneFriendButton;
	TextView urlButton;
	private FragmentActivity hostActivity;
	/**
	 * The initial value is replaced in onCreate, so the click handlers only ever see the URL from
	 * the arguments.
	 */
	private String shareUrl = "http://img5.imgtn.bdimg.com/it/u=3006460200,2315113593&fm=21&gp=0.jpg";
	private String pendingText;
	public static final String SHARE_TYPE = "share";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// arguments must be non-null and must hold a "strings" array with at least one element, or
		// this line throws. For example, {"a", "b"} yields "a", and any later entries are ignored.
		shareUrl = arguments.getStringArray("strings")[0];
		hostActivity = getActivity();
		// Both managers are set up here because onActivityResult forwards results to them.
		weiboShare = UsSinaShareManCon.getInstance(activity);
		weiboShare.initSdk(savedInstanceState, activity.getIntent());

		qqShare = QqShareManager.getInstance(activity);
		qqShare.init(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.us_share_dview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initViews(View view)
	{

		weixinButton = (TextView) view.findViewById(R.id.share_weixin);
		weixinCircleButton = (TextView) view.findViewById(R.id.share_weixin_fcircle);
		qqButton = (TextView) view.findViewById(R.id.share_qq);
		weiboButton = (TextView) view.findViewById(R.id.share_weibo);
		usFriendButton = (TextView) view.findViewById(R.id.share_us_friend);
		qqCircleButton = (TextView) view.findViewById(R.id.share_qq_circle);
		emailButton = (TextView) view.findViewById(R.id.share_us_email);
		phoneFriendButton = (TextView) view.findViewById(R.id.share_phone_friend);
		urlButton = (TextView) view.findViewById(R.id.share_url);
		qrCodeButton = (TextView) view.findViewById(R.id.share_erweima);
	}

	@Override
	public void initListeners()
	{
		weixinButton.setOnClickListener(this);
		weixinCircleButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		usFriendButton.setOnClickListener(this);
		qqCircleButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		phoneFriendButton.setOnClickListener(this);
		urlButton.setOnClickListener(this);
		qrCodeButton.setOnClickListener(this);

	}

	@Override
	public void handleMessage2(Message msg)
	{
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

	@Override
	public void onMessage(Message msg)
	{
	}

	/**
	 * Results reach the base class first and then both share managers.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		weiboShare.onActivityResult(requestCode, resultCode, data);
		qqShare.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		// Each case logs the click time for its channel before acting. Us friends puts 21, the
		// same SHARETYPE as QQ Zone.
		switch (v.getId())
		{
		case R.id.share_weixin:// 微信
			// putInt replaces any earlier SHARETYPE, so only the channel chosen in this click is
			// forwarded.
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_WX);
			EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS, System.currentTimeMillis());
			break;
		case R.id.share_weixin_fcircle:// 朋友圈
			EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST, System.currentTimeMillis());
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_WX_CIRCLE);
			break;
		case R.id.share_qq:// qq好友
			EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_PREFIX, System.currentTimeMillis());
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_QQ);
			break;
		case R.id.share_weibo:// 微博

			EventLogUploader.putTimestamp(ClickEvents.SHARE_SINA, System.currentTimeMillis());
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_WEIBO);
			break;
		case R.id.share_qq_circle:// qq空间

			EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_SPACE, System.currentTimeMillis());
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_QZONE);
			break;
		case R.id.share_us_friend:// us好友

			EventLogUploader.putTimestamp(ClickEvents.SHARE_US_FRIENDS, System.currentTimeMillis());
			arguments.putInt("SHARETYPE", 21);
			break;
		case R.id.share_phone_friend: // 手机好友
			EventLogUploader.putTimestamp(ClickEvents.SHARE_CONTACTS, System.currentTimeMillis());
			// The body is the bare share URL, sent with no recipient.
			sendSms("", shareUrl);
			break;
		case R.id.share_us_email:// 邮箱
			EventLogUploader.putTimestamp(ClickEvents.SHARE_EMAIL, System.currentTimeMillis());
			// The email uses fixed addresses and text and does not include shareUrl.
			sendEmail();
			break;
		case R.id.share_erweima:
			EventLogUploader.putTimestamp(ClickEvents.SHARE_QRCODE, System.currentTimeMillis());
			// 二维码
			openQrCode();
			// Returning here skips the SHARETYPE hand-off below; openQrCode has already closed the
			// host.
			return;
		case R.id.share_url:// 复制URL
			EventLogUploader.putTimestamp(ClickEvents.SHARE_URL, System.currentTimeMillis());
			copyUrl();
			return;
		}

		// Only the social channels set SHARETYPE, so the SMS and email cases do not hand off here.
		// The host is finished after the
		// launch, so Back does not return to this menu.
		if (arguments.containsKey("SHARETYPE"))
		{
			Intent intent = new Intent(hostActivity, ShareContentActivity.class);
			// putExtras copies every argument, so ShareContentActivity receives both the "strings"
			// array and the chosen SHARETYPE.
			intent.putExtras(arguments);
			startActivity(intent);
			hostActivity.finish();
		}

	}

	private void openQrCode()
	{
		// finish() only requests the close, so getActivity() and startActivity below still work
		// within this same call.
		getActivity().finish();
		Intent intent = new Intent(getActivity(), ErweimaActivity.class);
		intent.putExtra("url", shareUrl);

		intent.putExtra("type", SHARE_TYPE);
		startActivity(intent);
	}

	/**
	 * 复制URL
	 */
	private void copyUrl()
	{
		ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("copy", shareUrl));
		Toast.makeText(getActivity(), "复制成功!", Toast.LENGTH_LONG).show();
		// The menu closes once the URL is on the clipboard, which is why copyUrl returns without
		// the hand-off.
		getActivity().finish();
	}

	/**
	 * Opens a mail chooser with fixed recipient, CC, subject and body values and returns 1 on
	 * every call.
	 */
	public int sendEmail()
	{
		String EAPP_NAME = "user@mail.example";
		String[] mailto =
		{ EAPP_NAME };
		String[] cc =
		{ "test" };
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("plain/text");

		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(android.content.Intent.EXTRA_CC, "cc");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, cc);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "测试Email Intent");
		startActivity(Intent.createChooser(sendIntent, "mail test"));

		return 1;
	}

	/**
	 * The "sms_body" extra prefills the message, and an empty number gives "smsto:", which has no
	 * recipient.
	 */
	private void sendSms(String shareContactPhone, String shareContent)
	{

		Uri uri = Uri.parse("smsto:" + shareContactPhone);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.putExtra("sms_body", shareContent);
		startActivity(it);

	}
}
