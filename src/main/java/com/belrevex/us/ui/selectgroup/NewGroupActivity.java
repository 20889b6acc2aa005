/*
 * Full-screen, title-less activity laid out as an overlay with a group-name input and OK and
 * Cancel buttons. Cancel, the Back key on the input and a tap on the backdrop all finish it. OK
 * trims the name, shows a toast when it is empty, and otherwise clears the input.
 */
package com.belrevex.us.ui.selectgroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.ToastUtils;

public class NewGroupActivity extends BaseFragmentActivity {

    private PopupWindow popup;
    private EditText nameInput;
    private LinearLayout topLayout;
    private TextView okButton;
    private TextView cancelButton;
    private LinearLayout rootLayout;

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newgrouppop);

        rootLayout = (LinearLayout)findViewById(R.id.newgropbg);
        // ARGB colour with a partial alpha, giving a translucent black backdrop behind the dialog
        // content.
        rootLayout.setBackgroundColor(0x66000000);
        topLayout = (LinearLayout)findViewById(R.id.newgroptlinear);
        okButton = (TextView)findViewById(R.id.newgroupok);
        cancelButton = (TextView)findViewById(R.id.newgroupcancle);
        // These click listeners use nameInput, which is assigned further down. That works because
        // the listeners only run on clicks, after this method has returned.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = nameInput.getText().toString().trim();
                // The name is trimmed first, so input made only of whitespace also gets the toast.
                if(txt.equals("")){
                    ToastUtils.showShortToast("请输入小组名称", MyApp.context);
                    return;
                }
                nameInput.setText("");
            }
        });
        nameInput = (EditText)findViewById(R.id.newgroupname);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back finishes the activity and is consumed. Any other key returns false so the
                // EditText handles it normally.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // A tap on the root backdrop closes the screen.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
