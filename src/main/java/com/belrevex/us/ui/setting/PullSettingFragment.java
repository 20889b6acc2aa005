/*
 * Shows and edits the logged-in user's push notification settings: a push toggle, an invite toggle
 * and three SwitchItem rows for group, member and story alerts. onCreate takes the user result
 * from MyApp. bindViews turns its string flags into booleans and layout visibility, and
 * setupListeners wires each toggle to phoneBinder.updateUserSettings. Every toggle is optimistic:
 * the flag, the open/close layouts and userResult change first and the request carries the new
 * value. onMessage or onError then flips it back, while onSuccess stores userResult with
 * MyApp.setResultUser. Three further views count a tap sequence that opens ExclusiveAct.
 */
package com.belrevex.us.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.ui.ExclusiveAct;
import com.belrevex.us.util.Logs.Logger;
import com.squareup.okhttp.Request;

public class PullSettingFragment extends AbstractSettingFragment implements View.OnClickListener {

  /**
   * Wire values for an enabled or disabled flag. bindViews also accepts "true" as enabled, and
   * SwitchItem.getValue returns one of these two.
   */
  public static String ENABLED_VALUE = "1";

  public static String DISABLED_VALUE = "0";

  /**
   * Local copies of the push and invite flags. onClick flips them before the request and flips
   * them back when it fails, so they track what the open/close layouts show.
   */
  boolean pushEnabled;

  boolean inviteEnabled;

  /**
   * User settings read in onCreate. The apply and save methods write each toggle into it, and it
   * goes to MyApp.setResultUser after a successful update. Click handlers call
   * userResult.getUid(), so it must be set before any toggle is tapped.
   */
  UserLoginResult userResult;

  SwitchItem commentSwitch;

  SwitchItem groupSwitch;

  SwitchItem memberSwitch;

  SwitchItem storySwitch;

  /**
   * String sent in the push or invite slot of the update request, "1" or "0", set from the flag
   * just flipped in onClick.
   */
  String pendingValue;

  private View easterEgg1View;

  private View easterEgg2View;

  private View easterEgg3View;

  /**
   * Progress through the tap sequence on view1, view2 and view3, from 0 to 6. Reaching 6 opens
   * ExclusiveAct and resets it to 0.
   */
  private int easterEggStep;

  RelativeLayout pushOpenLayout;

  RelativeLayout pushSwitchLayout;

  RelativeLayout pushCloseLayout;

  RelativeLayout inviteOpenLayout;

  RelativeLayout inviteSwitchLayout;

  RelativeLayout inviteCloseLayout;

  View pushSectionView;

