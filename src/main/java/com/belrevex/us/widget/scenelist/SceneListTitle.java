package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belrevex.us.app.MyApp;

public class SceneListTitle extends EditText {

    public SceneListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A Back release while focused goes to acScenelist.onTitleFocusLost and is consumed, so
        // the IME does not act on it. Without that activity, default handling applies.
        if (hasFocus() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            
            if(MyApp.Instance().acScenelist != null){
                MyApp.Instance().acScenelist.onTitleFocusLost();
            }else{
                return super.onKeyPreIme(keyCode, event);
            }
            
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
