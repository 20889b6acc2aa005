/*
 * Chat input bar that inflates chat_edit_view and wires up a text field, a face button, a send
 * button, a flower button and an embedded FaceInputViewer. The bar acts as the face panel's
 * callback, so taps in the panel append emoji spans, synthesize delete keys or send. The send
 * button, the Enter key and the panel's onSend each pass the field text to
 * ITextEditCallBack.sendMsg, but only when a callback is set and the text is not empty; the field
 * is then cleared. Opening the face panel hides the keyboard, while clicking or focusing the field
 * hides the panel, and both paths notify onEditViewHeightChanged.
 */
package com.belrevex.util.emoji.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.util.AppResources;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线聊天编辑视窗
 */
public class ChatEditViewer extends LinearLayout implements FaceInputViewer.FaceInputCallback {
	
	private ImageButton faceButton;
	private EditText msgEditText;
	private TextView sendButton;
	private ITextEditCallBack textEditCallBack;
	private FaceInputViewer faceInputViewer;
	private ImageButton flowerButton;
	/**
	 * Starts true; performSendFlower forces it to true only for the duration of the flower button
	 * click.
	 */
	private boolean sendFlower = true;
	private Context context;
	private int panelHeight;
	private int panelWidth;
	/**
	 * When true, the text watcher shows the send button only while the field holds text; when
	 * false, the watcher leaves its visibility alone.
	 */
	private boolean sendButtonAutoHide;
	
	public int panelState;
	public boolean keyboardOpen;
	
	
	public ChatEditViewer(Context context) {
		super(context);
		
		init(context);
	}	
	
	public ChatEditViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	/**
	 * Inflation must come before bindViews, because findViewById looks up the inflated children.
	 * bindListeners must follow bindViews, because the listeners use those views.
	 */
	private void init(Context context) {
		this.context = context;
		
		this.panelWidth = DisplayUtils.getPanelWidth(context);
		this.panelHeight = DisplayUtils.getPanelHeight(context);
		
		LayoutInflater layoutlnflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutlnflater.inflate(AppResources.LayoutRes.chat_edit_view, this);
		
		bindViews();
		bindListeners();
	}

	public void setTextEditCallBack(ITextEditCallBack textEditCallBack) {
		this.textEditCallBack = textEditCallBack;
	}

	public void setTextHint(final String textHint) {
		// Emoji codes in the hint become image spans at the default 15dp size, without linkify.
		msgEditText.setHint(EmojiTextFormatter.toSpannableText(context, textHint, false));
	}

	public void setText(final String text) {
		msgEditText.setText(EmojiTextFormatter.toSpannableText(context, text, false));
	}	
	
	public TextView getSendButton() {
		return sendButton;
	}

	public EditText getMsgEditText() {
		return msgEditText;
	}
	
	public void hideAllPanels(){
		faceInputViewer.setVisibility(View.GONE);
		toggleKeyboard(false);
	}
	
	public void hideFacePanel(){
		faceInputViewer.setVisibility(View.GONE);
	}
	public void showFacePanel(){
		faceInputViewer.setVisibility(View.VISIBLE);
	}
	public void dismissFacePanel(){
		faceInputViewer.setVisibility(View.GONE);
	}
	
