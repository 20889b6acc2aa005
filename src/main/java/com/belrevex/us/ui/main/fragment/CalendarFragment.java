/*
 * Loads the user's scenes from the server and shows them on a vertically scrolling month calendar,
 * then keeps that calendar in step as single scenes are edited, added or deleted. onCreateView
 * finds the views, builds one CalendarSceneManager that the recycler view and its adapter share,
 * and sets up a month list whose taps open a date picker. onResume decides whether to reload, and
 * loadScenes posts the request; its response handler sorts the scenes, hands them to the recycler
 * view and queues init or refresh messages on calendarHandler. updateScene edits the same scenes
 * list and uses getMonthOffset to choose between refreshing the visible month and scrolling to
 * another one.
 */
package com.belrevex.us.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.CalendarSceneList;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.login.login.AbstractLoginFragment;
import com.belrevex.us.ui.main.calendar.adapter.CalendarMonthAdapter;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyclerAdapter;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.SceneSorter;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.DebugLog;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.view.TimePickerEvent;
import com.belrevex.us.widget.calendar.CalendarCell;
import com.belrevex.us.widget.calendar.CalendarRecyclerview;
import com.belrevex.us.widget.calendar.CalendarRow;
import com.belrevex.us.widget.calendar.CalendarSceneManager;
import com.belrevex.us.widget.calendar.CalendarView;
import com.belrevex.us.widget.calendar.ScaleImageView;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * inviteManager and activity are not declared in this class, so they come from
 * AbstractLoginFragment or its supertypes.
 */
public class CalendarFragment extends AbstractLoginFragment {

	
	/**
	 * Created in onCreateView; its checked date seeds the date picker and decides which cell a
	 * refresh message clicks.
	 */
	private CalendarRecyclerAdapter calendarAdapter;
	
	private ListView dateListView;
	private View rootView;
	public CalendarRecyclerview calendarRecyclerView;
	private TextView addSceneButton;
	private LinearLayout downList;
	private TextView todayButton;
	private RelativeLayout defaultSceneRelative;
	private TextView defaultSceneText;
	private ScaleImageView defaultSceneImage;
	private CalendarSceneManager calendarManager;

	/**
	 * Null until a scene list response arrives or updateScene seeds it from the recycler view;
	 * re-sorted by start time after each change that can reorder it.
	 */
	private List<CalendarScene> scenes;
	private Context context;
	
	private final String tag = "CalendarFragment";
	/**
	 * Message codes for calendarHandler: initWhat builds the calendar, refreshWhat re-selects the
	 * checked date in the visible month.
	 */
	private final int initWhat = 0;
	private final int refreshWhat = 1;
	private RelativeLayout defaultSceneLayout;
	/**
	 * Set true once a scene list response has been handled.
	 */
	private boolean loaded = false;
	private int addButtonSize;
	/**
	 * Date the picker opens on: the adapter's checked date, or the current date when the checked
	 * date is zero.
	 */
	long selectedTime ;
	LinearLayout addLayout;
	String inviteStartTime;
	boolean isScreenOnorOff = false;
	/**
	 * Set by onResume when scenes reload after a user change or a return from background;
	 * handleSceneResult clears it and queues one refresh message.
	 */
	private boolean needRefresh = false;
	/**
	 * Set only on a return from background. It stops the init message and is cleared at that
	 * point, so the later check finds it false and the refresh is still sent: that reload ends in
	 * a refresh without a rebuild.
	 */
	private boolean skipRefresh = false;
	/**
	 * Written only through setPendingUpdate.
	 */
	private boolean pendingUpdate = false;

