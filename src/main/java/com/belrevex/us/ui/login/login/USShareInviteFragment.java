/*
 * Shows the invite-sharing buttons and sends each tap to a channel: WeChat web page, QQ, SMS,
 * email, the QR-code screen or a clipboard copy. onCreate reads the invite bean, the group flag
 * and the group id from the arguments. onClick blocks repeat taps with clickPending, logs a click
 * timestamp, then builds the text from the invite bean. For group invites it first fetches the
 * text from the server through sendInviteContent. The shareContent field is shared state: each
 * path writes it just before the email, QR or copy helper reads it, and several paths finish the
 * host activity afterwards.
 */
package com.belrevex.us.ui.login.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.event.InviteTxtContent;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.upload.ErweimaActivity;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.net.URL;

public class USShareInviteFragment extends AbstractLoginFragment implements
		View.OnClickListener {

	private FragmentActivity hostActivity;
	private int shareRequestCount = 0;

	TextView weixinView, inviteTitleView, weixinCircleView, qqView, weiboView,
			usFriendView, qqCircleView, erweimaView, usEmailView,
			phoneFriendView, urlView;
	UsSinaShareManCon sinaShareHelper;
	WeChatShare weChatShareHelper;
	QqShareManager qqHelper;
	UserEventResult inviteResult;
	String shareTitle;
	String shareDescription = "";
	/**
	 * The starting value is never read by the email, QR or copy paths, because each of them
	 * assigns shareContent before calling its helper.
	 */
	private String shareContent = "http://img5.imgtn.bdimg.com/it/u=3006460200,2315113593&fm=21&gp=0.jpg";
	String shareParam;
	// 是否正在分享中
	boolean clickPending;
	private static final String INVITE_TYPE = "invite";
	/**
	 * Static and public, so it outlives this fragment; it is set true on a WeChat tap and is never
	 * reset within this class.
	 */
	public static boolean weixinShared = false;

	/**
	 * Read from GROUP_INVITE_KEY; it changes the button labels and makes every share button fetch
	 * its text from the server instead of using the invite bean.
	 */
	private boolean isGroupInvite = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();

		// Each share helper is set up with the saved state, and the Weibo helper also gets the
		// activity's intent, before any tap can reach it.
		sinaShareHelper = UsSinaShareManCon.getInstance(activity);
		sinaShareHelper.initSdk(savedInstanceState, activity.getIntent());

		qqHelper = QqShareManager.getInstance(activity);
		qqHelper.init(savedInstanceState);

		weChatShareHelper = WeChatShare.getInstance(activity);
		weChatShareHelper.registerApp(savedInstanceState);

		// onClick reads inviteResult on every tap, so these arguments must carry the invite bean
		// under INVITE_BEAN_KEY.
		if (arguments != null) {
			inviteResult = (UserEventResult) arguments
					.getSerializable(ShareInviteActivity.INVITE_BEAN_KEY);
			isGroupInvite = arguments.getBoolean(
					ShareInviteActivity.GROUP_INVITE_KEY, false);
			// The group id; it is passed unchanged as the first argument of getInviteTextContent.
			shareParam = arguments.getString(ShareInviteActivity.GROUP_ID_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.us_share_inviteview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void initViews(View parent) {
		weixinView = (TextView) parent.findViewById(R.id.share_weixin);
		inviteTitleView = (TextView) parent.findViewById(R.id.tv_invite_title);
		erweimaView = (TextView) parent.findViewById(R.id.share_erweima);
		// 从小组邀请来的
		if (isGroupInvite) {
			inviteTitleView.setText("添加小组成员");
			erweimaView.setText("面对面邀请好友加入小组");
		}
		weixinCircleView = (TextView) parent
				.findViewById(R.id.share_weixin_fcircle);
		qqView = (TextView) parent.findViewById(R.id.share_qq);
		weiboView = (TextView) parent.findViewById(R.id.share_weibo);
		usFriendView = (TextView) parent.findViewById(R.id.share_us_friend);
		qqCircleView = (TextView) parent.findViewById(R.id.share_qq_circle);
		usEmailView = (TextView) parent.findViewById(R.id.share_us_email);
		phoneFriendView = (TextView) parent
				.findViewById(R.id.share_phone_friend);
		urlView = (TextView) parent.findViewById(R.id.share_url);
	}

	@Override
	public void initListeners() {

		weixinView.setOnClickListener(this);
		weixinCircleView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		usFriendView.setOnClickListener(this);
		qqCircleView.setOnClickListener(this);
		usEmailView.setOnClickListener(this);
		phoneFriendView.setOnClickListener(this);
		urlView.setOnClickListener(this);
		erweimaView.setOnClickListener(this);
	}

	@Override
	public void handleMessage2(Message msg) {
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onResume() {

		super.onResume();
		// Returning from an external share app or chooser re-enables the buttons.
		clickPending = false;

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both helpers get the result so the Weibo and QQ SDK callbacks can run, then the loading
		// dialog is hidden and the host activity is closed.
		sinaShareHelper.onActivityResult(requestCode, resultCode, data);
		qqHelper.onActivityResult(requestCode, resultCode, data);
		LoadingDialogManager.dismiss();
		// 分享后关闭当前页面
		getActivity().finish();

	}

	@Override
	public void onClick(View v) {

		// The first tap claims the guard and any later tap returns at once, until one of the reset
		// points clears it.
		if (!clickPending) {
			clickPending = true;
		} else {
			return;
		}
		// This default title is what the SMS, email and URL paths put before the link.
		shareTitle = inviteResult.getInvite_title();
		/* 微信分享 */
		switch (v.getId()) {
		case R.id.share_weixin:
			LoadingDialogManager.show("", activity);
			weixinShared = true;
			EventLogUploader.putTimestamp(ClickEvents.INVITE_WX,
					System.currentTimeMillis());

			if (isGroupInvite) {
				// Type codes are "0" for WeChat, "1" for QQ and "2" for the text channels,
				// matching the branches in sendInviteContent's onSuccess.
				sendInviteContent("0", R.id.share_weixin);
			} else {
				shareDescription = "可以和亲密的人一起记录的APP";
				shareTitle = inviteResult.getInvite_title();
				// The cover image URL is the file base URL from ApiUrls with the bean's relative
				// cover path appended.
				shareWebPage(inviteResult.getInvite_link(), shareTitle,
						shareDescription, ApiUrls.getFileUrl()
								+ inviteResult.getCover_url());
			}
			break;

		case R.id.share_weixin_fcircle:
			// 微信朋友圈分享
			Toast.makeText(hostActivity, "微信xia", Toast.LENGTH_SHORT);

			EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST,
					System.currentTimeMillis());
			// Only records the type in arguments, under the same "SHARETYPE" key that
			// USShareSelTypeFragment reads.
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_WX_CIRCLE);
			// No share is started here, so the guard is released right away.
			clickPending = false;
			break;
		case R.id.share_qq:
			QqShareManager.shareMode = 1;

			EventLogUploader.putTimestamp(ClickEvents.INVITE_QQ,
					System.currentTimeMillis());

			if (isGroupInvite) {
				sendInviteContent("1", R.id.share_qq);
			} else {
				// The product title is wrapped in 「」 and then removed from the invite title to
				// form the description, e.g. title "A" and invite title "「A」xyz" give description
				// "xyz". If the invite title is null, shareDescription keeps its earlier value.
				shareTitle = "「" + inviteResult.getTitle() + "」";
				if (inviteResult.getInvite_title() != null)
					shareDescription = inviteResult.getInvite_title().replace(
							shareTitle, "");

				qqHelper.shareToQQ(inviteResult.getInvite_link(), shareTitle,
						shareDescription,
						ApiUrls.getFileUrl() + inviteResult.getCover_url(),
						false);

			}
			break;
		case R.id.share_weibo:

			// 微博分享
			EventLogUploader.putTimestamp(ClickEvents.SHARE_SINA,
					System.currentTimeMillis());
			arguments.putInt("SHARETYPE", USShareSelTypeFragment.SHARE_WEIBO);
			clickPending = false;
			break;

		/* 短信分享 */
		case R.id.share_phone_friend:
			EventLogUploader.putTimestamp(ClickEvents.INVITE_CONTACTS,
					System.currentTimeMillis());
			if (isGroupInvite) {
				sendInviteContent("2", R.id.share_phone_friend);
			} else {
				// Title and link are joined with no separator, and the empty phone number leaves
				// the recipient blank.
				sendSms("", shareTitle + inviteResult.getInvite_link());
			}

			break;
		/* 邮箱分享 */
		case R.id.share_us_email:
			EventLogUploader.putTimestamp(ClickEvents.INVITE_EMAIL,
					System.currentTimeMillis());

			if (isGroupInvite) {
				sendInviteContent("2", R.id.share_us_email);
			} else {
				shareContent = shareTitle + inviteResult.getInvite_link();
				shareByEmailAndFinish();
			}
			break;
		/* 面对面邀请 */
		case R.id.share_erweima:
			EventLogUploader.putTimestamp(ClickEvents.INVITE_QRCODE,
					System.currentTimeMillis());
			if (isGroupInvite) {
				sendInviteContent("2", R.id.share_erweima);
			} else {
				shareContent = inviteResult.getInvite_link();
				showQrAndFinish();
			}
			break;
		/* 分享网址 */
		case R.id.share_url:
			EventLogUploader.putTimestamp(ClickEvents.INVITE_URL,
					System.currentTimeMillis());
			if (isGroupInvite) {
				sendInviteContent("2", R.id.share_url);
			} else {
				shareContent = shareTitle + inviteResult.getInvite_link();
				copyAndFinish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The three helpers below all finish the host right after starting their work; the started
	 * activity still opens on top of the task.
	 */
	private void shareByEmailAndFinish() {
		sendEmail();
		if (activity != null) {
			activity.finish();
		}
	}

	private void copyAndFinish() {
		copyToClipboard();
		if (activity != null) {
			activity.finish();
		}
	}

	private void showQrAndFinish() {
		openQrCode();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 邀请
	 */
	private void sendInviteContent(final String type, final int buttonId) {
		// Shows the loading dialog, then asks eventApi for invite text for this group and type.
		// Only a BaseResult holding an InviteTxtContent is acted on.
		LoadingDialogManager.show("", activity);
		eventApi.getInviteTextContent(shareParam, type,
				new SceneCallback() {

					@Override
					public void onError(Request response, Exception e) {
						// On error the dialog is hidden and taps are allowed again.
						LoadingDialogManager.dismiss();
						clickPending = false;
					}

					@Override
					public void onSuccess(Object response) {
						if (response instanceof BaseResult) {
							Object result = ((BaseResult) response)
									.getResult();
							if (result instanceof InviteTxtContent) {
								InviteTxtContent invite = (InviteTxtContent) result;
								if ("0".equals(type)) { // 微信

									LoadingDialogManager.dismiss();
									shareWebPage(invite.getUrl(),
											invite.getTitle(),
											invite.getIntroduction(),
											ApiUrls.getFileUrl()
													+ inviteResult
															.getCover_url());

								} else if ("1".equals(type)) { // QQ

									LoadingDialogManager.dismiss();
									qqHelper.shareToQQ(
											invite.getUrl(),
											invite.getTitle(),
											invite.getIntroduction(),
											ApiUrls.getFileUrl()
													+ inviteResult
															.getCover_url(),
											false);
								} else if ("2".equals(type)) { // 短信，email，二维码和url
									LoadingDialogManager.dismiss();
									// Type "2" text is title, introduction and URL on three lines,
									// e.g. "T\nI\nU"; the QR branch replaces it with the URL
									// alone.
									shareContent = invite.getTitle()
											+ "\n"
											+ invite.getIntroduction()
											+ "\n"
											+ invite.getUrl();
									switch (buttonId) {
									case R.id.share_phone_friend:
										sendSms("", shareContent);
										break;
									case R.id.share_us_email:
										shareContent = invite.getTitle()
												+ "\n"
												+ invite.getIntroduction()
												+ "\n"
												+ invite.getUrl();
										shareByEmailAndFinish();
										break;
									case R.id.share_erweima:
										shareContent = invite.getUrl();
										showQrAndFinish();
										break;
									case R.id.share_url:
										shareContent = invite.getTitle() + "\n"
												+ invite.getIntroduction()
												+ "\n" + invite.getUrl();
										copyAndFinish();
										break;
									}

								}
							}
						}
					}

					@Override
					public void onMessage(Object responseDecoded) {

					}
				});
	}

	/** * 分享网页 * */
	private void shareWebPage(final String url, final String title,
			final String content, final String image) {
		// Runs on the app executor because the cover image is downloaded over the network before
		// WeChat gets the page.
		MyApp.getExecutorService().submit(new Runnable() {

			@Override
			public void run() {

				try {
					WeChatShare.lastScene = 1;
					InputStream in = new URL(image).openStream();
					Bitmap bitmap;
					try {
						// The finally closes the stream even if decoding throws.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// The crop size is half the shorter side, e.g. a 400x300 cover gives wh 300
					// and passes 150 to cropCenterSquare.
					int wh = width < height ? width : height;
					bitmap = BitmapUtil.cropCenterSquare(bitmap, wh / 2);
					weChatShareHelper.setWebpageContent(url, title, content, bitmap,
							0);
					weChatShareHelper.shareWebpage(null, false, null);
					LoadingDialogManager.dismiss();
					// The host is finished one second after the share request is handed to WeChat.
					DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
						@Override
						public void execute() {
							activity.finish();
						}
					}, 1000);
				} catch (Exception e) {
					// Any failure, such as a network error, a decode error or a null bitmap, hides
					// the dialog and re-enables taps while the page stays open.
					LoadingDialogManager.dismiss();
					clickPending = false;
				}
			}
		});

	}

	private String shareLink;

	/**
	 * 扫一扫邀请
	 */
	private void openQrCode() {
		// The QR screen gets the link in "url", the fixed type "invite" and, for group invites
		// only, the group flag.
		Intent intent = new Intent(getActivity(), ErweimaActivity.class);
		intent.putExtra("url", shareContent);
		intent.putExtra("type", INVITE_TYPE);
		if (isGroupInvite) {
			intent.putExtra(ShareInviteActivity.GROUP_INVITE_KEY, true);
		}
		startActivity(intent);
	}

	/**
	 * 复制分享内容到粘贴板
	 */
	private void copyToClipboard() {
		ClipboardManager cmb = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets a plain-text clip labelled "copy" that holds shareContent.
		cmb.setPrimaryClip(ClipData.newPlainText("copy", shareContent));
		Toast.makeText(getActivity(), "复制成功!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Email分享
	 */
	public int sendEmail() {

		// Builds an ACTION_SEND text intent with empty recipient, CC and subject and shows it in a
		// chooser; the return value is always 1.
		String email = "";

		String[] receiver = new String[] { email };

		String[] carbonCopies = new String[] { "" };

		String body = shareContent;

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);

		emailIntent.putExtra(android.content.Intent.EXTRA_CC, carbonCopies);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		startActivity(Intent.createChooser(emailIntent, "mail test"));

		return 1;

	}

	/**
	 * 短信分享
	 * 
	 * @param phoneNo
	 * @param body
	 */
	private void sendSms(String phoneNo, String body) {
		// An "smsto:" URI with the given number (empty here) opens the SMS composer, and the text
		// goes in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:" + phoneNo);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				smsToUri);
		intent.putExtra("sms_body", body);
		startActivity(intent);
	}
}