	/**
	 * Focus is requested at once. 500 ms later, on the timer's own thread, the soft input is
	 * toggled and the timer cancels itself, so the timer does nothing more after this single run.
	 */
	public void focusAndShowKeyboard(){
		msgEditText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
			@Override
			public void run() 
	        {
	            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	            timer.cancel();
	        }
        }, 500);
	}
	
	private void toggleKeyboard(boolean isShow) {
		InputMethodManager inputManager = (InputMethodManager) 
			context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			inputManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		} else {
			inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
	}
	
	private void bindViews() {
		faceButton = (ImageButton) findViewById(AppResources.IdRes.faceButton);
		msgEditText = (EditText) findViewById(AppResources.IdRes.msgEditText);
		sendButton = (TextView) findViewById(AppResources.IdRes.sendButton);
		flowerButton = (ImageButton) findViewById(AppResources.IdRes.flowerButton);
		faceInputViewer = (FaceInputViewer) findViewById(AppResources.IdRes.faceInputViewer);
		faceInputViewer.setFaceInputCallback(this);
		// The face panel starts hidden until the face button is tapped or showFacePanel is called.
		faceInputViewer.setVisibility(GONE);
		
		toggleKeyboard(false);
	}

	private CloseListener closeListener = null;
	
	/**
	 * Sets sendFlower to true while the flower button's click listener runs, then restores the
	 * caller's value; for example, false is false again after the call.
	 */
	public void performSendFlower(){
		boolean needSend = sendFlower;
		sendFlower = true;
		flowerButton.performClick();
		sendFlower = needSend;
	}
	
	public boolean isSendFlower(){
		return sendFlower;
	}
	
	public void setIsSendFlower(boolean isSendFlower){
		this.sendFlower = isSendFlower;
	}
	
	private void bindListeners() {
		// One listener is shared by the face button, the send button and the text field, and it
		// dispatches on which view was clicked.
		OnClickListener imgBtnClkLisnr = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (faceButton.equals(v)) {
					toggleKeyboard(false);
					faceInputViewer.setVisibility(View.VISIBLE);
					
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}
				} else if (msgEditText.equals(v)) {
					faceInputViewer.setVisibility(View.GONE);
					
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}
				} else if (sendButton.equals(v)) {
					if (textEditCallBack != null) {
						final String text = msgEditText.getText().toString();
						// Empty text is ignored. The field is cleared only after sendMsg returns.
						if (TextUtils.isEmpty(text) == false) {
							textEditCallBack.sendMsg(text);
							msgEditText.setText("");
						}
					}
				}
			}
		};
		faceButton.setOnClickListener(imgBtnClkLisnr);
		sendButton.setOnClickListener(imgBtnClkLisnr);
		msgEditText.setOnClickListener(imgBtnClkLisnr);
		msgEditText.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The listener receives both the down and up events for Enter. The first one sends
				// and clears the field, so the second finds empty text and only consumes the key,
				// which also keeps a newline out of the field.
				boolean consumed = false;
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					if (textEditCallBack != null){
						final String text = msgEditText.getText().toString();
						if (TextUtils.isEmpty(text) == false){
							textEditCallBack.sendMsg(text);
							msgEditText.setText("");
						}
					}
					consumed = true;
				}
				return consumed;
			}
		});
		
		msgEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus matters here. The callback is notified before the panel is
				// set to GONE, the reverse of the face-button path.
				if(hasFocus){
					if(textEditCallBack != null)
						textEditCallBack.onEditViewHeightChanged();
					faceInputViewer.setVisibility(View.GONE);
				}
			}
		});
		
		this.msgEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if(ChatEditViewer.this.sendButtonAutoHide){
					if(text.length() > 0){
						ChatEditViewer.this.sendButton.setVisibility(View.VISIBLE);
					}else{
						ChatEditViewer.this.sendButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public void setSelection(int index) {
		this.msgEditText.setSelection(index);
	}
	
	public EditText getEditText() {
		return this.msgEditText;
	}	
	
	
	public CloseListener getCloseListener() {
		return closeListener;
	}

	public void setCloseListener(CloseListener listener) {
		this.closeListener = listener;
	}


	/**
	 * Sends a DEL down and up pair straight to the field, so it deletes just as a hardware
	 * backspace would at the current cursor or selection.
	 */
	@Override
	public void onBackspace() {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		KeyEvent keyup = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
		msgEditText.onKeyDown(KeyEvent.KEYCODE_DEL, key);
		msgEditText.onKeyUp(KeyEvent.KEYCODE_DEL, keyup);
	}

	@Override
	public void onSend() {
		if (textEditCallBack != null && 
			TextUtils.isEmpty(msgEditText.getText().toString()) == false) {
			textEditCallBack.sendMsg(msgEditText.getText().toString());
			msgEditText.setText("");
		}
	}

	@Override
	public void onFaceInserted(SpannableString emoji) {
		// append always adds at the end of the text, whatever the cursor position.
		msgEditText.append(emoji);
	}
	
	public static interface CloseListener{
		public void onClose();
	}
}
