/*
 * Detects an invitation token on the clipboard, submits it through the event API, and shows a
 * dialog with the inviter's avatar, name, event cover, title and start date. checkInvite reads the
 * clipboard and calls submitInvitationCode for a token beginning with 'us.'. A successful reply is
 * stored in invite and passed to showInvite, which builds the dialog and fills it with
 * bindInviteView. After the dialog opens, the clipboard is overwritten with 'text', so the same
 * token is not submitted again. getInstance hands out one shared instance until release clears it.
 * setApi must be called before checkInvite, because it supplies inviteApi.
 */
package com.belrevex.us.media;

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
import com.belrevex.us.api.account.BackgroundExecutor;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.ui.popup.MemberInfoPopup;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DisplayUtils;
import com.belrevex.us.util.EmojiSpanUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.DebugLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * 处理邀请码弹窗的管理类
 */
public class InviteManager {
    private Handler handler;
    private Context context;
    public EventApi inviteApi;

    private BackgroundExecutor executor;

    public InviteResult invite;

    private ArrayList<String> history;

    /**
     * Shared instance created by the first getInstance call. release sets it back to null, so the
     * next call builds a new one.
     */
    private static InviteManager instance;

    public FragmentNavigator fragmentNavigator;


    /**
     * Later calls return the existing instance and ignore their handler and context arguments; use
     * setContext to change the context of a live instance.
     */
    public static InviteManager getInstance(Handler handler,Context context){
        if(instance==null){
            instance = new InviteManager(handler,context);
        }

        return instance;
    }

    /**
     * Public, so an instance made here is separate from the one getInstance shares.
     */
    public InviteManager(Handler handler,Context context) {
        this.handler = handler;
        this.context = context;

        executor = BackgroundExecutor.getInstance();

        history = new ArrayList<String>();
    }

    /*释放context和单例*/
    public void release(){
        DebugLog.debug("  mContext=not null;===========" + instance);

        // After this, showInvite does nothing on this object because its context is null, and
        // getInstance returns a new manager.
        context=null;
        instance=null;

        DebugLog.debug("  mContext=null;===========" + instance);
    }

