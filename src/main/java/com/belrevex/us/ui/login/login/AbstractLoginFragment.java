/*
 * Base for the login screens. onViewCreated registers this fragment with MessageDispatcher to get
 * a Handler, passes that handler to ThirdPartyLogin and to the LoginApi, EventApi and
 * InviteManager instances, and sets up keyboard hiding and the close button. It then calls the
 * subclass hooks initViews and initListeners. These fields stay null until super.onViewCreated
 * runs, so subclasses use them only from those hooks onward. InviteManager gets the activity as
 * context on resume and null on pause, and onDestroy detaches the photo picker and releases the
 * helpers.
 */
package com.belrevex.us.ui.login.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.media.InviteManager;
import com.belrevex.us.media.PhotoPicker;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.fragment.FragmentNavigator;

public abstract class AbstractLoginFragment extends AbstractFragment implements MessageDispatcher.MessageListener {

    ThirdPartyLogin helper;
    public LoginApi loginManager;
    public EventApi eventApi;
    public InviteManager inviteManager;
    PhotoPicker photoPicker;

    public FragmentNavigator fragmentStack;
    public Handler handler;

    ImageView closeView;
    TextView  titleView;
    String    name;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	fragmentStack = FragmentNavigator.getInstance();
        helper = ThirdPartyLogin.create(activity);
        // This one handler goes to the helper and to every API instance below, tying their
        // messages to this fragment's listener registration.
        handler = MessageDispatcher.getInstance(activity).attachListener(this);
        helper = ThirdPartyLogin.create(activity);
        helper.setHandler(handler);

        loginManager = LoginApi.getInstance(handler, activity);
        eventApi = EventApi.getInstance(handler, activity);
        inviteManager = InviteManager.getInstance(handler, activity);
        inviteManager.setContext(activity);
        inviteManager.setApi(eventApi, fragmentStack);

        photoPicker = PhotoPicker.getInstance();
        photoPicker.setActivity(activity);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard();
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

        // Both views are optional in a layout, and only closeView is null-checked before use.
        closeView = (ImageView) view.findViewById(R.id.close_view);
        titleView = (TextView) view.findViewById(R.id.title_name);

        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// When the top fragment is tagged register_profile_fragment, the close button
                	// does nothing. Otherwise it hides the keyboard and pops the navigator's back
                	// stack.
                	if(fragmentStack.getTopFragment() != null && fragmentStack.getTopFragment().getTag().equals("register_profile_fragment"))
                	{
                		System.out.print("");
                	}else{
                		hideKeyboard();
                		fragmentStack.popBackStack();
                	}
                }
            });
        }

        // initViews runs before initListeners so that listeners can be attached to the views the
        // subclass has just looked up.
        initViews(view);

        initListeners();


        // Called last, so AbstractFragment's touch listener, which returns false, replaces the one
        // set above, and it runs after the subclass hooks.
        super.onViewCreated(view, savedInstanceState);
    }

    private void hideKeyboard()
    {
    	// The keyboard is hidden only when a view holds focus, because the window token comes from
    	// that focused view.
    	if (activity.getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inviteManager.setContext(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the setContext call in onResume, so the activity is handed to InviteManager
        // only between resume and pause.
        inviteManager.setContext(null);
    }

    @Override
    public void onDestroyView() {
    	hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null checks cover a destroy without a prior onViewCreated, in which case these
        // fields were never assigned.
        if (photoPicker != null) {
            photoPicker.detach();
            photoPicker.setActivity(null);
            photoPicker = null;
        }
        if (eventApi != null) {
            eventApi.clearContext();
        }
        if (inviteManager != null) {
            inviteManager.release();
        }
        super.onDestroy();
    }

    public abstract void initViews(View view);

    public abstract void initListeners();

    public abstract void handleMessage2(Message msg);
}
