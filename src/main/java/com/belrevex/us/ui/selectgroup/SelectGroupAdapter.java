/*
 * Lists the user's groups in a RecyclerView, with one extra last row for creating a new group, and
 * carries out the choice the screen was opened for. The caller must pass a `SelectGroupActivity`
 * as the context and must call `setSource` before any row is bound, because each bind and each
 * click calls `equals` on `sourceTag`. For FROM_SCENELIST_ADD_GROUP, tapping a group posts a
 * request that adds the stored event to it and finishes the activity with the group id as its
 * result. For FROM_MAIN_CREATE_EVENT, tapping a group hands its id to the activity's photo picker.
 * The create row opens a full-screen popup; a successful create puts the new group at the front of
 * the shared list, saves it and tells the main screen. It then runs the same per-source action on
 * the new group.
 */
package com.belrevex.us.ui.selectgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row count is the group list size plus one, so the adapter positions run one past the last index
 * of `groups`.
 */
public class SelectGroupAdapter extends RecyclerView.Adapter<SelectGroupAdapter.GroupViewHolder> {
    private final static int MSG_REFRESH = 100;
    private static final int ANIM_DURATION_MS = 250;
    private List<GroupItemBean> groups;
    /**
     * `eventId` is only assigned for FROM_SCENELIST_ADD_GROUP and is used only by
     * `addGroupToScene`.
     */
    private String sourceTag, eventId;
    private PopupWindow newGroupPopup;
    public TextView cancelButton;
    private TextView okButton;
    private LinearLayout popupBackground, popupTitleLayout;
    private EditText nameInput;
    /**
     * Recomputed on every `getItemCount` call.
     */
    private int itemCount;
    private int itemPadding = DimensionUtil.dpToPx(11);
    private android.widget.FrameLayout.LayoutParams frameLayoutParams;
    private android.widget.RelativeLayout.LayoutParams relativeLayoutParams;
    private RecyclerView recyclerView;
    private Context context;
    private int pendingOffset = 0;
    /**
     * Holds the group last tapped in scene mode or last created through the popup.
     */
    private GroupItemBean selectedGroup;
    /**
     * Rebuilds every row when it receives MSG_REFRESH and ignores any other message code.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public SelectGroupAdapter(Context context, RecyclerView recyclerView, List<GroupItemBean> groups) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.groups = groups;

    }

    /**
     * `eventid` is kept only for the scene-list tag; for any other tag `eventId` keeps its
     * previous value.
     */
    public void setSource(String sourceTag, String eventid) {
        this.sourceTag = sourceTag;
        if (sourceTag.equals("FROM_SCENELIST_ADD_GROUP"))
            this.eventId = eventid;
    }

    public GroupViewHolder createItemViewHolder(ViewGroup viewGroup, int position) {
        // The item layout is inflated without a parent, so the root of the layout has no parent to
        // resolve its layout_ attributes against.
        View v = MyApp.inflater.inflate(R.layout.activity_selectgroup_item, null);
        GroupViewHolder pvh = new GroupViewHolder(v);

        return pvh;
    }