  View inviteSectionView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the current viewType when the arguments lack the "ViewType" key.
    viewType = arguments.getInt("ViewType", viewType);
    // May be null; bindViews then skips all flag parsing, and pushEnabled and inviteEnabled stay
    // false.
    userResult = MyApp.getResultUser();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pull_notify_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Finds the push/invite layouts and binds one SwitchItem per row with its title and hint text.
   * It then derives each flag from userResult and applies it to the layouts. setupListeners reads
   * the switches and layouts set here, so this must run first.
   */
  @Override
  public void bindViews(View v) {
    pushOpenLayout = (RelativeLayout) v.findViewById(R.id.modify_update_notify_open);
    pushCloseLayout = (RelativeLayout) v.findViewById(R.id.modify_update_notify_close);
    pushSwitchLayout = (RelativeLayout) v.findViewById(R.id.modify_notify_switch);
    inviteSwitchLayout = (RelativeLayout) v.findViewById(R.id.modify_invite_switch);

    TextView titleText = (TextView) v.findViewById(R.id.title_name);
    titleText.setText("推送提醒");
    inviteOpenLayout = (RelativeLayout) v.findViewById(R.id.modify_invite_notify_open);
    inviteCloseLayout = (RelativeLayout) v.findViewById(R.id.modify_invite_notify_close);

    View groupPull = v.findViewById(R.id.join_group_pull_view);
    groupSwitch = new SwitchItem();
    groupSwitch.bindItem(groupPull, "故事成员加入提醒", "若关闭，你的故事有新成员加入时将不会推送提醒");

    View memberPull = v.findViewById(R.id.xgroup_member_join_pull_view);
    memberSwitch = new SwitchItem();
    memberSwitch.bindItem(memberPull, "小组成员加入提醒", "若关闭，您的小组有新成员加入时将不会进行推送提醒");

    View storyPull = v.findViewById(R.id.xgroup_story_add_pull_view);
    storySwitch = new SwitchItem();
    storySwitch.bindItem(storyPull, "小组内新增故事提醒", "若关闭，小组内其他成员创建或添加故事时将不会进行推送提醒");

    easterEgg1View = v.findViewById(R.id.view1);
    easterEgg2View = v.findViewById(R.id.view2);
    easterEgg3View = v.findViewById(R.id.view3);

    if (userResult != null) {
      // Push is on for "true" or "1" and off only for "0". Any other value, such as null or
      // "false", leaves pushEnabled as it was (false on a fresh fragment).
      if ("true".equals(userResult.getPush_enabled()) || ENABLED_VALUE.equals(userResult.getPush_enabled())) {
        pushEnabled = true;
      } else if (DISABLED_VALUE.equals(userResult.getPush_enabled())) {
        pushEnabled = false;
      }
    }

    if (userResult != null) {
      if ("true".equals(userResult.getInvite_enabled()) || ENABLED_VALUE.equals(userResult.getInvite_enabled())) {
        inviteEnabled = true;
      } else if ("false".equals(userResult.getInvite_enabled()) || DISABLED_VALUE.equals(userResult.getInvite_enabled())) {
        inviteEnabled = false;
      }
    }

    if (userResult != null) {
      // The row switches are stricter: anything but "true" or "1", null included, unchecks the
      // row. setChecked updates its layouts at once.
      if ("true".equals(userResult.getGroup_enabled()) || ENABLED_VALUE.equals(userResult.getGroup_enabled())) {
        groupSwitch.setChecked(true);

      } else {
        groupSwitch.setChecked(false);
      }
    }

    if (userResult != null && memberSwitch != null) {
      if ("true".equals(userResult.getMember_enabled()) || ENABLED_VALUE.equals(userResult.getMember_enabled())) {
        memberSwitch.setChecked(true);

      } else {
        memberSwitch.setChecked(false);
      }
    }

    if (userResult != null && memberSwitch != null) {
      if ("true".equals(userResult.getStory_enabled()) || ENABLED_VALUE.equals(userResult.getStory_enabled())) {
        storySwitch.setChecked(true);

      } else {
        storySwitch.setChecked(false);
      }
    }

    if (userResult != null) {
      Logger.debug(userResult.toString());
    }
    // Applying the parsed flags also rewrites userResult: push becomes "1"/"0" and invite becomes
    // "true"/"false", whichever form came in. For example, a stored invite value of "1" becomes
    // "true".
    applyPushSwitch(pushEnabled);
    applyInviteSwitch(inviteEnabled);
    // closeIcon comes from the base class and may be null. When present, a tap pops this fragment
    // off the settings back stack.
    if (closeIcon != null) {
      closeIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          settingController.popBackStack();
        }
      });
    }
  }

  /**
   * Shows exactly one of the open and close layouts for push and mirrors the state into userResult
   * as ENABLED_VALUE or DISABLED_VALUE. It sends nothing, so callers pair it with
   * updateUserSettings.
   */
  public void applyPushSwitch(boolean isOpenPushNotify) {
    if (isOpenPushNotify) {
      pushOpenLayout.setVisibility(View.VISIBLE);
      pushCloseLayout.setVisibility(View.GONE);
      if (userResult != null) userResult.setPush_enabled(ENABLED_VALUE);
    } else {
      pushOpenLayout.setVisibility(View.GONE);
      pushCloseLayout.setVisibility(View.VISIBLE);
      if (userResult != null) userResult.setPush_enabled(DISABLED_VALUE);
    }
  }

  /**
   * Works like applyPushSwitch for invite, except that userResult receives "true" or "false"
   * rather than "1" or "0".
   */
  public void applyInviteSwitch(boolean isOpenInviteNotify) {
    if (isOpenInviteNotify) {
      inviteOpenLayout.setVisibility(View.VISIBLE);
      inviteCloseLayout.setVisibility(View.GONE);
      if (userResult != null) userResult.setInvite_enabled("true");
    } else {
      inviteOpenLayout.setVisibility(View.GONE);
      inviteCloseLayout.setVisibility(View.VISIBLE);
      if (userResult != null) userResult.setInvite_enabled("false");
    }
    if (userResult != null)
    Logger.debug("isOpenInviteNotify------------" + isOpenInviteNotify + "getInvite_enabled--------" + userResult.getInvite_enabled()
        + "------mUserLoginResult.getPush_enabled()--------" + userResult.getPush_enabled());
  }

  /**
   * Each save method toggles its row and copies the new "1"/"0" value into userResult. Calling one
   * twice restores the earlier state, which is how the request callbacks roll back a change the
   * server did not accept.
   */
  public void saveCommentSetting() {
    commentSwitch.toggle();
    userResult.setComment_enabled(commentSwitch.getValue());
  }

  public void saveGroupSetting() {
    groupSwitch.toggle();
    userResult.setGroup_enabled(groupSwitch.getValue());
  }

  public void saveMemberSetting() {
    memberSwitch.toggle();
    userResult.setMember_enabled(memberSwitch.getValue());
  }

  public void saveStorySetting() {
    storySwitch.toggle();
    userResult.setStory_enabled(storySwitch.getValue());
  }

  /**
   * Registers this fragment as the click listener for the push and invite rows and the three
   * sequence views. Each SwitchItem row gets its own listener, and a row is wired only when its
   * SwitchItem exists.
   */
  @Override
  public void setupListeners() {
    pushSwitchLayout.setOnClickListener(this);
    inviteSwitchLayout.setOnClickListener(this);
    if (commentSwitch != null) {
      commentSwitch.switchLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          saveCommentSetting();
          // updateUserSettings takes the uid, "0", then one slot per setting in the order push,
          // invite, comment, group, member, story. Each call in this fragment fills only its own
          // slot and passes null for the rest.
          phoneBinder.updateUserSettings(userResult.getUid(), "0", null, null, commentSwitch.getValue(),
              null, null, null, new SceneCallback() {

                @Override
                public void onSuccess(Object data) {
                  Logger.debug(userResult.toString());
                  MyApp.setResultUser(userResult);

                }

                @Override
                public void onMessage(Object data) {
                  // onMessage and onError both call the save method again. This toggles the row
                  // back, so the switch and userResult return to their value before the tap.
                  saveCommentSetting();
                }

                @Override
                public void onError(Request request, Exception error) {
                  saveCommentSetting();
                }
              });
        }
      });
    }

    if (groupSwitch != null) {
      groupSwitch.switchLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Toggling first lets the request carry the new value from groupSwitch.getValue().
          saveGroupSetting();
          phoneBinder.updateUserSettings(userResult.getUid(), "0", null, null, null, groupSwitch.getValue(),
              null, null, new SceneCallback() {

                @Override
                public void onSuccess(Object data) {
                  Logger.debug(userResult.toString());
                  MyApp.setResultUser(userResult);

                }

                @Override
                public void onMessage(Object data) {
                  saveGroupSetting();
                }

                @Override
                public void onError(Request request, Exception error) {
                  saveGroupSetting();
                }
              });
        }
      });
    }
    if (memberSwitch != null) {
      memberSwitch.switchLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          saveMemberSetting();
          phoneBinder.updateUserSettings(userResult.getUid(), "0", null, null, null, null,
              memberSwitch.getValue(), null, new SceneCallback() {

                @Override
                public void onSuccess(Object data) {
                  Logger.debug(userResult.toString());
                  MyApp.setResultUser(userResult);

                }

                @Override
                public void onMessage(Object data) {
                  saveMemberSetting();
                }

                @Override
                public void onError(Request request, Exception error) {
                  saveMemberSetting();
                }
              });
        }
      });
    }
    if (storySwitch != null) {
      storySwitch.switchLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Uses the same toggle-then-send pattern as the group row, with the value in the story
          // slot.
          saveStorySetting();

          phoneBinder.updateUserSettings(userResult.getUid(), "0", null, null, null, null,
              null, storySwitch.getValue(), new SceneCallback() {

                @Override
                public void onSuccess(Object data) {
                  Logger.debug(userResult.toString());
                  MyApp.setResultUser(userResult);

                }

                @Override
                public void onMessage(Object data) {
                  saveStorySetting();
                }

                @Override
                public void onError(Request request, Exception error) {
                  saveStorySetting();
                }
              });
        }
      });
    }

    easterEgg1View.setOnClickListener(this);
    easterEgg2View.setOnClickListener(this);
    easterEgg3View.setOnClickListener(this);

  }

  @Override
  public void handleMessage3(Message message) {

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

  /**
   * Routes taps on the push and invite rows to an optimistic toggle and request. Taps on view1,
   * view2 and view3 go to the sequence counter.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.modify_notify_switch:

        // Flip before the request: the UI and userResult change now, and the callbacks decide
        // whether to keep or undo it.
        pushEnabled = !pushEnabled;
        if (pushEnabled) {
          pendingValue = "1";
        } else {
          pendingValue = "0";
        }
        applyPushSwitch(pushEnabled);

        phoneBinder.updateUserSettings(userResult.getUid(), "0", pendingValue, null, null, null,
            null, null, new SceneCallback() {

              @Override
              public void onSuccess(Object data) {
                BaseResult result = (BaseResult) data;
                // Re-applying the same flag refreshes userResult just before it is stored in
                // MyApp.
                applyPushSwitch(pushEnabled);

                Logger.debug("getInvite_enabled--------" + userResult.getInvite_enabled() + "------mUserLoginResult.getPush_enabled()--------"
                    + userResult.getPush_enabled());
                MyApp.setResultUser(userResult);
              }

              @Override
              public void onMessage(Object data) {
                // The server answered with a message instead of success, so the flag is flipped
                // back and re-applied, restoring both layouts and userResult.
                pushEnabled = !pushEnabled;
                applyPushSwitch(pushEnabled);

              }

              @Override
              public void onError(Request request, Exception error) {
                pushEnabled = !pushEnabled;
                applyPushSwitch(pushEnabled);
              }
            });

        break;

      case R.id.modify_invite_switch:

        // Same optimistic pattern as the push toggle, with pendingValue in the invite slot of the
        // request.
        inviteEnabled = !inviteEnabled;

        if (inviteEnabled) {
          pendingValue = "1";
        } else {
          pendingValue = "0";
        }

        applyInviteSwitch(inviteEnabled);

        phoneBinder.updateUserSettings(userResult.getUid(), "0", null, pendingValue, null, null, null,
            null, new SceneCallback() {

              @Override
              public void onSuccess(Object data) {
                BaseResult result = (BaseResult) data;

                applyInviteSwitch(inviteEnabled);
                Logger.debug("getInvite_enabled--------" + userResult.getInvite_enabled() + "------mUserLoginResult.getPush_enabled()--------"
                    + userResult.getPush_enabled());
                MyApp.setResultUser(userResult);
              }

              @Override
              public void onMessage(Object data) {
                inviteEnabled = !inviteEnabled;
                applyInviteSwitch(inviteEnabled);
              }

              @Override
              public void onError(com.squareup.okhttp.Request request, Exception error) {
                inviteEnabled = !inviteEnabled;
                applyInviteSwitch(inviteEnabled);
              }
            });

        break;
      // The taps view1, view1, view2, view2, view3, view3 move easterEggStep 0→1→2→3→4→5→6. Extra
      // view1 taps hold it at 2, and a view1 tap later in the sequence drops it back to 2, e.g.
      // from 4 to 2.
      case R.id.view1:
        if (easterEggStep >= 2) {
          easterEggStep = 2;
          break;
        }
        easterEggStep++;
        break;
      case R.id.view2:
        // view2 counts only as the third or fourth tap (step 2 or 3); at any other step it resets
        // the sequence to 0.
        if (easterEggStep < 2 || easterEggStep >= 4) {
          easterEggStep = 0;
          break;
        }
        easterEggStep++;
        break;
      case R.id.view3:
        // view3 counts only at step 4 or 5. The sixth correct tap reaches 6, starts ExclusiveAct
        // and resets to 0, so the sequence must be repeated to open it again.
        if (easterEggStep < 4 || easterEggStep >= 6) {
          easterEggStep = 0;
        } else {
          easterEggStep++;
        }
        if (easterEggStep >= 6) {
          startActivity(new Intent(getActivity(), ExclusiveAct.class));
          easterEggStep = 0;
        }
        break;
    }
  }

  /**
   * Acts on message 100 only when arg1 names the close_bottom view, playing the close animation on
   * rootView. Other messages are ignored.
   */
  @Override
  public void onMessage(Message msg) {
    switch (msg.what) {
      case 100:
        switch (msg.arg1) {
          case R.id.close_bottom:
            playCloseAnimation(true, rootView);
            break;
        }
        break;
    }
  }

  /**
   * One on/off row: a title, a hint, open and close layouts of which only one is visible, and a
   * switchLayout that receives taps. checked is its only state, and setChecked and toggle keep the
   * layouts in step with it.
   */
  static class SwitchItem {
    TextView titleView;

    TextView messageView;

    boolean checked;

    RelativeLayout openLayout;

    RelativeLayout switchLayout;

    RelativeLayout closeLayout;

    /**
     * Must run before any other method here, since they all use the layouts found in this one.
     */
    void bindItem(View view, String title, String message) {
      titleView = (TextView) view.findViewById(R.id.update_title_item);
      messageView = (TextView) view.findViewById(R.id.pull_msg_s_item);
      titleView.setText(title);
      messageView.setText(message);
      openLayout = (RelativeLayout) view.findViewById(R.id.modify_update_notify_open_item);
      switchLayout = (RelativeLayout) view.findViewById(R.id.modify_notify_switch_item);
      closeLayout = (RelativeLayout) view.findViewById(R.id.modify_update_notify_close_item);
    }

    void setChecked(boolean value) {
      checked = value;
      refreshVisibility();
    }

    /**
     * Maps checked to "1" and unchecked to "0", the same format the update request and userResult
     * use.
     */
    String getValue() {
      return checked ? ENABLED_VALUE : DISABLED_VALUE;
    }

    public void refreshVisibility() {
      if (checked) {
        openLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
      } else {
        openLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
      }
    }

    public void toggle() {
      setChecked(!checked);
    }

  }
}
