package com.belrevex.us.ui.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.GroupItemBeans;
import com.belrevex.us.model.group.GroupItemMsg;
import com.belrevex.us.ui.main.calendar.adapter.GroupAdapter;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.group.GroupRecyclerview;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group list that shows the locally stored groups at once and then replaces them with the server
 * list.
 */
public class GroupFragment extends Fragment {

    private static final String logTag = "GroupFragment";

    public static final String defaultCoverPage = "group/coverpage/default.jpg";

    public GroupRecyclerview recyclerView ;
    public TextView cancelText ;

    private Context context;
    private LinearLayoutManager layoutManager;
    private GroupAdapter adapter;
    private List<GroupItemBean> groupBeans;
    /**
     * The list the adapter displays. It is kept apart from groupBeans, which holds the raw stored
     * or fetched list.
     */
    private List<GroupItemBean> groups = new ArrayList<GroupItemBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.main_fragment_group, container, false);
        recyclerView = (GroupRecyclerview) view.findViewById(R.id.grouplist);
        cancelText = (TextView) view.findViewById(R.id.cancleout);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LogUtil2.logLong(logTag, "onCreateView");

        // The stored list is shown before any network call, so the screen has content while
        // offline or waiting.
        groupBeans = GroupListManager.getGroupList();

        for(int i=0;i<groupBeans.size();i++){
            LogUtil2.logLong(logTag,i+"，名称："+groupBeans.get(i).getName()+",成员："+groupBeans.get(i).getMember()
                    +",瞬间："+groupBeans.get(i).getMoment()+",故事："+groupBeans.get(i).getHistory());
        }
        if(groupBeans.size()>0){
            groups.addAll(groupBeans);
            refreshAdapter();
        }

        //生成UI后再执行网络连接
        fetchGroupsFromServer();

        return view;
    }

    public void scrollToTop() {
        // Does nothing before the view has been created.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil2.logLong(logTag, "setUserVisibleHint：" + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.selectable = true;
    }



    /**
     * The Handler is bound to the looper of the thread that builds this fragment. Refreshes posted
     * through it run there. what 1 also scrolls to the top, where a group whose history changed
     * has just been moved.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {

            // This assumes refreshAdapter has already created the adapter.
            adapter.updateGroups(groups);
            adapter.notifyDataSetChanged();

            switch (message.what){
                case 0:
                    break;
                case 1:
                    recyclerView.scrollToPosition(0);
                    break;
            }
        }
    };


    /**
     * Matches by id and updates the existing entry in place. Only a changed history moves the
     * group to index 0 and scrolls up. An unknown id changes nothing, but a what 0 refresh is
     * still posted.
     */
    public void updateGroup(GroupItemBean gib){
        boolean isHistory = false;
        for(int i=0;i<groups.size();i++){
            GroupItemBean oldGroup = groups.get(i);
            if(oldGroup.getId().equals(gib.getId())){
                LogUtil2.logLong(logTag,"回调，改变");
                oldGroup.setName(gib.getName());
                oldGroup.setCoverpage(gib.getCoverpage());
                oldGroup.setMember(gib.getMember());
                oldGroup.setMoment(gib.getMoment());
                if(oldGroup.getHistory().equals(gib.getHistory())){
                    isHistory = false;
                }else {
                    oldGroup.setHistory(gib.getHistory());
                    // Removing and reinserting inside the loop is fine only because of the break
                    // that follows.
                    groups.remove(i);
                    groups.add(0,oldGroup);
                    isHistory = true;
                }
                break;
            }
        }

        LogUtil2.logLong(logTag,"回调，通知");

        if(isHistory){
            handler.sendEmptyMessage(1);
        }else {
            handler.sendEmptyMessage(0);
        }

    }

    public void addGroup(GroupItemBean gib){
        // New groups go to the top. Without an adapter, the group shows up at the next
        // refreshAdapter.
        groups.add(0, gib);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void dispatchMessage(GroupItemMsg msg) {
        if (adapter != null) {
            adapter.handleGroupMessage(msg);
        }
    }

    /**
     * 获取群列表
     */
    public void fetchGroupsFromServer(){
        if(NetworkUtil.isNetworkAvailable(context)){
            String clip = "";
            // Newer API levels read the clipboard through ClipData. Older ones use the text-only
            // clipboard service.
            if (android.os.Build.VERSION.SDK_INT > 11) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null){
                            if (StringUtil.isNotEmpty(item.getText()+"")){
                                clip = item.getText().toString();
                            }
                        }

                    }
                }
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip = clipboard.getText().toString();
            }

            // Clipboard text is sent as the invitation code only when it is 5 to 20 characters
            // long. For example, 4 or 21 characters are sent as "".
            if(!TextUtils.isEmpty(clip) && (clip.length() <5 || clip.length() > 20)){
                clip = "";
            }

            Map<String, String> param = new HashMap<String, String>();
            param.put("login_uid", MyApp.getResultUser().getUid());
            param.put("invitation_code", clip);

            OkHttpClientManager.postAsyn(context, ApiUrls.getGroupListUrl(), param, new OkHttpClientManager.ResultCallback<BaseResult<GroupItemBeans>>() {

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    LogUtil2.logLong(logTag, "Http__onError");
                }

                @Override
                public void onResponse(BaseResult<GroupItemBeans> response) {
                    handleResponse(response);
                }

                @Override
                public void onBefore(Request request) {
                    // The loading dialog is shown only when the fragment is visible to the user,
                    // but onAfter dismisses it in every case.
                    if(getUserVisibleHint()){
                        LoadingDialogManager.show("", getActivity());
                        LogUtil2.logLong(logTag, "Http__onBefore");
                    }
                }

                @Override
                public void onAfter() {
                    LoadingDialogManager.dismiss();
                }

                public void handleResponse(BaseResult<GroupItemBeans> result) {
                    LogUtil2.logLong(logTag, "Http__onResponse");
                    // Any code other than 200 shows the network toast and leaves the current list
                    // untouched.
                    if(result.getC()!=200){
                        ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    }else{
                        // This needs an invite id of at least 2 characters. The clipboard is then
                        // overwritten with 2 characters, which is below the 5-character minimum,
                        // so the next fetch sends an empty invitation_code.
                        if(!TextUtils.isEmpty(result.getResult().getInviteId()) && result.getResult().getInviteId().length()>1){

                            //覆盖剪贴板内容
                            if (android.os.Build.VERSION.SDK_INT > 11) {
                                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clip != null) {
                                    clip.setText("12");
                                }

                            } else {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText("12");
                            }
                        }
                        if(groupBeans!=null && groupBeans.size()>0){
                            groupBeans.clear();
                        }

                        //从请求结果获取
                        groupBeans = result.getResult().getList();

                        //保存群列表到本地
                        GroupListManager.saveGroupList(groupBeans);

                        //从本地获取
                        groupBeans = GroupListManager.getGroupList();
                        // groups is refilled instead of reassigned, so the list object held by the
                        // adapter stays the same.
                        if(groups.size()>0){
                            groups.clear();
                        }
                        groups.addAll(groupBeans);
                        refreshAdapter();
                    }
                }
            });
        }
    }

    /**
     * 刷新群列表数据
     */
    private void refreshAdapter(){
        // The adapter is created once. Later calls hand it the list again and redraw.
        if (adapter == null) {
            adapter = new GroupAdapter(groups, this, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateGroups(groups);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean clickCancelIfShown() {
        boolean isHandled = false;
        // Clicks the cancel text only while it is visible and an adapter exists. Returns whether
        // the click was made.
        if (adapter != null && cancelText.getVisibility() == View.VISIBLE) {
            cancelText.performClick();
            isHandled = true;
        }
        return isHandled;
    }

    public void reloadGroups() {
        // Unlike the fetch path, this replaces the groups reference. Later addGroup and
        // updateGroup calls work on the new list.
        groups = GroupListManager.getGroupList();
        if (adapter != null) {
            adapter.updateGroups(groups);
            adapter.notifyDataSetChanged();
        }
    }

    public String getSelectedId() {
        // Returns an empty string when no adapter exists yet.
        if (adapter == null) {
            return "";
        } else {
            return adapter.getSelectedGroupId();
        }
    }
}
