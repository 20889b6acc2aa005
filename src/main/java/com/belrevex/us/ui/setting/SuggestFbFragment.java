/*
 * Feedback chat screen built on the Umeng feedback SDK. onCreateView builds the layout by hand and
 * ignores the inflater it is given. initViews finds the views and sets up the send and refresh
 * handlers. initData then gets a conversation, uploads user and device details, sets the list
 * adapter and syncs. initViews must run first because initData sets the adapter on replyList. The
 * adapter reads the conversation's reply list directly and puts a local welcome message in front
 * of it. Sending and pulling to refresh both go through refreshReplies, which updates the list
 * when the SDK reports back.
 */
package com.belrevex.us.ui.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.config.ApiUrls;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestFbFragment extends AbstractSettingFragment implements View.OnClickListener {

    /**
     * Root view built in initViews and returned from onCreateView. The close animation also runs
     * on it.
     */
    View pageView;
    private String userId;
    private Context context;
    /**
     * Welcome message built locally and always shown at list position 0. It is never added to the
     * conversation.
     */
    private Reply welcomeMessage;
    private boolean firstLoad = true;

    private FeedbackAgent feedbackAgent;
    private Conversation conversation;

    /**
     * Two row layouts, developer and user. The view-type ids must be 0 and 1, within the range set
     * by TYPE_COUNT.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_USER = 0;
    private final int TYPE_DEV = 1;

    private SwipeRefreshLayout replyRefresh;
    private Button sendButton;
    private EditText sendContent;
    private FeedbackAdapter adapter;
    private ListView replyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If "ViewType" is missing from the arguments, viewType keeps the value it already had.
        viewType = arguments.getInt("ViewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData uses replyList and the other views that initViews sets up.
        initViews();
        initData();
        return pageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindViews(View view) {
        // titleText and closeIcon come from the base class and may be null, so each one is checked
        // before use.
        if (titleText != null) {
            titleText.setText("建议反馈");
        }
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingActivity.cancelOnFinish = true;
                    activity.finish();
                }
            });
        }

    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void handleMessage3(Message msg) {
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_pwd: {
                // The dialog prompts the user to bind a phone number before changing the password.
                // Confirming opens the reset-password fragment with ViewType 2, under the same
                // "ViewType" key that these setting fragments read in onCreate.
                CusDialogView.showDialog(activity, "绑定手机号", "绑定手机号才可以修改密码", "知道了",
                        "去绑定", new CusDialogView.DialogCallback() {

                            @Override
                            public void addDialogListener(View dialogView) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("ViewType", 2);
                                settingController.showFragment("US_SETTING_RESET_PWD", true, bundle);
                            }

                            @Override
                            public void initDialog(CusDialogView dialogView) {

                            }
                        }
                        , null);
                break;
            }
        }
    }


    @Override
    public void onMessage(Message message) {

        // Only what == 100 with arg1 == close_bottom does anything: it plays the close animation
        // on pageView. All other messages are ignored.
        switch (message.what) {

            case 100:

                switch (message.arg1) {
                    case R.id.close_bottom:
                        playCloseAnimation(true, pageView);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void cancelNotification() {
        // Cancels the notification posted with id 0, so it is cleared once this screen opens.
        NotificationManager notifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(0);
    }

    private void refreshReplies() {
        // Asks the SDK to sync the conversation. All list updates happen in onSendUserReply.
        conversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                // Pre-execute Hook in UI thread
            }

            @Override
            public void onSendUserReply(List<Reply> replyList) {
                // Post-execute Hook in UI thread
                replyRefresh.setRefreshing(false);
                // Stops the pull-to-refresh spinner, redraws the list from the conversation and
                // scrolls to the newest row.
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        });
    }

    private void scrollToBottom() {
        // Scrolls to the end of the list, where the newest reply is.
        if (adapter.getCount() > 0) {
            replyList.smoothScrollToPosition(adapter.getCount());
        }
    }

    /**
     * Merges into the user info the SDK already holds, keeping existing contact and remark keys.
     * It sets uid and nickname only when a user is logged in, and always sets five device fields.
     * userId is set as a side effect and stays null when nobody is logged in. That is why initData
     * calls this before building the welcome message.
     */
    private void syncFeedbackInfo() {
        Map<String, String> contact;
        Map<String, String> remark;
        UserInfo userInfo = feedbackAgent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        UserLoginResult mUser = MyApp.getResultUser();
        if (mUser != null) {
            contact.put("uid", mUser.getUid());
            userId = mUser.getUid();
            contact.put("nickname", mUser.getNickname());
        }
        userInfo.setContact(contact);

        remark = userInfo.getRemark();
        if (remark == null) {
            remark = new HashMap<String, String>();
        }
        remark.put("channel", ApiUrls.getChannel());
        remark.put("udid", PhoneInfoUtil.getDeviceId(activity));
        remark.put("ratio", PhoneInfoUtil.getScreenResolution(activity));
        remark.put("network", PhoneInfoUtil.getNetworkType(activity));
        remark.put("op", PhoneInfoUtil.getOperatorName(activity));
        userInfo.setRemark(remark);

        feedbackAgent.setUserInfo(userInfo);

        // updateUserInfo runs on its own thread so that the upload does not block the UI thread.
        // It is not awaited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.updateUserInfo();
            }
        }).start();
    }

    protected void initViews() {

        this.context = activity;
        // Inflated with no parent, so the root layout params come from the fragment container once
        // the view is attached.
        pageView = (ViewGroup) View.inflate(activity, R.layout.activity_custom, null);
        replyList = (ListView) pageView.findViewById(R.id.fb_reply_list);
        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling still works.
        replyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AnimUtil.hideKeyboard(activity);
                return false;
            }
        });
        sendButton = (Button) pageView.findViewById(R.id.fb_send_btn);
        sendContent = (EditText) pageView.findViewById(R.id.fb_send_content);
        replyRefresh = (SwipeRefreshLayout) pageView.findViewById(R.id.fb_reply_refresh);

        // Clicks on the contact entry are consumed and nothing happens.
        pageView.findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is read and cleared before the empty check, so a send with nothing
                // typed does nothing except leave the field empty.
                String replyContent = sendContent.getText().toString();
                sendContent.getEditableText().clear();
                if (!TextUtils.isEmpty(replyContent)) {
                    // The reply is added to the conversation and drawn at once, then
                    // refreshReplies syncs it. The adapter's sending and not_sent statuses show
                    // the sync's progress.
                    conversation.addUserReply(replyContent);
                    adapter.notifyDataSetChanged();
                    scrollToBottom();
                    refreshReplies();
                }
            }
        });
        replyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
		refreshReplies();
            }
        });
    }

    protected void initData() {
        feedbackAgent = new FeedbackAgent(activity);
        if (!StringUtil.isEmpty("")) {
            conversation = feedbackAgent.getConversationById("");
        }
        // If no conversation was obtained above, one is taken from a fresh FeedbackAgent.
        if (conversation == null) {
			conversation = new FeedbackAgent(activity).getDefaultConversation();
        }
        // Must run before the welcome message is built, because it sets userId, which the message
        // uses.
        syncFeedbackInfo();
        // The welcome message has type "dev_reply", so it is drawn as a developer bubble. Its time
        // is when the screen opened.
        welcomeMessage = new Reply(
                "如果遇到任何问题，请告诉我们，以便我们及时帮助您解决", userId, "dev_reply",
                System.currentTimeMillis());
        adapter = new FeedbackAdapter();
        replyList.setAdapter(adapter);

        // An SDK sync on the agent, then the pending notification is cleared and the conversation
        // is synced through refreshReplies so the list updates when that finishes.
        feedbackAgent.sync();

        cancelNotification();
        refreshReplies();
    }

    /**
     * Maps list positions to replies. Position 0 is the welcome message and position n is reply
     * n-1. For example, with 3 replies getCount returns 4, and position 2 shows reply index 1.
     */
    class FeedbackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversation.getReplyList().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position > 0 ? conversation.getReplyList().get(position - 1)
                    : welcomeMessage;
        }

        @Override
        public long getItemId(int position) {
            return position > 0 ? position - 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows with a "dev_reply" type use the developer layout and all others use the user
            // layout. The welcome row is always developer. Matching this to the layout chosen in
            // getView means a recycled convertView always has the right layout.
            if (position > 0) {
                return "dev_reply".equals(conversation.getReplyList().get(position - 1).type) ? TYPE_DEV
                        : TYPE_USER;
            } else {
                return TYPE_DEV;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Reply reply = position == 0 ? welcomeMessage : conversation.getReplyList()
                    .get(position - 1);
            ViewHolder viewHolder;
            // A holder is created only for a new view. The layout depends on the reply type, and
            // findViewById runs once per view, after which the holder is stored in the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if ("dev_reply".equals(reply.type)) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.custom_fb_dev_reply, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.custom_fb_user_reply, null);
                    // Only user-layout holders get avatarView. Developer holders leave it null,
                    // which is why the avatar is loaded only for non-developer replies.
                    viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.user_head_fb);
                }
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.fb_reply_content);
                viewHolder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.fb_reply_progressBar);
                viewHolder.failedIcon = (ImageView) convertView
                        .findViewById(R.id.fb_reply_state_failed);
                viewHolder.dateView = (TextView) convertView
                        .findViewById(R.id.fb_reply_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Logger.debug("");
            if (!"dev_reply".equals(reply.type)) {
                // Loads the logged-in user's avatar into every user row. With no user the source
                // is null, and the default header image is used as both placeholder and error
                // image.
                Glide.with(getActivity())
                        .load(MyApp.getResultUser() != null ? MyApp.getResultUser().getAvatar() : null).thumbnail(0.8f)
                        .placeholder(R.mipmap.defalt_header)
                        .error(R.mipmap.defalt_header)
                        .into(viewHolder.avatarView);
            }
            viewHolder.contentView.setText(reply.content);
            if (!"dev_reply".equals(reply.type)) {
                // On user rows, a "not_sent" status shows the failed icon and a "sending" status
                // shows the progress bar. Each is hidden otherwise, so recycled rows do not keep
                // an old state.
                if ("not_sent".equals(reply.status)) {
                    viewHolder.failedIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.failedIcon.setVisibility(View.GONE);
                }

                if ("sending".equals(reply.status)) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            // The date is hidden first because a recycled row may still show it from an earlier
            // position.
            viewHolder.dateView.setVisibility(View.GONE);
            // Positions 0 and 1 always show a date. Later rows show one only when more than 120000
            // ms have passed since the reply before. For example, replies created at 1,000,000 and
            // 1,130,000 differ by 130,000, so the second row shows its date.
            if (position == 0 || position == 1) {
                showDate(viewHolder, reply);
            } else if (position <= conversation.getReplyList().size()) {
                Reply previousReply = conversation.getReplyList()
                        .get(position - 2);
                // show the time only when more than two minutes passed since the previous reply
                if (reply.created_at - previousReply.created_at > 120000L) {
                    showDate(viewHolder, reply);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView contentView;
            ProgressBar progressBar;
            ImageView failedIcon;
            TextView dateView;
            ImageView avatarView;
        }

        /**
         * A new SimpleDateFormat is created on each call and formats the reply's millisecond
         * timestamp in the device's default time zone.
         */
        private void showDate(final ViewHolder viewHolder, Reply reply) {
            Date date = new Date(reply.created_at);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            viewHolder.dateView.setText(simpleDateFormat.format(date));
            viewHolder.dateView.setVisibility(View.VISIBLE);
        }

    }

}
