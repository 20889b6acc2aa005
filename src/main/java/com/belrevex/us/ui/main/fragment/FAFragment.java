package com.belrevex.us.ui.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.belrevex.us.media.InviteManager;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.ui.login.login.AbstractFragment;

/**
 * Base for fragments that take messages from MessageDispatcher and share its handler with the
 * event and invite managers.
 */
public abstract class FAFragment extends AbstractFragment implements MessageDispatcher.MessageListener{

    public View rootView;
    public Handler handler;
    public EventApi eventApi;
    public InviteManager inviteManager;
    public Activity hostActivity;





    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because onAttach always runs before onCreate, which hands this activity to the
        // singletons.
        hostActivity = activity;

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler returned for this listener is passed to both managers, so their replies
        // reach this fragment.
        handler = MessageDispatcher.getInstance(hostActivity).attachListener(this);
        eventApi = EventApi.getInstance(handler, hostActivity);
        inviteManager = InviteManager.getInstance(handler, hostActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    /**
     * Returns false by default, meaning the key is not consumed. Subclasses override it to claim
     * keys.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The managers get the activity in onStart and drop it in onStop, so they hold it only
        // while the fragment is started.
        eventApi.setContext(hostActivity);
        inviteManager.setContext(hostActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventApi.clearContext();
        inviteManager.release();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(hostActivity).clearMemory();
    }




    public void setRootBackground(int color){
        // rootView stays null until onViewCreated. Earlier calls do nothing.
        if (rootView != null){
            rootView.setBackgroundColor(color);
        }
    }

}
