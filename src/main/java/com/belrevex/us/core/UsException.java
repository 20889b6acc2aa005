/*
 * Checked exception carrying an int code alongside its message. The code stays Integer.MAX_VALUE
 * unless set, and the code-only constructor leaves the message null.
 */
package com.belrevex.us.core;

public class UsException extends Exception {
	
	public static final int MSG_NO_EXCEPTION = 0;	
	public static final int MSG_WITH_EXCEPTION = 1;
	
	private static final long serialVersionUID = -1438496563715140162L;
	
	private int code = Integer.MAX_VALUE;
	
	public UsException(String message) {
		super(message);		
	}
	
	public UsException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
