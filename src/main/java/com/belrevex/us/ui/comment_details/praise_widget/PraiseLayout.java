/*
 * A horizontal bar with a comment icon that opens a small popup holding a praise button and a
 * comment button. The popup's buttons are injected and wired once in init. setPraised switches the
 * praise button between its praise and cancel states and records the type to report. A button
 * click dismisses the popup and passes the type, this layout and the tag data to the
 * PraiseListener. The parent, content-list and PraiseWidget references are only stored for callers
 * to read back.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.util.inject.ViewHelper;
import com.belrevex.util.inject.ViewInject;

public class PraiseLayout<T> extends LinearLayout implements View.OnClickListener {

	public static final int TYPE_PRAISE = 1;
	public static final int TYPE_CANCEL = 3;
	public static final int TYPE_COMMENT = 2;

	public @interface PraiseType {}

	private View parentView;
	private View contentListView;
	/**
	 * Remains 0 until setPraised is called. It is then TYPE_PRAISE or TYPE_CANCEL.
	 */
	private int praiseType;
	private T tagData;

	private LinearLayout buttonsLayout;
	private ImageView iconView;
	private PopupWindow popupWindow;
	private PraiseListener praiseListener = null;
	private CommentTextView.ExitInterceptor exitListener;
	private PraiseWidget praiseContainer;

	/**
	 * These fields are filled by ViewHelper.injectFromGroup in bindClicks, from the popup's
	 * inflated view rather than from this layout.
	 */
	@ViewInject(viewId = R.id.upload_comment)	private LinearLayout actionLayout;
	@ViewInject(viewId = R.id.upload_comment_zan)	private TextView zanView;
	@ViewInject(viewId = R.id.upload_comment_pinglun)	private TextView commentView;

	private static final int POPUP_WIDTH = 150;
	private static final int POPUP_HEIGHT = 27;

	public void setPraiseContainerView(PraiseWidget view){
		this.praiseContainer = view;
	}

	public void setOnExitinputListener(CommentTextView.ExitInterceptor listener) {
		this.exitListener = listener;
	}

	public PraiseWidget getPraiseContainerView(){
		return praiseContainer;
	}

	public void setParent(View parent){
		this.parentView = parent;
	}

	public View getParentView(){
		return parentView;
	}

	public void setContentListview(View view){
		this.contentListView = view;
	}

	public View getContentListview(){
		return contentListView;
	}

	public PraiseLayout(Context context) {
		super(context);
		init(context);
	}

	public PraiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PraiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PraiseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public void setPraiseLayoutListener(@NonNull PraiseListener listener){
		this.praiseListener = listener;
	}

	private void init(Context context){
		this.setOrientation(HORIZONTAL);
		initIcon(context);
		//一个点赞弹出框内回复布局，绑定回复和点赞的监听事件
		View view = LayoutInflater.from(context).inflate(R.layout.praise_comment_button_layout, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParamsHelper.dpToPxExact(POPUP_WIDTH), LayoutParamsHelper.dpToPxExact(POPUP_HEIGHT));
		// PopupWindow needs a background drawable for setOutsideTouchable to dismiss the popup on
		// taps outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		bindClicks(view);
	}

	private void bindClicks(View view){
		// Injection must run before the listeners below are set, or zanView and commentView are
		// still null.
		ViewHelper.injectFromGroup((ViewGroup) view, this);
		zanView.setOnClickListener(this);
		commentView.setOnClickListener(this);
	}

	private void initIcon(final Context context){
		iconView = new ImageView(context);
		iconView.setPadding(10, 10, 10, 10);
		iconView.setImageResource(R.mipmap.upload_comment);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof CommentActivity && ((CommentActivity) getContext())
						.isInputVisible()) return;
				if(exitListener != null) {
					if(exitListener.intercept()) {
						return;
					} else {
						// The popup is shifted left by 160dp minus the icon's x position, and
						// raised by two thirds of its own height. At density 2, that is 54 px /
						// 1.5 = 36 px.
						popupWindow.showAsDropDown(v,
								(int) (-LayoutParamsHelper.dpToPxExact(160) + v.getX()),
								(int) -(LayoutParamsHelper.dpToPxExact(POPUP_HEIGHT) / 1.5f));
					}
				} else {
					popupWindow.showAsDropDown(v,
							(int) (-LayoutParamsHelper.dpToPxExact(160) + v.getX()),
							(int) -(LayoutParamsHelper.dpToPxExact(POPUP_HEIGHT) / 1.5f));
				}
			}
		});
		addView(iconView);
	}

	public void setTagData(T tag){
		this.tagData = tag;
	}

	public void setPraised(boolean is){
		if (is) {
			Drawable drawable = getResources().getDrawable(R.mipmap.already_praise);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			zanView.setCompoundDrawables(drawable, null, null, null);// 画在左边
			zanView.setText("取消");
			// The praise button reports TYPE_CANCEL when the item is already praised, and
			// TYPE_PRAISE otherwise. TYPE_COMMENT comes only from the comment button.
			praiseType = TYPE_CANCEL; //点击后返回的类型
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.upload_zan1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			zanView.setCompoundDrawables(drawable, null, null, null);// 画在左边
			zanView.setText("赞");
			praiseType = TYPE_PRAISE;
		}
	}

	@Override
	public void onClick(View v) {
		if (praiseListener != null){
			// Without a listener, button clicks neither dismiss the popup nor report anything.
			if(popupWindow != null) popupWindow.dismiss();
			try{
				if (v.getId() == zanView.getId()){
					praiseListener.onPraiseClick(praiseType, this, tagData);
				}else if (v.getId() == commentView.getId()){
					praiseListener.onPraiseClick(TYPE_COMMENT, this, tagData);
				}
			}catch (Exception e){
				LogUtil2.error(PraiseLayout.class, "error :" + e.toString());
			}
		}
	}

	public interface PraiseListener<T> {
		void onPraiseClick(@PraiseType int type, PraiseLayout praiseLayout, T ts);
	}
}
