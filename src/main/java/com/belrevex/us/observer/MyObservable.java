/*
 * Marks itself changed before notifying, so each registered observer actually receives the passed
 * context.
 */
package com.belrevex.us.observer;

import android.content.Context;

import java.util.Observable;

public class MyObservable extends Observable {
	public void broadcast(Context context) {
		setChanged();
		notifyObservers(context);
	}
}
