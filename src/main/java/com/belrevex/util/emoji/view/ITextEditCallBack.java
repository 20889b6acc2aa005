/*
 * Receiver through which ChatEditViewer passes on non-empty text to send and reports when face
 * panel changes may alter the bar's height.
 */
package com.belrevex.util.emoji.view;

import java.io.Serializable;

public interface ITextEditCallBack extends Serializable {
	public void sendMsg(String text);
	public void onEditViewHeightChanged();	
}
