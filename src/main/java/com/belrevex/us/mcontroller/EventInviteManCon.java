/*
 * Handles event invitations passed through the clipboard and shows them in a dialog.
 * checkInviteClipboard reads the clip text, and when it starts with "us." it submits that text
 * through eventRequest. A successful reply is kept in inviteResult and handed to showInviteDialog.
 * showInviteDialog broadcasts CLOSE_SETTING_VIEW, shows a dialog filled by bindInviteView and
 * overwrites the clipboard with "text". setRequestHelpers must run before checkInviteClipboard,
 * and a single shared instance is built lazily by getInstance and dropped by release.
 */
package com.belrevex.us.mcontroller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.mcontroller.http.EventHttpReqRspCM;
import com.belrevex.us.mcontroller.http.HttpReqRspCM;
import com.belrevex.us.mcontroller.http.HttpResponInter;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.ui.common.ViewCommon;
import com.belrevex.us.util.DensityUtil;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.apptest.LogOut;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class EventInviteManCon {
	private static EventInviteManCon instance;
	private Handler handler;
	private Context context;// 上下文语境

	public InviteResult inviteResult;
	private HttpReqRspCM httpReqRspCM; // 请求、返回的管理类
	public EventHttpReqRspCM eventRequest;// 活动请求
	public FragmentNavigator fragmentCreator;//创建者
	int inviteType;
	private ClipData clipData;
	private ArrayList<String> recentTexts;

	/**
	 * The handler and context are taken only on the first call. Later calls return the existing
	 * instance and ignore their arguments until release clears it.
	 */
	public static EventInviteManCon getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new EventInviteManCon(handler, context);
		}
		return instance;
	}

	public EventInviteManCon(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;

		httpReqRspCM = HttpReqRspCM.getInstance();
		recentTexts = new ArrayList<>();
	}

	public void release() {
		LogOut.debug("  mContext=not null;===========" + instance);
		// The next getInstance builds a fresh object with the caller's context. An old reference
		// kept elsewhere now has a null context and must not be used for clipboard or dialog work.
		context = null;
		instance = null;
		LogOut.debug("  mContext=null;===========" + instance);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setRequestHelpers(EventHttpReqRspCM eventRequest, FragmentNavigator fragmentCreator) { 
		this.eventRequest = eventRequest;
		this.fragmentCreator = fragmentCreator;
	}

	/** 下面是对剪贴板的操作 **/
	/**
	 * 复制内容到剪贴板
	 * 
	 * @param copyStr
	 */
	public void copyToClipboard(String copyStr) { 
		int sysVersion = Build.VERSION.SDK_INT;
		// API levels above 11 use the content ClipboardManager with a plain-text clip labelled
		// "text". Lower levels fall back to the deprecated text ClipboardManager.
		if (sysVersion > 11) {
			clipData = ClipData.newPlainText("text", copyStr);
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copyStr);
		}
	}

	/**
	 * 读取剪贴板内容
	 */
	public String getClipText() {
		String copyStr = readClipboardText();
		LogOut.debug("getClipData------->" + copyStr);
		return copyStr;
	}

	/**
	 * 只读取剪贴板内容，不设置；读不到文字时返回"text"
	 */
	private String readClipboardText() {
		String copyStr = null;
		int sysVersion = Build.VERSION.SDK_INT;
		if (sysVersion > 11) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData primaryClip = clipboard.getPrimaryClip();

			if (primaryClip != null) {
				// Only the first item of the clip is read.
				ClipData.Item item = primaryClip.getItemAt(0);
				if (item != null && StringUtil.isNotEmpty(item.getText() + "")) {
					return item.getText().toString();
				}
			}
			// With no clip or no text this returns "text", the same placeholder showInviteDialog
			// writes with copyToClipboard, so a consumed invite never reads as one.
			copyStr = "text";
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			copyStr = clipboard.getText().toString();
		}
		return copyStr;
	}

	public void clearInvite() {
		inviteResult = null;
	}

	/**
	 * 只是判断链接开头
	 */
	public boolean hasInviteLink() {
		// Only the prefix is checked. On newer API levels an empty clipboard reads as "text", so
		// it never matches.
		return getClipText().startsWith("us.");
	}

	View.OnClickListener clickListener;
	
	/**
	 * 检查剪贴板中的内容
	 */
	public void checkInviteClipboard(final int type, final View view,
			final View.OnClickListener listener) {
		inviteType = type;
		clickListener = listener;
		String clip = getClipText();
		String invite = null;
		if (view != null) {
			// The close button on the caller's view is hidden before the clip is checked, whether
			// or not an invite is found.
			view.findViewById(R.id.close_invite).setVisibility(View.GONE);
		}
		if (clip.startsWith("us.")) {
			invite = clip;
				// The whole clip text, prefix included, is sent as the invitation code. A clip
				// without the prefix sends nothing and leaves the view as it is.
				eventRequest.submitInvitationCode(invite,
						new HttpResponInter() {
							@Override
							public void onError(Request request, Exception e) {
								// On a transport error or a failed reply, the caller's whole view
								// is hidden.
								if (view != null) {
									view.setVisibility(View.GONE);
								}
							}

							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(Object response) {
								BaseResult<InviteResult> result = (BaseResult<InviteResult>) response;
								inviteResult = result.getResult();
								// Padding 0 hides the cursor image. A null result, or one without
								// an event id, shows no dialog.
								showInviteDialog(inviteResult, 0, listener);
							}

							@Override
							public void onFailure(Object errorResult) {
								if (view != null) {
									view.setVisibility(View.GONE);
								}
							}
						});
		}
	}
	
	public void showInviteDialog(final InviteResult result, final int padding, final View.OnClickListener listener){
		inviteResult = result;
		// inviteResult is stored even when this check fails and no dialog is shown.
		if (result != null && !StringUtil.isEmpty(result.getEvent_id())) {
			clickListener = listener;

			Intent intent = new Intent();
			intent.setAction("CLOSE_SETTING_VIEW");
			context.sendBroadcast(intent);
			
			CusDialogView.show(context, R.layout.invite_ususer_view,
					new CusDialogView.DialogListener() {
						@Override
						public void initDialog(CusDialogView dl) {
							dl.setMargin(DisplayUtils.dip2px(context, 0));
							dl.setCanceledOnTouchOutside(false);
							dl.setGravity(Gravity.CENTER);
							dl.setSize(-1, 0);
						}

						@Override
						public void addDialogListener(final View root) {
							// Padding 0 hides the cursor image; any other value becomes its left
							// padding in dp, e.g. 12 becomes dip2px(context, 12) pixels.
							if(padding == 0){
								root.findViewById(
										R.id.invite_cursor_iv)
										.setVisibility(
												View.GONE);
							}else{
								root.findViewById(
										R.id.invite_cursor_iv).setPadding(
												DisplayUtils.dip2px(context, padding), 0, 0, 0);
							}
							bindInviteView(result, root);
							root.findViewById(R.id.close_invite).setOnClickListener(
					                new View.OnClickListener() { // 关闭邀请弹框
					                    @Override
					                    public void onClick(View v) {
					                    	CusDialogView.dismissDialog();
					                    	// Closing drops inviteResult, so getInviteResult
					                    	// returns null afterwards.
					                    	clearInvite();
					                    }
					                });
							copyToClipboard("text");
						}
					});
		}
	}

	private void bindInviteView(final InviteResult result, final View root) {
		final ImageView icon = (ImageView) root.findViewById(R.id.invite_icon_img);
		// The avatar and the cover both load a 0.3 thumbnail first and show their bundled image
		// while loading or on error.
		Glide.with(context).load(result.getAvatar()).thumbnail(0.3f)
				.placeholder(R.mipmap.defalt_header).error(R.mipmap.defalt_header)
				.into((icon));
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ViewCommon(context).showMemberInfo(result.getUid(), icon, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						root.findViewById(
								R.id.invite_view).setVisibility(View.VISIBLE);
					}
				});
				// While the member popup is open, invite_view is hidden with INVISIBLE, which
				// keeps its space, and the dismiss listener above shows it again.
				root.findViewById(
						R.id.invite_view).setVisibility(View.INVISIBLE);
				root.findViewById(
						R.id.invite_view).invalidate();
			}
		});
		TextView name = (TextView) root.findViewById(R.id.inviter_name);
		name.setText(result.getNickname());
		final ImageView imageView = (ImageView) root.findViewById(R.id.invite_content_img);
		Glide.with(context).load(result.getCover_page()).thumbnail(0.3f).centerCrop().placeholder(R.mipmap.invite_fbg_t).error(R.mipmap.invite_fbg_t).into((imageView));
		TextView inviteTitle = (TextView) root.findViewById(R.id.invite_title);
		inviteTitle.setText(result.getName());
		TextView titleView = (TextView) root.findViewById(R.id.invite_time);
		titleView.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/apple_chancery.ttf"));
		// start_time must be a decimal string, or Long.parseLong throws NumberFormatException. The
		// same value feeds both this dotted date and the month-day text below.
		titleView.setText(DateTimeUtils.formatDotDateYear(Long.valueOf(Long.parseLong(result.getStart_time()))));
		TextView contentView = (TextView) root.findViewById(R.id.invite_content);
		contentView.setText("邀请你上传  "+DateTimeUtils.formatChineseMonthDay(Long.valueOf(Long.parseLong(result.getStart_time())))+"的活动照片");
		// Taps anywhere on the dialog root go to clickListener, which showInviteDialog set to its
		// listener before the dialog was shown.
		root.setOnClickListener(clickListener);
	}

	public void addRecentText(String text) {
		// Texts are appended in call order, and duplicates are kept.
		recentTexts.add(text);
	}

	public InviteResult getInviteResult() {
		return inviteResult;
	}

	public void setInviteResult(InviteResult inviteResult) {
		this.inviteResult = inviteResult;
	}
}