    public void bindItemViewHolder(final GroupViewHolder groupViewHolder, int position) {
        // The position equal to `groups.size()` is the trailing create row. For example, with 3
        // groups, positions 0 to 2 are groups and position 3 opens the popup.
        if (position == groups.size()) {
            groupViewHolder.nameText.setText("创建新小组");

            groupViewHolder.coverImage.setImageResource(R.drawable.select_group_bg_item);
            groupViewHolder.coverImage.setBackgroundResource(R.drawable.select_group_bg_item);

            // Listeners are reattached on every bind, so a recycled holder always gets the
            // listener for its current row type.
            groupViewHolder.pressImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                }
            });
        } else {
            if (sourceTag.equals("FROM_SCENELIST_ADD_GROUP"))
                groupViewHolder.nameText.setText("加入「" + groups.get(position).getName() + "」故事");

            if (sourceTag.equals("FROM_MAIN_CREATE_EVENT"))
                groupViewHolder.nameText.setText("创建「" + groups.get(position).getName() + "」故事");

            groupViewHolder.nameText.setTag(position);

            // An empty cover path or the default cover path both use the bundled image.
            // `Glide.clear` cancels any load still pending on this recycled view, so an older
            // image cannot land on top of it.
            if (TextUtils.isEmpty(groups.get(position).getCoverpage()) || groups.get(position).getCoverpage().equals("group/coverpage/default.jpg")) {
                Glide.clear(groupViewHolder.coverImage);
                groupViewHolder.coverImage.setImageResource(R.mipmap.group_default_bg);
            } else {
                // The full image URL is the file base URL followed by the relative `coverpage`
                // path.
                Glide.with(MyApp.context)
                        .load(ApiUrls.getFileUrl() + groups.get(position).getCoverpage())
                        .placeholder(R.drawable.default_bg)
                        .into(groupViewHolder.coverImage);
            }
            // The click handler reads the position from this tag when the tap happens, so after
            // rebinding it reflects the holder's latest position.
            groupViewHolder.pressImage.setTag(position);
            groupViewHolder.pressImage.setBackgroundResource(R.drawable.select_group_bg);
            groupViewHolder.pressImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sourceTag.equals("FROM_SCENELIST_ADD_GROUP")) {
                        // Scene mode remembers the tapped group before posting. Create-event mode
                        // does not record a selection.
                        selectedGroup = groups.get((int) v.getTag());
                        addGroupToScene(selectedGroup.getName(), selectedGroup.getId());
                    }
                    if (sourceTag.equals("FROM_MAIN_CREATE_EVENT")) {
                        ((SelectGroupActivity) context).openPhotoPicker(groups.get((int) v.getTag()).getId());
                    }


                }
            });

        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createItemViewHolder(viewGroup, position);
    }


    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
        bindItemViewHolder(groupViewHolder, position);

    }

    @Override
    public int getItemCount() {
        // An empty group list still yields 1, which is the create row alone.
        itemCount = groups.size() + 1;
        return itemCount;
    }

    private void addGroupToScene(final String groupName, final String groupId) {
        Map param = new HashMap();
        param.put("gid", groupId);
        // The event id is sent wrapped in brackets; for example, "42" becomes "[42]".
        param.put("eid", "[" + eventId + "]");

        // `onBefore` shows the loading dialog and `onAfter` dismisses it. Network errors and
        // non-200 replies both show the same network toast.
        OkHttpClientManager.postAsyn(context, ApiUrls.getGroupAddEventUrl(), param, new OkHttpClientManager.ResultCallback<BaseResult<Map>>() {
            @Override
            public void onBefore(Request request) {
                LoadingDialogManager.show("", context);
            }

            @Override
            public void onAfter() {
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            @Override
            public void onResponse(BaseResult<Map> response) {
                handleResponse(response);

            }

            public void handleResponse(BaseResult<Map> result) {
                // On a 200 reply the activity returns result code 0 and finishes.
                if (result.getC() == 200) {
                    ToastUtils.showShortToast("已添加至" + groupName + "小组", MyApp.context);
                    // The launching intent is reused as the result data, so any extras it arrived
                    // with are returned alongside `key_select_group_id`.
                    Intent intent = ((SelectGroupActivity) context).getIntent();
                    intent.putExtra("key_select_group_id", groupId);
                    ((SelectGroupActivity) context).setResult(0, intent);
                    ((SelectGroupActivity) context).finish();
                } else {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                }
            }
        });
    }

    /**
     * Builds the popup once; `showPopup` reuses it after that. `nameInput`, `okButton` and
     * `cancelButton` are null until this has run.
     */
    private void initPopup() {
        View view = MyApp.inflater.inflate(R.layout.newgrouppop, null);
        // The popup is sized to `MyApp.s_w` by `MyApp.s_h` and is focusable, which lets the name
        // field inside it take keyboard focus.
        newGroupPopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h, true);
        newGroupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        newGroupPopup.setAnimationStyle(R.style.mypop);
        popupBackground = (LinearLayout) view.findViewById(R.id.newgropbg);
        popupTitleLayout = (LinearLayout) view.findViewById(R.id.newgroptlinear);
        // The title bar is 45dp high and is pushed down by a top margin of `MyApp.s_s`.
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtil.dpToPx(45));
        titleParam.setMargins(0, MyApp.s_s, 0, 0);
        popupTitleLayout.setLayoutParams(titleParam);

        okButton = (TextView) view.findViewById(R.id.newgroupok);
        cancelButton = (TextView) view.findViewById(R.id.newgroupcancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel button clears the typed name. Back, a background tap and a
                // successful create close the popup without clearing it.
                nameInput.setText("");
                newGroupPopup.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name made only of spaces is rejected as empty.
                String name = nameInput.getText().toString().trim();
                if (name.equals(""))
                    ToastUtils.showShortToast("请输入小组名称", MyApp.context);
                else
                    createGroup(name);
            }
        });

        nameInput = (EditText) view.findViewById(R.id.newgroupname);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and consumes the key. Any other key returns false so the
                // field handles it normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    newGroupPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both actions submit through the OK button, so the same empty-name check applies.
                // Every action is consumed.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {

                    // Focus is cleared before the programmatic OK click.
                    nameInput.clearFocus();//输入键盘
                    okButton.performClick();
                }
                return true;
            }
        });


        // A tap on the dimmed background outside the dialog closes the popup.
        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGroupPopup.dismiss();
            }
        });


    }

    private void showPopup() {
        if (newGroupPopup == null) {
            initPopup();
        }

        // The popup is anchored to the list's root view at the top with no offset.
        newGroupPopup.showAtLocation(recyclerView.getRootView(), Gravity.TOP, 0, 0);
        // The keyboard request is posted 200 ms after the popup is shown, on a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtil.showKeyboard(context, nameInput);
            }
        }, 200);
    }

    private void createGroup(final String name) {
        Map<String, String> param = new HashMap<String, String>();
        // The creator is the current logged-in user's uid.
        param.put("login_uid", MyApp.getResultUser().getUid());
        param.put("name", name);
        OkHttpClientManager.postAsyn(context, ApiUrls.getGroupCreateUrl(), param, new OkHttpClientManager.ResultCallback<BaseResult<GroupItemBean>>() {
            @Override
            public void onBefore(Request request) {
                LoadingDialogManager.show("", context);
            }

            // The loading dialog is not dismissed here. It is dismissed in `onError`, in the
            // failure branch and in the create-event branch. In scene mode it stays up while
            // `addGroupToScene` runs, and that call's own `onAfter` closes it.
            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialogManager.dismiss();
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            @Override
            public void onResponse(BaseResult<GroupItemBean> response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResult<GroupItemBean> result) {
                if (result.getC() == 200) {
                    // The returned group is given local defaults before use. Its update time
                    // copies its creation time, the default cover path makes `bindItemViewHolder`
                    // show the bundled image, and its member count is "1".
                    selectedGroup = result.getResult();
                    selectedGroup.setUpdatetime(selectedGroup.getTime());
                    selectedGroup.setCoverpage("group/coverpage/default.jpg");
                    selectedGroup.setMember("1");

                    // Inserting at index 0 shows the new group first and keeps the create row
                    // last.
                    groups.add(0, selectedGroup);
                    notifyDataSetChanged();
                    GroupListManager.saveGroup(selectedGroup);

                    // The main screen is notified only if it currently exists.
                    if (MyApp.Instance().acMain != null) {
                        MyApp.Instance().acMain.onGroupAdded(selectedGroup);
                    }
                    newGroupPopup.dismiss();

                    if (sourceTag.equals("FROM_MAIN_CREATE_EVENT")) {
                        LoadingDialogManager.dismiss();
                        ((SelectGroupActivity) context).openPhotoPicker(result.getResult().getId());
                        // The activity finishes 500 ms after the photo picker is opened.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((SelectGroupActivity) context).finish();
                            }
                        }, 500);
                    }
                    // Scene mode chains straight into adding the event to the new group, and that
                    // call finishes the activity on success.
                    if (sourceTag.equals("FROM_SCENELIST_ADD_GROUP"))
                        addGroupToScene(result.getResult().getName(), result.getResult().getId());
                } else {
                    LoadingDialogManager.dismiss();
                    newGroupPopup.dismiss();
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                }
            }
        });
    }

    /**
     * Holds the cover image, the overlay image that receives clicks, and the name label of one
     * row.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage, pressImage;
        private TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.group_item_image);
            pressImage = (ImageView) itemView.findViewById(R.id.group_item_image_press);
            nameText = (TextView) itemView.findViewById(R.id.group_item_name);

        }
    }
}
