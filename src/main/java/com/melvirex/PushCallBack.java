/*
 * Callbacks a push backend invokes on initialisation, message arrival and notification.
 */
package com.melvirex;

import android.content.Context;
import android.os.Bundle;

public interface PushCallBack {
    void onInit(Context context);

    void onMessage(Context context,Bundle bundle);
    void onNotify(Context context,Bundle bundle);
}
