/*
 * Turns a push payload into a launch of the main screen: onMessage parses the JSON message string,
 * picks a push type from its integer "type" field, and copies the fields for that type into a
 * Bundle via buildExtras. It starts MainActivity with that Bundle only while the app is in the
 * background; onInit and onNotify do nothing.
 */
package com.melvirex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.UsOnForeGround;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushCallBack implements PushCallBack {
    private final static String TAG = "MiPushCallBack";

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onMessage(final Context context, Bundle bundle) {
        String message = bundle.getString("message");
        PushType type = PushType.NORMAL;
        Bundle extras = new Bundle();

        // If the message is not valid JSON, the exception is printed and the defaults stand, so
        // the type stays NORMAL and the activity receives an empty Bundle.
        try {
            JSONObject jsonObject = new JSONObject(message);
            type = PushType.valueOf(jsonObject.optInt("type"));
            extras = buildExtras(type, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Foreground state is read through MyApp.context, not the passed context; when the app is
        // already in front, nothing is launched.
        if (!UsOnForeGround.isForeground(MyApp.context)) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity; SINGLE_TOP reuses an instance already on top.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtras(extras);
            context.getApplicationContext().startActivity(mainIntent);
            LogUtil.debug("MMM", "push sendBroadcast");
        }
    }

    @Override
    public void onNotify(Context context, Bundle bundle) {

    }

    /**
     * Missing keys become empty strings through optString; any type other than the three listed
     * yields an empty Bundle.
     */
    private Bundle buildExtras(PushType type, JSONObject jsonObject) {
        Bundle extras = new Bundle();
        //在此添加消息体。
        switch (type) {
            case MESSAGE:
                extras.putString("from_uid", jsonObject.optString("from_uid"));
                extras.putString("from_nickname", jsonObject.optString("from_nickname"));
                break;
            case BANNER:
                extras.putString("url", jsonObject.optString("url"));
                extras.putString("title", jsonObject.optString("title"));
                break;
            case DYNAMIC:
                extras.putString("did", jsonObject.optString("did"));
                extras.putString("uid", jsonObject.optString("uid"));
                break;
            default:
                break;
        }
        return extras;
    }
}
