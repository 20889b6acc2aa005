/*
 * Shared base for the request classes: it fills a parameter map with the device, version and
 * session fields each request carries, and maps a parsed BaseResult onto a SceneCallback.
 * DynamicMsgApi calls addCommonParams on a fresh map before adding its own keys, then sends each
 * response to handleResult.
 */
package com.belrevex.us.api.account;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.ContextHolder;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;

import java.util.Map;

public class BaseEventApi extends ContextHolder {
    public void addCommonParams(Map<String, String> params) {
        params.put("version", ApiUrls.getVersionCode());
        params.put("version_api", ApiUrls.DEFAULT_API_VERSION);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("client_version", ApiUrls.getVersionCode());
        params.put("os_version", ApiUrls.getOsVersion());
        params.put("phone_model", PhoneInfoUtil.getDeviceModel());
        params.put("distributor", ApiUrls.getChannel());
        // Session fields are added only when a user is logged in; without one the request goes out
        // with no login_uid or session_key.
        if (MyApp.getResultUser() != null) {
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("session_key", MyApp.getResultUser().getSession_key());
        }
    }

    /**
     * Code 200 with both n and h empty is success; otherwise n is shown in preference to h. A
     * non-200 result with both n and h empty calls nothing on the callback.
     */
    public void handleResult(BaseResult result, SceneCallback callback) {
        if (result.getC() == 200) {
            if (StringUtil.isEmpty(result.getN()) && StringUtil.isEmpty(result.getH())) {
                callback.onSuccess(result);
            } else if (StringUtil.isNotEmpty(result.getN())) {
                callback.onMessage("" + result.getN());
            } else if (StringUtil.isNotEmpty(result.getH())) {
                callback.onMessage("" + result.getH());
            }
        } else {
            if (StringUtil.isNotEmpty(result.getN())) {
                callback.onMessage("" + result.getN());
            } else if (StringUtil.isNotEmpty(result.getH())) {
                callback.onMessage("" + result.getH());
            }

        }
    }

}