	public List<CalendarScene> getScenes(){
		return scenes;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for network checks, the picker and the manager; updateScene later replaces it with
		// getActivity().
		this.context = activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.error(tag,"生命周期：onCreateView:"+CalendarFragment.this.toString());
		// Inflated with no parent, which the InflateParams suppression covers, so the XML root's
		// layout_ attributes are not resolved against container.
		rootView = inflater.inflate(R.layout.main_fragment_calendar, null);
		findViews();

		// Must run after findViews because it passes the found views, and before the adapter is
		// built because the adapter takes calendarManager.
		initCalendarManager();
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		calendarRecyclerView.setLayoutManager(layoutManager);
		calendarAdapter = new CalendarRecyclerAdapter(getActivity(), calendarRecyclerView, todayButton, calendarManager);

		calendarRecyclerView.setAdapter(calendarAdapter);
		initDateList();
		todayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the text is white. It then sets black text and a 0xFFFFFF
				// background, which as an ARGB int has zero alpha, so the background turns
				// transparent and further taps do nothing until the text is white again.
				if (todayButton.getCurrentTextColor() == Color.WHITE) {
					calendarRecyclerView.refreshCheckState();
					todayButton.setBackgroundColor(0xFFFFFF);
					todayButton.setTextColor(Color.BLACK);
				}
			}
		});
		return rootView;
	}

	public void initCalendarManager() {
		// The add button is a 67dp square, and the same pixel size goes to the manager.
		addButtonSize = DimensionUtil.dpToPx(67);
		addSceneButton.setHeight(addButtonSize);
		addSceneButton.setWidth(addButtonSize);

		calendarManager = new CalendarSceneManager(calendarRecyclerView, defaultSceneRelative, downList, context,
				addSceneButton, defaultSceneText, addButtonSize, defaultSceneLayout,addLayout,this);
		calendarRecyclerView.setManager(calendarManager);
	}

	/**
	 * Usable only after onCreateView, since calendarManager is built there.
	 */
	public void handleTouchEvent(MotionEvent event) {
		calendarManager.handleTouchUp(event);
	}

	/**
	 * Every later step reads these fields, so this must run first in onCreateView.
	 */
	private void findViews() {
		todayButton = (TextView) rootView.findViewById(R.id.nowtoday);
		calendarRecyclerView = (CalendarRecyclerview) rootView.findViewById(R.id.mylistview);
		addSceneButton = (TextView) rootView.findViewById(R.id.main_scene_add);
		downList = (LinearLayout) rootView.findViewById(R.id.downlist);
		addLayout = (LinearLayout) rootView.findViewById(R.id.ll_add);
		defaultSceneRelative = (RelativeLayout) rootView.findViewById(R.id.main_scene_defaultrelative);
		defaultSceneText = (TextView) rootView.findViewById(R.id.mian_scene_default);
		defaultSceneImage = (ScaleImageView) rootView.findViewById(R.id.main_scene_defaultimage);
		defaultSceneLayout=(RelativeLayout) rootView.findViewById(R.id.main_scene_defaultlinear) ;
	}

	public void setPendingUpdate(boolean pendingUpdate) {
		this.pendingUpdate = pendingUpdate;
	}

	/**
	 * These hooks have empty bodies here; view setup lives in onCreateView.
	 */
	@Override
	public void initViews(View rootView) {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void handleMessage2(Message msg){

	}


	@Override
	public void onMessage(Message msg){

	}

	@SuppressLint("HandlerLeak")
	private Handler calendarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
					case initWhat:
						LogUtil2.error(tag,"重启：：CALENDAR_INIT");
						// The cast requires the host activity to be a MainActivity.
						calendarRecyclerView.init((MainActivity)getActivity(), todayButton);
						break;
					case refreshWhat:
						LogUtil2.error(tag,"重启：：CALENDAR_REFRESH");

						// calendarshow is true when the view is null and only drives the logging
						// below.
						boolean calendarshow=calendarRecyclerView == null;
						LogUtil2.error(tag,"重启：："+calendarshow);
						if(!calendarshow){
							LogUtil2.error(tag,"重启：："+calendarRecyclerView .getChildCount());
						}
						// The first child is the topmost laid-out month; with no children the
						// refresh does nothing.
						CalendarView item_0 = (CalendarView) calendarRecyclerView.getChildAt(0);

						if (item_0 != null) {
							LogUtil2.error(tag,"重启：：CALENDAR_REFRESH1");
							// A top of 0 means the first visible item is fully shown, so its
							// adapter position is used. Otherwise it is partly scrolled off and
							// the second child is updated as position plus one: first visible 12
							// with top -40 updates child 1 as month 13.
							if (item_0.getTop() == 0) {
								item_0.updateMonth(((LinearLayoutManager) calendarRecyclerView.getLayoutManager()).findFirstVisibleItemPosition(), calendarAdapter);
							} else {
								item_0 = (CalendarView) calendarRecyclerView.getChildAt(1);
								item_0.updateMonth(((LinearLayoutManager) calendarRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() + 1, calendarAdapter);
							}

							// Walks every row and cell and clicks the cells whose date number
							// equals the checked date, which re-selects that date after the month
							// update.
							for (int j = 0; j < item_0.getChildCount(); j++) {
								CalendarRow row = (CalendarRow) item_0.getChildAt(j);

								for (int i = 0; i < row.getChildCount(); i++) {
									CalendarCell mbut = (CalendarCell) row.getChildAt(i);
									// 判断当前日期
									if (mbut.getDatenum() == calendarAdapter.getCheckedDate()) {
										mbut.performClick();
									}
								}
							}
						}

						break;
				}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// An empty login_id means no user has been recorded yet. When a user is present, the
		// current uid is stored and scenes load with a refresh to follow.
		if (TextUtils.isEmpty(MyApp.Instance().login_id)) {
			if (MyApp.getResultUser() != null) {
				MyApp.Instance().login_id = MyApp.getResultUser().getUid();
				needRefresh = true;
				loadScenes();
			}
			//重新设定日历行数为5
			if ((MyApp.s_h-MyApp.s_s-DimensionUtil.dpToPx(120+145)<DimensionUtil.dpToPx(320))) {
				// Free height is s_h minus s_s minus 265dp. Below 320dp the calendar uses five
				// rows and is pinned 260dp tall under the title, with 10dp left and bottom
				// margins. For example, at density 3 with s_h minus s_s of 1800px, 1800 minus 795
				// is 1005, which is not under 960, so nothing changes.
				MyApp.calendarrownum=5;
				RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(260));
				rl.addRule(RelativeLayout.BELOW, R.id.calendartitle);
				rl.setMargins(DimensionUtil.dpToPx(10),0,0, DimensionUtil.dpToPx(10));
				calendarRecyclerView.setLayoutParams(rl);
			}
		}else{
			// A uid that differs from the stored one means a different user: store it, reload and
			// refresh.
			if(MyApp.getResultUser()!=null){
				if(!MyApp.Instance().login_id.equals(MyApp.getResultUser().getUid())) {
					MyApp.Instance().login_id = MyApp.getResultUser().getUid();
					loadScenes();
					needRefresh = true;
				}
			}
			// A return from background with the screen on reloads without a rebuild. The flags are
			// set after loadScenes returns and are read only when the response is handled. Without
			// a network loadScenes leaves them set until a later successful load.
			if (!MainActivity.isScreenOff && MyApp.isApplicationExitForeground)
			{
				Logger.log("isApplicationExitForeground------"+MyApp.isApplicationExitForeground);
				loadScenes();
				skipRefresh = true;
				needRefresh = true;
				MyApp.isApplicationExitForeground = false;
			}
			// Cleared on each resume in this branch, so one screen-off spell blocks only the next
			// reload.
			MainActivity.isScreenOff = false;
		}
	}

	private void initDateList() {
		// Builds the month list once; later calls do nothing while dateListView is set.
		if (dateListView == null) {
			dateListView = (ListView) rootView.findViewById(R.id.nowdatelist);
			// Adapter for list
			final CalendarMonthAdapter monthAdapter = new CalendarMonthAdapter(getActivity());
			dateListView.setAdapter(monthAdapter);
			dateListView.setEnabled(true);
			// Consuming MOVE events keeps the list from being dragged, while other actions pass
			// through so taps still reach the item click listener.
			dateListView.setOnTouchListener(new View.OnTouchListener() {
				boolean istouchTime = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							istouchTime = true;
							break;
						default:
							istouchTime = false;
							break;
					}
					return istouchTime;
				}
			});
			// Set scrolling to the displayed month position
			if (calendarRecyclerView.getChildAt(0) != null) {
				dateListView.setSelection(((CalendarView) calendarRecyclerView.getChildAt(0)).getItemposition());
			} else {
				dateListView.setSelection(MyApp.nowmomthitem);
			}

			dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					selectedTime = calendarAdapter.getCheckedDate();
					if(selectedTime == 0){
						selectedTime = calendarAdapter.getCurrentDateMillis();
					}
					TimePickerEvent pickerPopup = new TimePickerEvent(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
					pickerPopup.showAtLocation(dateListView, Gravity.BOTTOM, 0, 0, new Date(selectedTime));
					pickerPopup.setOnTimeSelectListener(new TimePickerEvent.OnTimeSelectListener() {

						@Override
						public void onTimeSelect(final Date date) {
									if (date != null) {
										Logger.log("TimePickerEvent----onTimeSelect+======="+selectedTime);
										// Months from the tapped row's month to the picked date,
										// positive when the row is later. getMonthOffset needs the
										// second argument's first two dash-separated parts to be
										// year and month.
										int offset = getMonthOffset(monthAdapter.getDateMillis(position), DateTimeUtils.formatIsoDate(date.getTime()));
										calendarAdapter.setCheckedDate(date.getTime());
										// Zero means the same month, so a refresh re-selects the
										// new date in place. Otherwise the calendar jumps from
										// child 0's position by minus offset: row month 3 and
										// picked month 5 of one year give -2, so the position
										// grows by 2.
										if (Math.abs(offset) == 0) {
											calendarHandler.sendEmptyMessage(refreshWhat);//发消息刷新
										} else {
											int getpst = ((CalendarView) calendarRecyclerView.getChildAt(0)).getItemposition();
											getpst = getpst + (-offset);
											calendarRecyclerView.setcheckpst(getpst);
										}
									}
						}
					});
				}
			});
		}
	}


	/**
	 * Records the invite's start time and has inviteManager show it over the calendar. The click
	 * opens SceneListActivity for a logged-in user or the login screen otherwise, and closes the
	 * dialog in both cases; a non-numeric start time makes parseLong throw.
	 */
	private void showInvite(final InviteResult invite) {
		if (invite != null && StringUtil.isNotEmpty(invite.getEvent_id())) { // 回拨邀请
			String start_time = invite.getStart_time();
			inviteStartTime=invite.getStart_time();
			if(StringUtil.isNotEmpty(start_time)){
				DebugLog.log(invite.getStart_time()+"-------"+DateTimeUtils
						.formatDotDateYear(Long.parseLong(start_time)));
			}
			inviteManager.showInvite(invite, calendarRecyclerView, 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyApp.getResultUser()!=null){
						if(invite!=null) {
							// datetemp is added only when a start time exists; imagecount is
							// always "0" and request code 0 is used.
							Intent intent = new Intent(activity, SceneListActivity.class);
							InviteResult mInviteBean = invite;
							// The start time, when present, is parsed again on click, so it must be
							// numeric here as well.
							if (StringUtil.isNotEmpty(mInviteBean.getStart_time())) {
								intent.putExtra("datetemp", Long.parseLong(mInviteBean.getStart_time()));
							}
							intent.putExtra("eventid", mInviteBean.getEvent_id());
							DebugLog.log("--- mInviteBean.getEvent_id()--->" + mInviteBean.getEvent_id());
							intent.putExtra("imagepath", mInviteBean.getCover_page());
							intent.putExtra("imagecount", "0");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("info", mInviteBean.getNickname());
							intent.putExtra("title", mInviteBean.getName());
							startActivityForResult(intent, 0);
							((MainActivity) activity).overridePendingTransition(R.anim.anima_scenelist_in, R.anim.anima_calender_out);
						}
					}else {
						activity.startActivity(new Intent(activity, LoginMainActivity.class));
					}
					CusDialogView.dismissDialog();
				}
			});
			
			// Logs the invite inviteManager now holds, next to the parsed start time.
			if(StringUtil.isNotEmpty(start_time)){
				DebugLog.log(inviteManager.getInvite().getStart_time()+"-------"+DateTimeUtils
						.formatDotDateYear(Long.parseLong(start_time)));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CusDialogView.dismissDialog();
		CusDialogView.dismissDialog();
	}

	public void loadScenes() {
		// Without a network the calendar is built from whatever scenes the recycler view already
		// holds, and neither flag is touched.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
			LogUtil2.error(tag, "无网络启动：nonet__adapter：" + calendarAdapter.toString());
			calendarRecyclerView.init((MainActivity)getActivity(), todayButton);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// This path needs a non-null result user, as getUid and getSession_key are called on
			// it directly.
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
			// A range from 0 to Long.MAX_VALUE asks for all scenes.
			params.put("start_time", "0");
			params.put("end_time", String.valueOf(Long.MAX_VALUE));
			// Appends "000" to the millisecond string, so 12345 is sent as "12345000".
			params.put("time", System.currentTimeMillis() + "" + "000");
			// A clipboard invitation code is sent once: the clipboard is then overwritten with a
			// fixed string so the next load does not resend it, and a CLOSE_SETTING_VIEW broadcast
			// goes out.
			if (inviteManager.hasInviteInClipboard()) {
				params.put("invitation_code", inviteManager.readClipboard());
				inviteManager.copyToClipboard("text");
				Intent intent=new Intent();
				intent.setAction("CLOSE_SETTING_VIEW");
				context.sendBroadcast(intent);
			}
			
			OkHttpClientManager.postAsyn(context, ApiUrls.getEventListUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<CalendarSceneList>>() {

				@Override
				public void onBefore(Request request) {
					// The loading dialog shown here is dismissed on error or on response.
					LoadingDialogManager.show("",getActivity());
				}

				@Override
				public void onError(Request request, Exception e) {
					LoadingDialogManager.dismiss();
					ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
					// On failure the calendar is built from existing scenes, and needRefresh and
					// skipRefresh stay set for the next load.
					calendarRecyclerView.init((MainActivity)getActivity(), todayButton);
				}

				@Override
				public void onResponse(BaseResult<CalendarSceneList> response) {
					handleSceneResult(response);
				}

				@Override
				public void onAfter() {
				}

				// Scenes are sorted oldest-first, the order CalendarView scans them in, before they
				// reach the recycler view. skipRefresh suppresses the init message once and is
				// cleared here. When needRefresh is set, a refresh message follows the init message,
				// so a resume after an account change or from background ends in a refresh pass.
				public void handleSceneResult(BaseResult<CalendarSceneList> response) {
					loaded = true;
					LoadingDialogManager.dismiss();
					// Assumes getResult() is non-null.
					scenes = response.getResult().getList();
					SceneSorter.sortByStartTime(scenes);
					
					calendarRecyclerView.setScenes(scenes);
					if (skipRefresh) {
						skipRefresh = false;
					} else {
						calendarHandler.sendEmptyMessage(initWhat);
					}
					// Only logs the inviter's nickname; the invite is shown only when it also has
					// an event id.
					if (response.getResult().getInvite() != null) {
						Logger.log("response.getResult().getInvite()"+response.getResult().getInvite().getNickname());
					}
					if (response.getResult().getInvite() != null  && StringUtil.isNotEmpty(response
							.getResult()
							.getInvite().getEvent_id())) { // 回拨邀请
						showInvite(response.getResult().getInvite());
					}
					if (needRefresh) {
						needRefresh = false;
						if (skipRefresh) {
							skipRefresh = false;
						} else {
							calendarHandler.sendEmptyMessage(refreshWhat);//发消息刷新
						}
					}
				}
			});
		}
	}


	
	/**
	 * Applies one edited, added or deleted scene to scenes and moves the calendar to its month.
	 * The first path handles the manager's selected event, matched by comparing event ids as
	 * strings; the second handles any other scene.
	 */
	public void updateScene(final CalendarScene scene) {
		if (calendarRecyclerView != null && calendarRecyclerView.getAdapter() != null) {
			calendarRecyclerView.getAdapter().notifyDataSetChanged();
		}
		context = getActivity();
		// With no load yet, the list is seeded from a copy of the recycler view's scenes.
		if (scenes == null) {
			scenes = new ArrayList<CalendarScene>();
			if (calendarRecyclerView != null && calendarRecyclerView.getScenes() != null) {
				scenes.addAll(calendarRecyclerView.getScenes());
			}
		}
		// 如果更改的是默认事件
		if (calendarManager != null && scene.getEvent_id().equals(calendarManager.getSelectedEventId() + "")) {
			// 删除事件
			if (scene.isdel()) {
				for (int i = 0; i < scenes.size(); i++) {
					if (scenes.get(i).getEvent_id().equals(scene.getEvent_id())) {
						scenes.remove(i);
						break;
					}
				}
				// A deleted selected scene is removed and the manager is told. Event ids must be
				// numeric strings because of parseInt; setScenes is not called on this path.
				calendarManager.updateScene(scene.isdel(), Integer.parseInt(scene.getEvent_id()), scene.getName(), scene.getCover_page(),scene.getStatus());
			} else {
				// 时间变化
				if (!scene.getStart_time().equals(calendarManager.getStartTime())) {
					boolean changed = false;
					for (int i = 0; i < scenes.size(); i++) {
						if (scenes.get(i).getEvent_id().equals(scene.getEvent_id())) {
							if (scene.isdel()) {
								scenes.remove(i);
								changed = true;
								break;
							} else {
								scenes.get(i).setStart_time(scene.getStart_time());
								scenes.get(i).setCover_page(scene.getCover_page());
								scenes.get(i).setName(scene.getName());
								changed = true;
								break;
							}
						}
					}

					// changed is true only when the id was found; otherwise the calendar is left
					// as is.
					if (changed) {
						SceneSorter.sortByStartTime(scenes);
						calendarRecyclerView.setScenes(scenes);
						
						CalendarView item_0 = (CalendarView) calendarRecyclerView.getChildAt(0);
						if (item_0.getTop() < 0) {
							item_0 = (CalendarView) calendarRecyclerView.getChildAt(1);
						}
						
						// 得到日历开始的日期
						String now = item_0.getNowyear() + "-" + (item_0.getNowmonth() + 1) + "-" + "01";
						
						int itemoffset = getMonthOffset(scene.getStart_time(), now);
						((CalendarRecyclerAdapter)calendarRecyclerView.getAdapter()).setCheckedDate(scene.getStart_time());
						
						// Offset 0 refreshes in place. Any other offset turns on auto-check and
						// jumps to item position plus offset; for -1 the adapter is notified first
						// when the top child is partly scrolled off.
						if (Math.abs(itemoffset) == 0) {
							calendarHandler.sendEmptyMessage(refreshWhat);//发消息刷新
						} else if (Math.abs(itemoffset) > 1) {
							((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).setAutoCheck(true);
							int getpst = item_0.getItemposition();
							getpst = getpst + itemoffset;
							calendarRecyclerView.setcheckpst(getpst);
						} else {
							if (itemoffset == -1) {
								
								if (calendarRecyclerView.getChildAt(0).getTop()<0) {
									((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).notifyDataSetChanged();
								}
								
							}
							((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).setAutoCheck(true);
							int getpst = item_0.getItemposition();
							getpst = getpst + itemoffset;
							calendarRecyclerView.setcheckpst(getpst);
						}
					}
				} else {
					// 时间没有改变
					calendarManager.updateScene(scene.isdel(), Integer.parseInt(scene.getEvent_id()), scene.getName(), scene.getCover_page(),scene.getStatus());
				}
			}
			// 不更改默认事件
		} else {
			// A deleted scene that is not the selected one is removed from the list and the
			// calendar is refreshed.
			if (scene.isdel()) {
				for (int i = 0; i < scenes.size(); i++) {
					if (scenes.get(i).getEvent_id().equals(scene.getEvent_id())) {
						scenes.remove(i);
						break;
					}
				}
				calendarRecyclerView.setScenes(scenes);
				calendarHandler.sendEmptyMessage(refreshWhat);//发消息刷新
			}
			if (!scene.isdel()) {
				boolean changed = false;
				for (int i = 0; i < scenes.size(); i++) {
					if (scenes.get(i).getEvent_id().equals(scene.getEvent_id())) {
						// Only non-null fields are copied, and a new start time re-sorts the list.
						if (scene.getName() != null) {
							scenes.get(i).setName(scene.getName());
						}
						if (scene.getCover_page() != null) {
							scenes.get(i).setCover_page(scene.getCover_page());
						}
						if (scene.getStart_time() != null && scenes.get(i).getStart_time() != scene.getStart_time()) {
							scenes.get(i).setStart_time(scene.getStart_time());
							SceneSorter.sortByStartTime(scenes);
						}
						changed = true;
						break;
					}
				}

				// An id not in the list is added as a new scene; in this path only this case calls
				// setScenes.
				if (!changed) {
					scenes.add(scene);
					SceneSorter.sortByStartTime(scenes);
					calendarRecyclerView.setScenes(scenes);
				}

				// Uses the same month choice and offset rules as the selected-scene path.
				CalendarView item_0 = (CalendarView) calendarRecyclerView.getChildAt(0);
				if (item_0.getTop() < 0) {
					item_0 = (CalendarView) calendarRecyclerView.getChildAt(1);
				}
				
				// 得到日历开始的日期
				String now = item_0.getNowyear() + "-" + (item_0.getNowmonth() + 1)+ "-"+ "01";
				
				int itemoffset = getMonthOffset(scene.getStart_time(), now);
				((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).setCheckedDate(scene.getStart_time());
				if (Math.abs(itemoffset) == 0) {
					calendarHandler.sendEmptyMessage(refreshWhat);//发消息刷新
				} else if (Math.abs(itemoffset) > 1) {
					((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).setAutoCheck(true);
					int getpst = item_0.getItemposition();
					getpst = getpst + itemoffset;
					calendarRecyclerView.setcheckpst(getpst);
				} else {
					if (itemoffset == -1) {
						
						if (calendarRecyclerView.getChildAt(0).getTop()<0) {
							((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).notifyDataSetChanged();
						}
						
					}
					((CalendarRecyclerAdapter) calendarRecyclerView.getAdapter()).setAutoCheck(true);
					int getpst = item_0.getItemposition();
					getpst = getpst + itemoffset;
					calendarRecyclerView.setcheckpst(getpst);
					
				}
			}
		}
	}
	
	/**
	 * Returns the month difference from now to timeMilis, positive when timeMilis is later. It is
	 * formatted with the default locale and time zone, and a null timeMilis throws on unboxing.
	 * Month 2 of year 1 against month 11 of year 0 gives 1*12 + (2-11) = 3.
	 */
	public int getMonthOffset(Long timeMilis, String now) {
		int month = 0;
		String datesss = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMilis));
		LogUtil2.error(tag, "getMonth:" + datesss + ",now:" + now);
		String[] times = datesss.split("-");
		String[] nowtimes = now.split("-");
		// Equal year and month strings give 0; the numeric branch also returns 0 when unpadded
		// strings differ only by a leading zero.
		if (times[0].equals(nowtimes[0]) && times[1].equals(nowtimes[1])) {
			month = 0;
			LogUtil2.error(tag, "getMonth:" + month);
			return month;
		} else {
			int year = Integer.parseInt(times[0]) - Integer.parseInt(nowtimes[0]);
			int month2 = Integer.parseInt(times[1]) - Integer.parseInt(nowtimes[1]);
			month = year * 12 + month2;
			LogUtil2.error(tag, "getMonth:" + month);
			return month;
		}
	}

}
