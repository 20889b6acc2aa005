/*
 * Shows a share menu that sends a fixed invitation to the app through WeChat, QQ, Weibo, SMS,
 * email, a QR-code screen or the clipboard. onCreate sets up the three share managers and reads an
 * optional event from the arguments. initViews finds the buttons and hides the bottom bar, and
 * initListeners makes this fragment the click listener for all ten of them. onClick first rewrites
 * shareContent to the invitation text and then picks a channel by view id. The SMS, email, QR and
 * copy helpers read that field, so they see the invitation only after onClick has set it.
 */
package com.belrevex.us.ui.login.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.upload.ErweimaActivity;

public class USShareAppFragment extends AbstractLoginFragment implements View.OnClickListener
{
	TextView weixinButton;
	TextView weixinCircleButton;
	TextView weiboButton;
	TextView qqButton;
	/**
	 * The three share managers are fetched and initialised in onCreate, so onClick and
	 * onActivityResult depend on onCreate having run first.
	 */
	UsSinaShareManCon weiboShare;
	QqShareManager qqShare;
	TextView usFriendButton;
	TextView qrCodeButton;
	TextView qqCircleButton;
	TextView emailButton;
	TextView phoneFriendButton;
	TextView urlButton;
	WeChatShare wechatShare;
	private FragmentActivity hostActivity;
	/**
	 * Each onClick replaces this value before it dispatches, so the SMS, email, QR and copy
	 * branches reached from onClick send the invitation text rather than this initial value.
	 */
	private String shareContent = "http://img5.imgtn.bdimg.com/it/u=3006460200,2315113593&fm=21&gp=0.jpg";
	private String shareTitle;

	/**
	 * Passed as the "type" extra when the QR-code screen is opened.
	 */
	public static final String SHARE_TYPE = "share";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		// The Weibo manager gets both the saved state and the host's launch intent; the QQ and
		// WeChat managers below get only the saved state.
		weiboShare = UsSinaShareManCon.getInstance(activity);
		weiboShare.initSdk(savedInstanceState, activity.getIntent());

		qqShare = QqShareManager.getInstance(activity);
		qqShare.init(savedInstanceState);

		wechatShare = WeChatShare.getInstance(activity);
		wechatShare.registerApp(savedInstanceState);

		// When no arguments were set, eventResult stays null.
		if (arguments != null)
		{
			eventResult = (UserEventResult) arguments.getSerializable(ShareInviteActivity.INVITE_BEAN_KEY);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.us_share_appview, container, false);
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
		LinearLayout bottom = (LinearLayout) view.findViewById(R.id.share_bottom);
		// The bottom bar in the shared layout is hidden on this screen only.
		bottom.setVisibility(View.GONE);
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

	UserEventResult eventResult;

	/**
	 * Every result goes to the base class first and then to both the Weibo and QQ managers.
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
		//默认的邀请内容
		shareContent = "Us.因为有你，便成了我们 " + "\n" + "可以和亲密的人一起记录的APP" + "\n" + "http://share.example";
		// An id that matches none of the cases below does nothing beyond the shareContent update
		// above.
		switch (v.getId())
		{
		case R.id.share_weixin:// 微信
			// setWebpageContent fills in the link, title, description and icon, which is decoded
			// from resources on every click, before shareWebpage sends it; the two WeChat cases
			// differ only in the boolean passed to shareWebpage.
			wechatShare.setWebpageContent("http://share.example", "Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP", BitmapFactory.decodeResource(activity.getResources(), R.mipmap.us_icon_z),
					1);
			wechatShare.shareWebpage(shareContent, false, "");
			break;
		case R.id.share_weixin_fcircle:// 朋友圈
			wechatShare.setWebpageContent("http://share.example", "Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP", BitmapFactory.decodeResource(activity.getResources(), R.mipmap.us_icon_z),
					1);
			wechatShare.shareWebpage(shareContent, true, "");
			break;
		case R.id.share_qq:// qq
			// The QQ friend and QQ Zone cases send identical content and differ only in the final
			// boolean.
			qqShare.shareToQQ("http://share.example", "Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP", "http://share.example", false);
			break;
		case R.id.share_weibo:// 微博
			// shareWebpage takes no arguments, so setShareInfo must come first to load the content
			// it sends.
			weiboShare.setShareInfo("http://share.example", "Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP", null, "可以和亲密的人一起记录的APP");
			weiboShare.shareWebpage();
			break;
		case R.id.share_qq_circle:// qq空间
			qqShare.shareToQQ("http://share.example", "Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP", "http://share.example", true);
			break;
		case R.id.share_phone_friend: // 手机好友
			// An empty number builds the URI "smsto:", which opens the compose screen with no
			// recipient and the invitation as the body.
			sendSms("", shareContent);
			break;
		case R.id.share_us_email:// 邮箱
			sendEmail();
			break;
		case R.id.share_erweima:
			// 二维码
			openQrCode();
			break;
		case R.id.share_url:// 复制URL
			copyUrl();
			break;
		}

	}

	private void openQrCode()
	{
		Intent intent = new Intent(getActivity(), ErweimaActivity.class);
		intent.putExtra("url", shareContent);
		intent.putExtra("type", SHARE_TYPE);
		startActivity(intent);
	}

	/**
	 * 复制URL
	 */
	private void copyUrl()
	{
		ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("copy", shareContent));
		Toast.makeText(getActivity(), "复制成功!", Toast.LENGTH_LONG).show();

	}

	/**
	 * Sends the invitation as the body with empty To and CC entries and a fixed subject, and the
	 * chooser lets the user pick the mail app. It returns 1 on every call.
	 */
	public int sendEmail()
	{
		String[] mailto =
		{ "" };
		String[] cc =
		{ "" };
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("plain/text");

		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Us.因为有你，便成了我们 ");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
		startActivity(Intent.createChooser(sendIntent, "mail test"));

		return 1;
	}

	/**
	 * The "sms_body" extra prefills the message text; the phone number is appended as-is after
	 * "smsto:".
	 */
	private void sendSms(String shareContactPhone, String shareContent)
	{

		Uri uri = Uri.parse("smsto:" + shareContactPhone);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.putExtra("sms_body", shareContent);
		startActivity(it);

	}
}
