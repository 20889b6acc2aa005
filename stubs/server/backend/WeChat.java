// Stand-in for WeChat's sign-in API (served with the backend replacement, see Backend.java): the two calls
// the app makes, /sns/oauth2/access_token (WXEntryActivity) and /sns/userinfo (LoginApi). The openid comes
// from the app id and the sign-in code that the WeChat SDK stand-in handed out, the unionid from the openid,
// and the access token is bound to the openid with a key of this run.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class WeChat {
	private final String key = Long.toHexString(new SecureRandom().nextLong());

	String handle(String call, Http.Req q) {
		JsonObject out = new JsonObject();
		if ("oauth2/access_token".equals(call) && !q.p("code").isEmpty()
				&& "authorization_code".equals(q.p("grant_type"))) {
			String openid = "o" + Api.md5(q.p("appid") + ":" + q.p("code")).substring(0, 27);
			out.addProperty("access_token", token(openid));
			out.addProperty("openid", openid);
			out.addProperty("unionid", unionid(openid));
		} else if ("userinfo".equals(call) && !q.p("openid").isEmpty()
				&& token(q.p("openid")).equals(q.p("access_token"))) {
			String openid = q.p("openid");
			out.addProperty("openid", openid);
			out.addProperty("nickname", "微信用户" + openid.substring(1, 7));
			out.addProperty("sex", 1);
			out.addProperty("headimgurl", "");
			out.addProperty("unionid", unionid(openid));
		} else {
			out.addProperty("errcode", call.equals("userinfo") ? 40001 : 40029);
			out.addProperty("errmsg", call.equals("userinfo") ? "invalid credential" : "invalid code");
		}
		return out.toString();
	}

	private String token(String openid) {
		return Api.md5(key + ":" + openid);
	}

	private static String unionid(String openid) {
		return "u" + Api.md5("union:" + openid).substring(0, 27);
	}
}
