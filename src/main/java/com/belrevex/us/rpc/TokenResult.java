/*
 * Holds a session value, a key and an expiry as plain strings, with getters and setters and no
 * logic; the expiry is not parsed here.
 */
package com.belrevex.us.rpc;

public class TokenResult {

	private String tube_session; 
	private String tube_key ; 
	private String expire ; 
	
	public String getTube_session() {
		return tube_session;
	}
	public void setTube_session(String tube_session) {
		this.tube_session = tube_session;
	}
	public String getTube_key() {
		return tube_key;
	}
	public void setTube_key(String tube_key) {
		this.tube_key = tube_key;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
}
