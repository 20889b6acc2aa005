/*
 * Drives a RecyclerView of group cards followed by one trailing "create new group" card, and
 * handles opening, quitting and creating groups from it. Binding reads the shared groupItems list,
 * and a long press enters an edit mode that shrinks every visible card through value animators,
 * shows per-card exit buttons and slides in the fragment's cancel text, whose click leaves edit
 * mode again. Quitting and creating each post to the server, then change groupItems and the local
 * GroupListManager store and refresh the list. Incoming group messages move the matching group to
 * the top and raise its unread counters. The selectedGroup and selectedPosition fields are shared
 * between click handlers, the exit dialog and the network callbacks, so each of these reads
 * whatever the last one wrote.
 */
package com.belrevex.us.ui.main.calendar.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.GroupItemMsg;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.fragment.GroupFragment;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.group.GroupRecyclerview;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.util.emoji.EmojiSpanner;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends RecyclerView.Adapter {

    /**
     * Message code for the delayed refresh after a quit; the 250 ms delay lets the
     * notifyItemRemoved animation start before notifyDataSetChanged rebinds every row.
     */
    private static final int REMOVE_MSG = 100;
    private static final int REMOVE_DELAY_MS = 250;
    private List<GroupItemBean> groupItems;
    private GroupRecyclerview recyclerView;
    private GroupFragment groupFragment;
    /**
     * Cached by getItemCount and read by binding and applyScale, where itemCount - 1 identifies
     * the trailing create entry, so it is only correct once getItemCount has run for the current
     * list size.
     */
    private int itemCount;
    private TranslateAnimation slideOutAnimation;
    private TranslateAnimation slideInAnimation;
    private RelativeLayout.LayoutParams listLayoutParams;
    private ValueAnimator scaleInAnimator;
    private ValueAnimator scaleOutAnimator;
    /**
     * Target of the open, exit and create flows; it starts as an empty bean so getSelectedGroupId
     * has an object to read before any card is clicked.
     */
    private GroupItemBean selectedGroup = new GroupItemBean();
    private boolean editMode = false;
    /**
     * Unread event ids captured from the clicked group just before they are cleared on the bean,
     * then passed to the detail screen.
     */
    private String selectedEventIds = "";
    /**
     * Scale applied to each card at bind time, 0.95 in edit mode and 1 otherwise, so rows bound
     * after an animation match the rows the animation scaled.
     */
    private float itemScale = 1f;
    private PopupWindow newGroupPopup;
    private LinearLayout popupBackground;
    private LinearLayout popupContainer;
    private TextView okButton;
    private TextView cancelButton;
    private EditText groupNameInput;
    /**
     * Starts at 40 dp, so the measured-height fallback in showPanel and hidePanel only runs if
     * this is set to 0.
     */
    private int translateDistance = DimensionUtil.dpToPx(40);
    /**
     * Index into groupItems read from the tag of the clicked view, so it is the index the row had
     * when it was last bound.
     */
    private int selectedPosition;
    /**
     * True only between a successful create and the startGroupDetail call, which sends it to the
     * detail screen and resets it.
     */
    private boolean newGroupFlag = false;
    /**
     * Rebinds all rows after a quit; when that quit emptied the list it clicks the cancel text,
     * whose listener the long-press handler sets to leave edit mode.
     */
    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_MSG:
                    notifyDataSetChanged();
                    if (groupItems.size() == 0) {
                        groupFragment.cancelText.performClick();
                    }
                    break;
            }
        }
    };
    /**
     * Any message rebinds every row and scrolls to the top, so a group that handleGroupMessage
     * moved to index 0 becomes visible.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            LogUtil2.logLong(TAG,"handleMessage:notifyDataSetChanged");
        }
    };
    private static final String TAG = "GroupAdapter";

    /**
     * At construction this.groupFragment is always null, so the passed fragment is always stored;
     * the list is held by reference and later changed in place by add and remove calls.
     */
    public GroupAdapter(List<GroupItemBean> list, GroupFragment groupFragment, GroupRecyclerview recyclerView) {
        if (this.groupFragment == null || !this.groupFragment.equals(groupFragment)) {
            this.groupFragment = groupFragment;
        }
        this.recyclerView = recyclerView;
        this.groupItems = list;
        LogUtil2.logLong(TAG, list.toString());
        LogUtil2.logLong(TAG, groupItems.toString());
    }

    /**
     * Swaps the backing list without any notify call, so the caller has to refresh the view
     * afterwards.
     */
    public void updateGroups(List<GroupItemBean> list) {
        this.groupItems = list;
    }


    /**
     * Also caches the count in itemCount. With 3 groups this returns 4 and position 3 is the
     * create entry; with an empty list it returns 1 and only the create entry is shown.
     */
    @Override
    public int getItemCount() {
        // one extra item at the end for the "create new group" entry
        itemCount = groupItems.size() + 1;
        return itemCount;
    }

    /**
     * Inflates without a parent, so the row's root layout params are not taken from the
     * RecyclerView.
     */
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_group_item, null);
        return new GroupViewHolder(v);
    }

    /**
     * Binds either the trailing create entry or a group row; since holders are recycled between
     * both kinds, each branch sets every visibility, listener, background and size it depends on
     * instead of relying on the holder's previous state.
     */
    public void bindViewHolder(final GroupViewHolder holder, final int position) {

        LogUtil2.logLong(TAG, "onBindViewHolder:" + itemScale + "," + position);

        // The exit button appears only in edit mode and never on the trailing create entry.
        if (editMode && position != itemCount - 1) {
            holder.exitButton.setVisibility(View.VISIBLE);
        } else {
            holder.exitButton.setVisibility(View.INVISIBLE);
        }
        holder.itemBackground.setScaleY(itemScale);
        holder.itemBackground.setScaleX(itemScale);


        // Tag -1 marks this holder as having been laid out as the create entry, so the group
        // branch knows to restore its margin and height when the holder is reused.
        if (position == itemCount - 1) {
            holder.nameText.setTag(-1);
            holder.nameText.setText("创建新小组");

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
            lp.setMargins(0, DimensionUtil.dpToPx(40), 0, 0);
            holder.nameText.setLayoutParams(lp);

            // Clicks open the create popup, which showNewGroupPopup ignores while edit mode is on.
            holder.coverLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewGroupPopup();
                }
            });

            // The long press is consumed and does nothing, so the create entry can never start
            // edit mode.
            holder.coverLayer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            // The create card is 110 dp tall, against 170 dp for group cards.
            holder.itemBackground.setLayoutParams(new RelativeLayout.LayoutParams(MyApp.s_w, DimensionUtil.dpToPx(110)));
            holder.momentsText.setVisibility(View.INVISIBLE);
            holder.storiesText.setVisibility(View.INVISIBLE);
            holder.membersText.setVisibility(View.INVISIBLE);
            holder.msgText1.setVisibility(View.INVISIBLE);
            holder.msgText2.setVisibility(View.INVISIBLE);

            // Clearing Glide cancels any pending cover load on this recycled view so it cannot
            // later overwrite the fixed drawable.
            Glide.clear(holder.coverImage);
            holder.coverImage.setImageResource(R.drawable.select_group_bg_item);
            if (editMode) {
                holder.coverLayer.setBackgroundResource(R.color.bottom_btn_back);
            } else {
                holder.coverLayer.setBackgroundResource(R.drawable.select_group_bg_item);
            }
        } else {


            // Chooses the unread badges: with both counters non-zero the first line shows new
            // stories and the second new members; with one non-zero it goes on the first line
            // alone. For example 2 new stories and 0 new members give "新故事 2" on line one with
            // line two hidden.
            if (groupItems.get(position).getMsgmembernum() != 0 && groupItems.get(position).getMsgstroynum() != 0) {

                holder.msgText1.setVisibility(View.VISIBLE);
                holder.msgText1.setText("新故事 " + groupItems.get(position).getMsgstroynum());
                holder.msgText2.setVisibility(View.VISIBLE);
                holder.msgText2.setText("新成员 " + groupItems.get(position).getMsgmembernum());

            } else if (groupItems.get(position).getMsgstroynum() != 0) {
                holder.msgText1.setVisibility(View.VISIBLE);
                holder.msgText1.setText("新故事 " + groupItems.get(position).getMsgstroynum());

                holder.msgText2.setVisibility(View.INVISIBLE);

            } else if (groupItems.get(position).getMsgmembernum() != 0) {
                holder.msgText1.setVisibility(View.VISIBLE);
                holder.msgText1.setText("新成员 " + groupItems.get(position).getMsgmembernum());

                holder.msgText2.setVisibility(View.INVISIBLE);

            } else {
                holder.msgText1.setVisibility(View.INVISIBLE);
                holder.msgText2.setVisibility(View.INVISIBLE);

            }

            // restore the layout if this holder was previously used for the "create new group" entry
            if (holder.nameText.getTag() != null && ((int) holder.nameText.getTag() == -1)) {
                // Switching the tag to -2 makes this restore run only once after each reuse of a
                // create-entry holder: 65 dp top margin and 170 dp height.
                holder.nameText.setTag(-2);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
                lp.setMargins(0, DimensionUtil.dpToPx(65), 0, 0);
                holder.nameText.setLayoutParams(lp);
                holder.itemBackground.setLayoutParams(new RelativeLayout.LayoutParams(MyApp.s_w, DimensionUtil.dpToPx(170)));
            }

            // The click handler reads the position back from this tag, since the listener object
            // is rebuilt on every bind.
            holder.coverLayer.setTag(position);
            if (editMode) {
                holder.coverLayer.setBackgroundResource(R.drawable.item_green_bt_pressed_groupitem);
            } else {
                holder.coverLayer.setBackgroundResource(R.drawable.select_group_bg);
            }
            // Outside edit mode, opening a group captures its unread event ids, clears them and
            // both counters on the bean, hides the last two children of the cover's parent without
            // a rebind, opens the detail screen and then saves the cleared fields through
            // GroupListManager.
            holder.coverLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        selectedPosition = (Integer) v.getTag();
                        selectedGroup = groupItems.get(selectedPosition);
                        selectedGroup.setMsgmembernum(0);
                        selectedGroup.setMsgstroynum(0);
                        selectedEventIds = selectedGroup.getMsg_eventids();
                        selectedGroup.setMsg_eventids("");
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        parent.getChildAt(parent.getChildCount() - 2).setVisibility(View.INVISIBLE);
                        parent.getChildAt(parent.getChildCount() - 1).setVisibility(View.INVISIBLE);
                        startGroupDetail();
                        GroupListManager.updateGroupMsgFields(selectedGroup);
                    }
                }
            });


            // Outside edit mode a long press disables the main activity's scrolling, installs a
            // cancel listener that turns edit mode off and restores scrolling, then turns edit
            // mode on; the press is always consumed.
            holder.coverLayer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode) {
                        LogUtil2.logLong(TAG, "onLongClick");
                        ((MainActivity) groupFragment.getActivity()).setCanScroll(false);
                        groupFragment.cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                editMode = false;
                                setEditMode(editMode);
                                ((MainActivity) groupFragment.getActivity()).setCanScroll(true);
                            }
                        });
                        editMode = true;
                        v.setBackgroundResource(R.drawable.item_green_bt_pressed_groupitem);
                        setEditMode(editMode);
                    }
                    return true;
                }
            });

            // These three are hidden by the create branch, so they must be shown again here for
            // reused holders.
            holder.momentsText.setVisibility(View.VISIBLE);
            holder.storiesText.setVisibility(View.VISIBLE);
            holder.membersText.setVisibility(View.VISIBLE);

            holder.storiesText.setText("故事(" + groupItems.get(position).getHistory() + ")");
            holder.momentsText.setText("瞬间(" + groupItems.get(position).getMoment() + ")");
            holder.membersText.setText("成员(" + groupItems.get(position).getMember() + ")");
            LogUtil2.logLong(TAG, "列表数据：" + position + "，名称：" + groupItems.get(position).getName() + ",故事:" + groupItems.get(position).getHistory() + ",瞬间：" + groupItems.get(position).getMoment() + ",成员:" + groupItems.get(position).getMember());
            holder.nameText.setText(EmojiSpanner.addEmojiSpansWithSize(MyApp.context, new SpannableString(groupItems.get(position).getName()), DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(22)));
            // The exit button carries its row's position so the dialog and the quit request act on
            // that group.
            holder.exitButton.setTag(position);
            holder.exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    selectedGroup = groupItems.get(selectedPosition);
                    showExitDialog();
                }
            });
            // An empty cover path or the default cover path shows the bundled image; any other
            // path is loaded from the file server base URL joined with the path.
            if (TextUtils.isEmpty(groupItems.get(position).getCoverpage()) || groupItems.get(position).getCoverpage().equals("group/coverpage/default.jpg")) {
                Glide.clear(holder.coverImage);
                holder.coverImage.setImageResource(R.mipmap.group_default_bg);
            } else {
                Glide.with(MyApp.context).load(ApiUrls.getFileUrl() + groupItems.get(position).getCoverpage()).placeholder(R.drawable.default_bg).into(holder.coverImage);
            }
        }

    }

    /**
     * Starts the detail screen with the selected group id, the captured event ids and the
     * new-group flag, then resets the flag so only the launch right after a create reports it.
     */
    private void startGroupDetail() {
        Intent intent = new Intent(groupFragment.getActivity(), GroupDetailActivity.class);
        intent.putExtra("group_id_name", selectedGroup.getId());
        intent.putExtra("key_group_eids", selectedEventIds);
        intent.putExtra("key_group_new", newGroupFlag);
        LogUtil2.logLong(TAG, selectedEventIds);
        groupFragment.getActivity().startActivity(intent);
        newGroupFlag = false;
    }

    /**
     * Entering edit mode marks the main activity as editing, shows the cancel text with a slide-in
     * and animates card scale from 1 to 0.95; leaving reverses each step and clears the list's
     * bottom margin. itemScale is set before the animator starts, so rows bound meanwhile already
     * use the final scale.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            ((MainActivity) groupFragment.getActivity()).setEditing(true);

            groupFragment.cancelText.setVisibility(View.VISIBLE);
            showPanel();

            // Each animator is built once and reused, keeping a single update listener on it.
            if (scaleInAnimator == null) {
                scaleInAnimator = ValueAnimator.ofFloat(1.0f, 0.95f);
                scaleInAnimator.setDuration(300);

                scaleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        Float value = (Float) a.getAnimatedValue();
                        applyScale(value);
                    }
                });
            }
            itemScale = 0.95f;
            scaleInAnimator.start();

        } else {
            ((MainActivity) groupFragment.getActivity()).setEditing(false);
            groupFragment.cancelText.setVisibility(View.GONE);
            hidePanel();
            if (listLayoutParams == null) {
                listLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            }
            listLayoutParams.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(listLayoutParams);
            if (scaleOutAnimator == null) {
                scaleOutAnimator = ValueAnimator.ofFloat(0.95f, 1.0f);
                scaleOutAnimator.setDuration(300);

                scaleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        Float value = (Float) a.getAnimatedValue();
                        applyScale(value);
                    }
                });
            }
            itemScale = 1f;
            scaleOutAnimator.start();
        }
    }

    /**
     * Applies one animation frame to the visible rows only, from the first to the last visible
     * position. On the final frame, when the value equals the end value and the last visible row
     * is reached, it rebinds all rows so off-screen ones pick up itemScale; in edit mode it also
     * adds a 40 dp bottom margin to the list.
     */
    private void applyScale(float value) {
        int f = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int l = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        LogUtil2.logLong(TAG, "onBindViewHolder:" + f + "," + l + "," + value);
        for (int i = f; i < l + 1; i++) {
            View view = recyclerView.getLayoutManager().findViewByPosition(i);
            if (editMode) {
                // The trailing create entry never shows an exit button.
                if (i != itemCount - 1) {
                    view.findViewById(R.id.group_item_out).setVisibility(View.VISIBLE);
                }
                if (value == 0.95f && i == l) {
                    notifyDataSetChanged();

                    if (listLayoutParams == null) {
                        listLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    }
                    listLayoutParams.setMargins(0, 0, 0, DimensionUtil.dpToPx(40));
                    recyclerView.setLayoutParams(listLayoutParams);
                }
            } else {
                view.findViewById(R.id.group_item_out).setVisibility(View.INVISIBLE);
                if (value == 1f && i == l) {
                    notifyDataSetChanged();
                }
            }
            // The card background is scaled rather than the whole row.
            view.findViewById(R.id.group_item_all_back).setScaleX(value);
            view.findViewById(R.id.group_item_all_back).setScaleY(value);
        }
    }

    /**
     * Slides the cancel text up from translateDistance below its place; the animation is created
     * once, so it keeps the distance it was built with.
     */
    private void showPanel() {
        if (translateDistance == 0) {
            translateDistance = groupFragment.cancelText.getMeasuredHeight();
        }
        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(0, 0, translateDistance, 0);
            slideInAnimation.setDuration(500);
        }
        groupFragment.cancelText.startAnimation(slideInAnimation);
    }

    /**
     * Mirror of showPanel, sliding the cancel text down by translateDistance.
     */
    private void hidePanel() {
        if (translateDistance == 0) {
            translateDistance = groupFragment.cancelText.getMeasuredHeight();
        }
        if (slideOutAnimation == null) {
            slideOutAnimation = new TranslateAnimation(0, 0, 0, translateDistance);
            slideOutAnimation.setDuration(500);
        }
        groupFragment.cancelText.startAnimation(slideOutAnimation);
    }

    /**
     * Asks to confirm leaving the named group; the only extra button, at index 0, starts the quit
     * request, and the cancel button does nothing more.
     */
    private void showExitDialog() {
        AlertView mAlertView = new AlertView("", "确定要退出「" + selectedGroup.getName() + "」小组吗？", "取消", new String[]{"确定"}, null,
                groupFragment.getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        exitGroup();
                        break;
                }
            }
        });
        mAlertView.show();
    }

    /**
     * Reloads selectedGroup from selectedPosition and posts the user id and group id to the quit
     * endpoint.
     */
    private void exitGroup() {
        selectedGroup = groupItems.get(selectedPosition);
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("gid", selectedGroup.getId());
        OkHttpClientManager.postAsyn(groupFragment.getActivity(), ApiUrls.getGroupQuitUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<Map<String, String>>>() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            @Override
            public void onResponse(BaseResult<Map<String, String>> response) {
                handleResult(response);
            }

            public void handleResult(BaseResult<Map<String, String>> mResult) {
                // Any result code other than 200 only shows the network toast and leaves the list
                // unchanged.
                if (mResult.getC() != 200) {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                } else {
                    Map<String, String> data = mResult.getResult();
                    // When the server returns an seid, the main activity, if present, deletes its
                    // entry for that id.
                    if (data.containsKey("seid")) {
                        String seid = data.get("seid");
                        if (MyApp.Instance().acMain != null) {
                            MyApp.Instance().acMain.deleteGroupItem(seid);
                        }
                    }
                    // Deletes the group from local storage, removes it from the list with an
                    // item-removed animation, then schedules the full refresh through
                    // removeHandler.
                    GroupListManager.deleteGroup(selectedGroup.getId());
                    groupItems.remove(selectedPosition);
                    notifyItemRemoved(selectedPosition);
                    removeHandler.sendEmptyMessageDelayed(REMOVE_MSG, REMOVE_DELAY_MS);
                }
            }
        });
    }

    /**
     * Builds the full-screen, focusable create popup once. Cancel clears the name and closes it;
     * OK trims the name and either shows a toast for an empty name or starts createGroup.
     */
    private void initNewGroupPopup() {
        View view = MyApp.inflater.inflate(R.layout.newgrouppop, null);
        newGroupPopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h, true);
        newGroupPopup.setAnimationStyle(R.style.mypop);

        popupBackground = (LinearLayout) view.findViewById(R.id.newgropbg);
        popupContainer = (LinearLayout) view.findViewById(R.id.newgroptlinear);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionUtil.dpToPx(45));
        lp.setMargins(0, MyApp.s_s, 0, 0);
        popupContainer.setLayoutParams(lp);

        okButton = (TextView) view.findViewById(R.id.newgroupok);
        cancelButton = (TextView) view.findViewById(R.id.newgroupcancle);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupNameInput.setText("");
                newGroupPopup.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = groupNameInput.getText().toString().trim();
                if (name.equals("")) {
                    ToastUtils.showShortToast("请输入小组名称", MyApp.context);
                } else {
                    createGroup(name);
                }
            }
        });
        // Found after the button listeners are created, which only read it when clicked.
        groupNameInput = (EditText) view.findViewById(R.id.newgroupname);

        groupNameInput.setFocusable(true);
        groupNameInput.setFocusableInTouchMode(true);
        // Back closes the popup and is consumed, leaving any typed name in place.
        groupNameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    newGroupPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        groupNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what hardware Enter reports. Both it and Done submit the form. Every
                // editor action is consumed.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    groupNameInput.clearFocus();
                    okButton.performClick();
                }
                return true;
            }
        });

        // A tap on the dimmed background closes the popup without clearing the typed name.
        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGroupPopup.dismiss();
            }
        });

    }

    /**
     * Does nothing in edit mode. Otherwise the popup is built on first use, shown at the top
     * anchored to the activity's setting button, and the keyboard is requested for the name field
     * 200 ms later.
     */
    private void showNewGroupPopup() {
        if (!editMode) {
            if (newGroupPopup == null) {
                initNewGroupPopup();
            }
            newGroupPopup.showAtLocation(((MainActivity) groupFragment.getActivity()).settingButton, Gravity.TOP, 0, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtil.showKeyboard(groupFragment.getActivity(), groupNameInput);
                }
            }, 200);
        }
    }

    /**
     * Posts the user id and name to the create endpoint with a loading dialog shown before and
     * dismissed after. On code 200 it fills in local defaults, opens the new group's detail screen
     * with the new flag set, closes the popup after one second, puts the group at the top of the
     * list and saves it locally.
     */
    private void createGroup(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("name", name);
        OkHttpClientManager.postAsyn(groupFragment.getActivity(), ApiUrls.getGroupCreateUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GroupItemBean>>() {
            @Override
            public void onBefore(Request request) {
                LoadingDialogManager.show("", groupFragment.getActivity());
            }

            @Override
            public void onAfter() {
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialogManager.dismiss();
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            @Override
            public void onResponse(BaseResult<GroupItemBean> response) {
                handleResult(response);
            }

            public void handleResult(BaseResult<GroupItemBean> mResult) {
                if (mResult.getC() != 200) {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                } else {
                    selectedGroup = mResult.getResult();
                    selectedGroup.setUpdatetime(selectedGroup.getTime());
                    // This path is the one binding maps to the bundled default cover.
                    selectedGroup.setCoverpage("group/coverpage/default.jpg");
                    selectedGroup.setMember("1");
                    newGroupFlag = true;
                    startGroupDetail();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newGroupPopup.dismiss();
                            groupNameInput.setText("");
                        }
                    }, 1000);
                    groupItems.add(0, selectedGroup);
                    notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    GroupListManager.saveGroup(selectedGroup);
                }
            }
        });
    }

    /**
     * Puts a group created elsewhere at the top and scrolls to it.
     */
    public void addGroup(GroupItemBean item) {
        groupItems.add(0, item);
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Finds the first group whose id matches the message, moves it to index 0 and copies the
     * message's story, moment, member counts and time onto it. The event id is appended
     * comma-separated, so "a" plus "b" gives "a,b". Message type 1 adds one unread story, any
     * other type one unread member. When no id matches the list is unchanged but the refresh still
     * runs.
     */
    public void handleGroupMessage(GroupItemMsg groupMessage) {
        for (int i = 0; i < groupItems.size(); i++) {
            if (groupItems.get(i).getId().equals(groupMessage.getGroupid())) {
                selectedGroup = groupItems.get(i);
                groupItems.remove(i);
                selectedGroup.setHistory(groupMessage.getStroynum());
                selectedGroup.setMoment(groupMessage.getMonentnum());
                if (TextUtils.isEmpty(selectedGroup.getMsg_eventids())) {
                    selectedGroup.setMsg_eventids(groupMessage.getEid());
                } else {
                    selectedGroup.setMsg_eventids(selectedGroup.getMsg_eventids() + "," + groupMessage.getEid());
                }
                selectedGroup.setUpdatetime(groupMessage.getMsgtime());
                selectedGroup.setMember(groupMessage.getMembernum());
                if (groupMessage.getMsgtype() == 1) {
                    selectedGroup.setMsgstroynum(selectedGroup.getMsgstroynum() + 1);
                } else {
                    selectedGroup.setMsgmembernum(selectedGroup.getMsgmembernum() + 1);
                }
                groupItems.add(0, selectedGroup);
                break;
            }
        }
        refreshHandler.sendEmptyMessage(1);
    }

    public void reset() {

    }

    /**
     * Caches the row's views by id so binding does not search for them again.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemBackground;
        private TextView exitButton, nameText, storiesText, momentsText, membersText, msgText1, msgText2;
        private ImageView coverImage;
        private TextView coverLayer;

        public GroupViewHolder(View view) {
            super(view);
            itemBackground = (RelativeLayout) view.findViewById(R.id.group_item_all_back);
            exitButton = (TextView) view.findViewById(R.id.group_item_out);
            nameText = (TextView) view.findViewById(R.id.group_item_name);
            storiesText = (TextView) view.findViewById(R.id.group_item_storys);
            momentsText = (TextView) view.findViewById(R.id.group_item_pics);
            membersText = (TextView) view.findViewById(R.id.group_item_members);
            msgText1 = (TextView) view.findViewById(R.id.group_item_msg1);
            msgText2 = (TextView) view.findViewById(R.id.group_item_msg2);
            coverImage = (ImageView) view.findViewById(R.id.group_item_image);
            coverLayer = (TextView) view.findViewById(R.id.group_item_image_cover);
        }
    }

    /**
     * Id of the group last opened, targeted for exit, created or updated by a message.
     */
    public String getSelectedGroupId() {
        return selectedGroup.getId();
    }

    public boolean selectable = false;

    /**
     * The cast holds because onCreateViewHolder only ever returns GroupViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }
}
