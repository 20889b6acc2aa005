/*
 * Base class holding a Context that subclasses set through setContext and drop through
 * clearContext.
 */
package com.belrevex.us.media;

import android.content.Context;

public abstract class ContextHolder {

    public Context context;

    public void setContext(Context context){
        this.context=context;


    }

    public void clearContext(){

        this.context = null;
    }
}
