/*
 * Observable that passes a Context to its observers; setChanged must come before notifyObservers,
 * which otherwise sends nothing.
 */
package com.belrevex.us.observer;

import android.content.Context;

import java.util.Observable;

public class ContextObservable extends Observable {

    public void publishContext(Context ctx) {
        this.setChanged();
        this.notifyObservers(ctx);
    }

}