    public Context getContext() {
        return context;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Both values must be set before checkInvite, which calls inviteApi. They are kept until
     * replaced.
     */
    public void setApi(EventApi api, FragmentNavigator fragmentNavigator){
        this.inviteApi = api;
        this.fragmentNavigator = fragmentNavigator;
    }

    /**
     * Holds the last clip built by copyToClipboard.
     */
    private ClipData clipData;

    /**
     * 复制到剪切板
     * @param content
     * */
    public void copyToClipboard(String content) {
        if(Build.VERSION.SDK_INT > 11){
            // newPlainText is static, so the call works while the field is still null; its result
            // is then stored in the field.
            clipData = clipData.newPlainText("text", content);
            ClipboardManager ClipMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipMan.setPrimaryClip(clipData);
        }else{
            android.text.ClipboardManager ClipMan = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipMan.setText(content);
        }

    }

    /**
     * 获取剪切板内容，无内容时返回"text"
     */
    public String readClipboard() {
        String text = null;
        text = readClipboardText();
        DebugLog.debug("getClipData------->" + text);
        return text;

    }

    /**
     * Reads only the first item of the primary clip. The default 'text' is returned when the
     * clipboard service, the clip or a non-empty first item is missing. Because 'text' does not
     * start with 'us.', an empty clipboard counts as no invitation.
     */
    private String readClipboardText(){
        // 剪切板无内容时返回"text"
        String text = "text";
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
            ClipData.Item item =clipData.getItemAt(0);
            if (item != null && StringUtil.isNotEmpty("" + item.getText())) {
                text = item.getText().toString();
            }
        }
            }
        }else{
            // 旧版本剪切板
            android.text.ClipboardManager clipMan = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            text = clipMan.getText().toString();
        }
        return text;
    }

    public void clearInvite(){
        invite = null;
    }

    /**
     * Applies the same 'us.' prefix test as checkInvite to the current clipboard text.
     */
    public boolean hasInviteInClipboard(){
        return readClipboard().startsWith("us.");
    }

    int position;

    /**
     * 检查是否有邀请码
     * */
    public void checkInvite(final int position, final View anchor, final View.OnClickListener callback) {
        // The callback is stored before the request, so the avatar popup's dismiss handler can
        // reopen the dialog with it later.
        this.position = position;
        clickListener = callback;

        String token = readClipboard();
        // The close button inside the anchor is hidden before the clipboard check, so it stays
        // hidden even when no token is found.
        if(anchor != null){
            anchor.findViewById(R.id.close_invite).setVisibility(View.GONE);
        }
        if (token.startsWith("us.")) {
            // The raw clipboard text is sent as the code. An error or a message reply hides the
            // anchor and leaves invite unchanged. Success stores the result and shows the dialog
            // with offset 0.
            inviteApi.submitInvitationCode(token, new SceneCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    if(anchor != null){
                        anchor.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onMessage(Object result) {
                    if(anchor != null){
                        anchor.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    // Unchecked cast: the result is taken to be a BaseResult<InviteResult>, and a
                    // result of another type throws ClassCastException here.
                    BaseResult<InviteResult> myResult = (BaseResult<InviteResult>) result;

                    invite = myResult.getResult();

                    showInvite(invite, anchor, 0,callback);
                }
            });
        }
    }

    /**
     * Click handler shared by checkInvite, showInvite and the popup dismiss listener;
     * bindInviteView attaches it to the whole dialog content.
     */
    View.OnClickListener clickListener;
    /**
     * Stores the given invite first, so passing null, or an invite without an event id, still
     * replaces the current one even though no dialog appears. An offset of 0 hides the cursor
     * image; any other value becomes its left padding through DisplayUtils.dip2px.
     */
    public void showInvite(final InviteResult invite, final View anchor, final int offset, final View.OnClickListener callback){
        this.invite = invite;
        if (invite == null || StringUtil.isEmpty(invite.getEvent_id())){
            return;
        }
        clickListener = callback;
        if(context != null){

            // A CLOSE_SETTING_VIEW broadcast goes out before the dialog opens, for any receivers
            // registered for that action.
            Intent intent = new Intent();
            intent.setAction("CLOSE_SETTING_VIEW");
            context.sendBroadcast(intent);

            CusDialogView.showDialog(context, R.layout.invite_ususer_view, new CusDialogView.DialogCallback() {

                @Override
                public void initDialog(CusDialogView dialog) {
                    // The content padding is zero, and the dialog is centred and is not dismissed
                    // by touching outside it.
                    int padding = DisplayUtils.dip2px(context, 0);
                    dialog.setContentPadding(padding);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setGravity(Gravity.CENTER);
                    dialog.setDialogSize(-1, 0);
                }

                @Override
                public void addDialogListener(final View dialog) {
                    if(offset == 0){
                        dialog.findViewById(R.id.invite_cursor_iv).setVisibility(View.GONE);
                    }else{
                        dialog.findViewById(R.id.invite_cursor_iv).setPadding(DisplayUtils.dip2px(context, offset), 0, 0, 0);
                    }

                    bindInviteView(invite, anchor, dialog);
                    dialog.findViewById(R.id.close_invite).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing dismisses the dialog and drops the stored invite, so
                            // getInvite returns null afterwards.
                            CusDialogView.dismissDialog();
                            clearInvite();
                        }
                    });

                    // Overwriting the clipboard with 'text' removes the token, so later
                    // checkInvite or hasInviteInClipboard calls no longer see an invitation.
                    copyToClipboard("text");
                }
            });

        }
    }
    View anchorView;
    /**
     * Fills the dialog. The avatar and cover images load through Glide with fallback images, and
     * the name and title go through emoji spans. The start time feeds both the date line and the
     * invitation sentence. start_time must parse as a long, or Long.parseLong throws.
     */
    private void bindInviteView(final InviteResult invite, final View anchor, View container){
        ImageView inviteFaceImageView = (ImageView) container.findViewById(R.id.invite_icon_img);
        anchorView = anchor;

        Glide.with(context).load(invite.getAvatar())
                .thumbnail(0.3f)
                .placeholder(R.mipmap.defalt_header)
                .error(R.mipmap.defalt_header)
                .into(inviteFaceImageView);
        inviteFaceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar swaps the dialog for the member popup. When the popup closes,
                // the invite dialog is shown again without the cursor, as long as an anchor and a
                // click handler are set.
                MemberInfoPopup memberInfoPopup = new MemberInfoPopup(context);


                memberInfoPopup.show(invite.getMember_uid(), anchor, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (anchor == null || invite == null || clickListener == null){
                            return;
                        }
                        showInvite(invite, anchor, 0, clickListener);
                    }
                });
                // The invite dialog is dismissed right after the popup is shown, so only one of
                // the two stays visible.
                CusDialogView.dismissDialog();

            }
        });


        ((TextView)container.findViewById(R.id.inviter_name)).setText(EmojiSpanUtil.buildEmojiSpannable(context, invite.getNickname(), false));

        ImageView inviteImg = (ImageView) container.findViewById(R.id.invite_content_img);

        Glide.with(context).load(invite.getCover_page())
                .thumbnail(0.3f)
                .centerCrop()
                .placeholder(R.mipmap.invite_fbg_t)
                .error(R.mipmap.invite_fbg_t)
                .into(inviteImg);

        ((TextView)container.findViewById(R.id.invite_title)).setText(EmojiSpanUtil.buildEmojiSpannable(context, invite.getName(), false));

        TextView timeTv = (TextView) container.findViewById(R.id.invite_time);
        // The typeface is created from the asset file each time the dialog is bound.
        timeTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/apple_chancery.ttf"));
        timeTv.setText(DateTimeUtils.formatDotDateYear(Long.parseLong(invite.getStart_time())));

        ((TextView)container.findViewById(R.id.invite_content)).setText("邀请你上传  " + DateTimeUtils.formatChineseMonthDay(Long.parseLong(invite.getStart_time())) + "的故事照片");
        // A tap anywhere on the content runs the callback that was passed to checkInvite or
        // showInvite.
        container.setOnClickListener(clickListener);
    }

    /**
     * 记录已经出现过的邀请码
     * */
    public void addHistory(String token){
        // Tokens are appended as given, so a repeated token appears more than once.
        history.add(token);
    }

    public InviteResult getInvite() {
        return invite;
    }

    public void setInvite(InviteResult invite) {
        this.invite = invite;
    }
}
