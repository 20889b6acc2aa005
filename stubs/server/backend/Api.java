// Part of the replacement for the app's backend (see Backend.java): the "/Us/..." form-post API in
// the BaseResult envelope {c, m, n, h, result}, with all state in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
	static final String THIRD_PARTY_UNKNOWN = "第三方帐号不正确";
	static final String DEFAULT_GROUP_COVER = "group/coverpage/default.jpg";
	static final String DEFAULT_AVATAR = "avatar/default.jpg";
	static final String DEFAULT_EVENT_COVER = "event/coverpage/default.jpg";
	private static final int PAGE = 20;

	/** A failed call: BaseResult code and the text put in n and h. */
	static final class Fail extends RuntimeException {
		final int code;
		final JsonElement result;

		Fail(int code, String text) {
			this(code, text, null);
		}

		Fail(int code, String text, JsonElement result) {
			super(text);
			this.code = code;
			this.result = result;
		}
	}

	// ---------------------------------------------------------------- state

	static final class User {
		String uid, phone, secret, nickname = "", gender = "1", avatar = DEFAULT_AVATAR, session, pushJson = "";
		final Map<String, String> third = new HashMap<>(); // type "1" qq, "2" weibo, "3" wechat -> token
		final Map<String, String> config = new LinkedHashMap<>();
	}

	static final class Event {
		String id, creator, title = "", cover = DEFAULT_EVENT_COVER, status = "0", inviteCode, groupOf;
		long startTime, createTime;
		final Map<String, String> members = new LinkedHashMap<>(); // uid -> "0" active, "1" left
	}

	static final class Moment {
		String id, eventId, uid, content = "";
		long createTime;
		boolean committed, deleted;
		final List<Pic> pics = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
		final Map<String, Long> likes = new LinkedHashMap<>();
	}

	static final class Pic {
		String id, momentId, eventId, uid, path, sign, size = "", content = "", device = "", lat = "", lng = "";
		long shootTime;
		boolean uploaded, committed, deleted;
		int reports;
	}

	static final class Comment {
		long id, time;
		String uid, toUid, type, content;
	}

	static final class Group {
		String gid, name, owner, cover = DEFAULT_GROUP_COVER, eid, inviteCode;
		long time, updateTime;
		final Set<String> members = new LinkedHashSet<>();
		final Map<String, String> events = new LinkedHashMap<>(); // event id -> uid who added it
	}

	static final class Captcha {
		String code;
		long expires;
		boolean verified;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Event> events = new LinkedHashMap<>();
	private final Map<String, Moment> moments = new LinkedHashMap<>();
	private final Map<String, Pic> pics = new LinkedHashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Captcha> captchas = new HashMap<>();
	private final Map<String, String> tubeSessions = new HashMap<>(); // tube_session -> uid
	/** uid -> user events (comments, likes, profile changes), oldest first; each {i,t,ts,p,f}. */
	private final Map<String, List<JsonObject>> userEvents = new HashMap<>();
	/** group or story key ("g@hex") -> pushed events, oldest first; each {i,t,ts,p,f}. */
	private final Map<String, List<JsonObject>> groupEvents = new HashMap<>();
	private final List<String> statLog = new ArrayList<>();
	private long nextUid = 10001, nextEvent = 1001, nextMoment = 50001, nextPic = 900001, nextGroup = 7000001,
			nextComment = 1, nextUserEvent = 1, nextGroupEvent = 1;
	private final SecureRandom random = new SecureRandom();
	private final byte[] signKey = new byte[32];
	private final Backend backend;
	private final Config config;

	Api(Backend backend, Config config) {
		this.backend = backend;
		this.config = config;
		random.nextBytes(signKey);
	}

	Config config() {
		return config;
	}

	// ---------------------------------------------------------------- dispatch

	/** Answers one API call; the envelope is always returned with HTTP 200. */
	String handle(Http.Req req) {
		String path = req.path.substring(req.path.toLowerCase().indexOf("/us/") + 4).toLowerCase();
		JsonObject out = new JsonObject();
		List<Runnable> pushes = new ArrayList<>();
		try {
			JsonElement result;
			synchronized (this) {
				result = call(path, req, pushes);
			}
			out.addProperty("c", 200);
			out.addProperty("m", "success");
			out.addProperty("n", "");
			out.addProperty("h", "");
			out.add("result", result);
		} catch (Fail f) {
			out.addProperty("c", f.code);
			out.addProperty("m", "fail");
			out.addProperty("n", f.getMessage());
			out.addProperty("h", f.getMessage());
			// the account calls (UserApi, LoginApi) read result.result of every answer
			out.add("result", f.result == null && path.startsWith("user/") ? obj("result", "false") : f.result);
			Backend.log("/Us/" + path + " -> " + f.code + " " + f.getMessage());
		} catch (RuntimeException e) {
			// a parameter the handler could not read (e.g. a non-numeric id)
			out.addProperty("c", 400);
			out.addProperty("m", "fail");
			out.addProperty("n", "参数不正确");
			out.addProperty("h", "参数不正确");
			out.add("result", path.startsWith("user/") ? obj("result", "false") : null);
			Backend.log("/Us/" + path + " -> 400 " + e);
		}
		for (Runnable r : pushes) {
			r.run();
		}
		return out.toString();
	}

	private JsonElement call(String path, Http.Req q, List<Runnable> pushes) {
		switch (path) {
			// accounts
			case "user/sendcaptcha": return sendCaptcha(q);
			case "user/verifycaptcha": return verifyCaptcha(q);
			case "user/register": return register(q);
			case "user/login": return login(q);
			case "user/forgetpassword": return forgetPassword(q);
			case "user/resetpassword": return resetPassword(q);
			case "user/logout": return logout(q);
			case "user/getprofile": return getProfile(q);
			case "user/updateconfig": return updateConfig(q);
			case "user/updateprofile": return updateProfile(q, pushes);
			case "user/link": return link(q);
			case "user/unlink": return unlink(q);
			case "user/getpushjson": return getPushJson(q);
			case "user/uploadpushjson": return uploadPushJson(q);
			case "system/gettemporarytoken": return temporaryToken(q);
			case "system/getdomaininfo": return domainInfo(q);
			case "stat/uploadlog": return uploadLog(q);
			// stories
			case "event/create": return createEvent(q, pushes);
			case "event/modify": return modifyEvent(q);
			case "event/lockevent": return lockEvent(q, true);
			case "event/unlockevent": return lockEvent(q, false);
			case "event/exit": return exitEvent(q);
			case "event/invite": return invite(q);
			case "event/list": return eventList(q);
			case "event/momentlist": return momentList(q);
			case "event/createmoment": return createMoment(q);
			case "event/uploadpicture": return uploadPicture(q);
			case "event/commitpicture": return commitPicture(q);
			case "event/commitmoment": return commitMoment(q, pushes);
			case "event/picturedelete": return pictureDelete(q);
			case "event/picturetimeupdate": return pictureTimeUpdate(q);
			case "report/picturereport":
			case "event/picturereport": return pictureReport(q);
			// moments and comments
			case "moment/mymoment": return momentPage(q, "mine");
			case "moment/list": return momentPage(q, "all");
			case "moment/eventmomentlist": return momentPage(q, "event");
			case "moment/delete": return deleteMoment(q);
			case "moment/detailcomment": return detailComment(q);
			case "moment/taocreatecomment": return createComment(q, pushes);
			case "moment/taodeletecomment": return deleteComment(q);
			case "moment/taolike": return like(q, pushes);
			// groups
			case "group/create": return createGroup(q);
			case "group/lists": return groupLists(q, pushes);
			case "group/profile": return groupProfile(q);
			case "group/updateprofile": return updateGroup(q);
			case "group/addevent": return groupAddEvent(q, pushes);
			case "group/deleteevent": return groupDeleteEvent(q);
			case "group/invite": return groupInvite(q);
			case "group/expel": return groupExpel(q, pushes);
			case "group/quit": return groupQuit(q, pushes);
			// messages
			case "tube/pull": return tubePull(q);
			case "tube/delmessage": return tubeDelete(q);
			default: throw new Fail(404, "接口不存在: " + path);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v == null) {
				o.add(k, null);
			} else if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else {
				o.addProperty(k, v.toString());
			}
		}
		return o;
	}

	private static JsonObject trueResult() {
		return obj("result", "true");
	}

	private static String need(Http.Req q, String name) {
		String v = q.p(name);
		if (v.isEmpty()) {
			throw new Fail(400, "缺少参数 " + name);
		}
		return v;
	}

	/** The signed-in caller: login_uid must name a user; a session_key sent must be the current one. */
	private User me(Http.Req q) {
		return me(q, "login_uid");
	}

	private User me(Http.Req q, String uidParam) {
		User u = users.get(need(q, uidParam));
		if (u == null) {
			throw new Fail(404, "用户不存在");
		}
		String key = q.p("session_key");
		if (!key.isEmpty() && !key.equals(u.session)) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		if (u.session == null) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		return u;
	}

	/** The caller when login_uid is sent (checked as in me), else null. */
	private User optMe(Http.Req q) {
		return q.p("login_uid").isEmpty() ? null : me(q);
	}

	private Event event(String id) {
		Event e = events.get(id);
		if (e == null) {
			throw new Fail(404, "故事不存在");
		}
		return e;
	}

	private Group group(String gid) {
		Group g = groups.get(gid);
		if (g == null) {
			throw new Fail(404, "小组不存在");
		}
		return g;
	}

	private Moment moment(String id) {
		Moment m = moments.get(id);
		if (m == null || m.deleted) {
			throw new Fail(404, "该动态已被删除");
		}
		return m;
	}

	private static void notLocked(Event e) {
		if ("2".equals(e.status)) {
			throw new Fail(403, "该故事已被锁定");
		}
	}

	private boolean canSee(User u, Event e) {
		if ("0".equals(e.members.get(u.uid))) {
			return true;
		}
		for (Group g : groups.values()) {
			if (g.members.contains(u.uid) && (g.events.containsKey(e.id) || e.id.equals(g.eid))) {
				return true;
			}
		}
		return false;
	}

	private List<Group> groupsOf(Event e) {
		List<Group> out = new ArrayList<>();
		for (Group g : groups.values()) {
			if (g.events.containsKey(e.id) || e.id.equals(g.eid)) {
				out.add(g);
			}
		}
		return out;
	}

	private String token(int len) {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private String hexToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored secret is md5(md5(password)); a client may send that or md5(password). */
	private static boolean secretMatches(String stored, String sent) {
		return stored != null && !sent.isEmpty() && (stored.equals(sent) || stored.equals(md5(sent)));
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private static long parseLong(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private String baseUrl(Http.Req q) {
		return "http://" + q.host();
	}

	// ---------------------------------------------------------------- accounts

	private User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User userByThird(String type, String token) {
		for (User u : users.values()) {
			if (token.equals(u.third.get(type))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject loginResult(User u, boolean withSession) {
		JsonObject link = obj("phone", u.phone == null ? "" : u.phone);
		if (u.third.containsKey("1")) {
			link.add("qq", obj("openid", u.third.get("1")));
		}
		if (u.third.containsKey("2")) {
			link.add("sina", obj("uid", u.third.get("2")));
		}
		if (u.third.containsKey("3")) {
			link.add("weChat", obj("unionid", u.third.get("3")));
		}
		JsonObject r = obj("result", "true", "uid", u.uid, "nickname", u.nickname, "gender", u.gender,
				"avatar", u.avatar, "link", link);
		if (withSession) {
			r.addProperty("session_key", u.session);
		}
		for (Map.Entry<String, String> c : u.config.entrySet()) {
			r.addProperty(c.getKey(), c.getValue());
		}
		return r;
	}

	/** type "0" register, "1" bind phone, "2" change phone, "3" forgotten password. */
	private JsonElement sendCaptcha(Http.Req q) {
		String phone = need(q, "token");
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(400, "手机号格式不正确", obj("result", "false"));
		}
		boolean registered = userByPhone(phone) != null;
		if (("0".equals(type) || "1".equals(type) || "2".equals(type)) && registered) {
			throw new Fail(400, "该手机号已注册", obj("result", "false"));
		}
		if ("3".equals(type) && !registered) {
			throw new Fail(404, "该手机号未注册", obj("result", "false"));
		}
		Captcha c = new Captcha();
		c.code = String.format("%04d", random.nextInt(10000)); // the app accepts 4-digit codes only
		c.expires = now() + 10 * 60 * 1000L;
		captchas.put(phone + "#" + type, c);
		Backend.log("captcha for " + phone + " (type " + type + "): " + c.code);
		return trueResult();
	}

	private boolean captchaOk(String phone, String type, String code) {
		Captcha c = captchas.get(phone + "#" + type);
		return c != null && c.expires > now() && c.code.equals(code);
	}

	private void useCaptcha(String phone, String type, String code) {
		if (!captchaOk(phone, type, code)) {
			throw new Fail(400, "验证码错误", obj("result", "false"));
		}
		captchas.remove(phone + "#" + type);
	}

	private JsonElement verifyCaptcha(Http.Req q) {
		String phone = need(q, "token");
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		if (!captchaOk(phone, type, q.p("captcha"))) {
			throw new Fail(400, "验证码错误", obj("result", "false"));
		}
		captchas.get(phone + "#" + type).verified = true;
		return trueResult();
	}

	private JsonElement register(Http.Req q) {
		String token = need(q, "token");
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		User u = new User();
		if ("0".equals(type)) {
			if (userByPhone(token) != null) {
				throw new Fail(400, "该手机号已注册", obj("result", "false"));
			}
			useCaptcha(token, "0", q.p("captcha"));
			u.phone = token;
			u.secret = need(q, "secret");
		} else if (type.matches("[123]")) {
			if (userByThird(type, token) != null) {
				throw new Fail(400, "该帐号已注册", obj("result", "false"));
			}
			u.third.put(type, token);
		} else {
			throw new Fail(400, "帐号类型不正确", obj("result", "false"));
		}
		String nickname = q.p("nickname").trim();
		if (nickname.isEmpty()) {
			throw new Fail(400, "请填写昵称", obj("result", "false"));
		}
		u.uid = String.valueOf(nextUid++);
		u.nickname = nickname;
		u.gender = "0".equals(q.p("gender")) ? "0" : "1";
		byte[] file = q.files.get("file");
		if (file != null) {
			u.avatar = backend.files().put("avatar/" + u.uid + "/" + token(8) + ".jpg", file);
		} else if (q.p("avatar_url").startsWith("http")) {
			u.avatar = q.p("avatar_url");
		}
		for (String k : new String[]{"push_enabled", "invite_enabled", "comment_enabled", "group_enabled",
				"member_enabled", "story_enabled"}) {
			u.config.put(k, "1");
		}
		u.session = hexToken();
		users.put(u.uid, u);
		Backend.log("registered uid " + u.uid + " (type " + type + ")");
		return loginResult(u, true);
	}

	private JsonElement login(Http.Req q) {
		String token = need(q, "token");
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		User u;
		if ("0".equals(type)) {
			u = userByPhone(token);
			if (u == null) {
				throw new Fail(404, "帐号不存在", obj("result", "false"));
			}
			if (!secretMatches(u.secret, q.p("secret"))) {
				throw new Fail(400, "密码错误", obj("result", "false"));
			}
		} else {
			u = userByThird(type, token);
			if (u == null) {
				throw new Fail(400, THIRD_PARTY_UNKNOWN, obj("result", "false"));
			}
		}
		u.session = hexToken();
		return loginResult(u, true);
	}

	private JsonElement forgetPassword(Http.Req q) {
		String phone = need(q, "token");
		User u = userByPhone(phone);
		if (u == null) {
			throw new Fail(404, "该手机号未注册", obj("result", "false"));
		}
		useCaptcha(phone, "3", q.p("captcha"));
		u.secret = need(q, "secret");
		u.session = hexToken();
		return loginResult(u, true);
	}

	private JsonElement resetPassword(Http.Req q) {
		User u = me(q);
		if (!secretMatches(u.secret, q.p("old_secret"))) {
			throw new Fail(400, "原密码错误", obj("result", "false"));
		}
		u.secret = need(q, "new_secret");
		return trueResult();
	}

	private JsonElement logout(Http.Req q) {
		User u = me(q);
		u.session = null;
		tubeSessions.values().removeIf(u.uid::equals);
		return trueResult();
	}

	private JsonElement getProfile(Http.Req q) {
		if (!q.p("session_key").isEmpty()) {
			me(q);
		}
		User other = users.get(q.p("uid").isEmpty() ? q.p("login_uid") : q.p("uid"));
		if (other == null) {
			throw new Fail(404, "用户不存在");
		}
		int stories = 0, photos = 0;
		for (Event e : events.values()) {
			if (e.groupOf == null && "0".equals(e.members.get(other.uid))) {
				stories++;
			}
		}
		for (Pic p : pics.values()) {
			if (p.committed && !p.deleted && other.uid.equals(p.uid)) {
				photos++;
			}
		}
		JsonObject event = obj("content", stories + "个故事 · " + photos + "张照片");
		return obj("result", "true", "user", loginResult(other, false), "event", event);
	}

	private JsonElement updateConfig(Http.Req q) {
		User u = me(q);
		JsonObject setting;
		try {
			setting = JsonParser.parseString(need(q, "setting")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, "setting 格式不正确");
		}
		for (Map.Entry<String, JsonElement> s : setting.entrySet()) {
			if (!u.config.containsKey(s.getKey())) {
				throw new Fail(400, "未知设置 " + s.getKey());
			}
			u.config.put(s.getKey(), s.getValue().getAsString());
		}
		return trueResult();
	}

	private JsonElement updateProfile(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		if (!q.p("nickname").trim().isEmpty()) {
			u.nickname = q.p("nickname").trim();
		}
		if (!q.p("gender").isEmpty()) {
			u.gender = "0".equals(q.p("gender")) ? "0" : "1";
		}
		byte[] file = q.files.get("file");
		if (file != null) {
			u.avatar = backend.files().put("avatar/" + u.uid + "/" + token(8) + ".jpg", file);
			// the user's other connections learn the new avatar (t 2, f = the user)
			JsonObject ev = userEvent(u.uid, u.uid, 2, obj("avatar", u.avatar));
			pushes.add(() -> backend.rpc().pushUser(u.uid, userHeader(u.uid, ev)));
		}
		return obj("result", "true", "avatar", u.avatar, "nickname", u.nickname, "gender", u.gender);
	}

	private JsonElement link(Http.Req q) {
		User u = me(q);
		String token = need(q, "token");
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		if ("0".equals(type)) {
			User other = userByPhone(token);
			if (other != null && other != u) {
				throw new Fail(400, "该手机号已注册", obj("result", "false"));
			}
			useCaptcha(token, u.phone == null ? "1" : "2", q.p("captcha")); // binding asks for "1", changing for "2"
			u.phone = token;
			u.secret = need(q, "secret");
		} else if (type.matches("[123]")) {
			User other = userByThird(type, token);
			if (other != null && other != u) {
				throw new Fail(400, "该帐号已绑定其他用户", obj("result", "false"));
			}
			u.third.put(type, token);
		} else {
			throw new Fail(400, "帐号类型不正确", obj("result", "false"));
		}
		return trueResult();
	}

	private JsonElement unlink(Http.Req q) {
		User u = me(q);
		String type = q.p("type").isEmpty() ? "0" : q.p("type");
		int ways = u.third.size() + (u.phone != null ? 1 : 0);
		boolean has = "0".equals(type) ? u.phone != null : u.third.containsKey(type);
		if (!has) {
			throw new Fail(404, "未绑定该帐号", obj("result", "false"));
		}
		if (ways <= 1) {
			throw new Fail(400, "至少保留一种登录方式", obj("result", "false"));
		}
		if ("0".equals(type)) {
			u.phone = null;
			u.secret = null;
		} else {
			u.third.remove(type);
		}
		return trueResult();
	}

	private JsonElement getPushJson(Http.Req q) {
		User u = me(q);
		return obj("content", u.pushJson);
	}

	/** content {"u":[hex..],"g":[hex..]}; the user is login_uid or the owner of the u ids. */
	private JsonElement uploadPushJson(Http.Req q) {
		JsonObject content;
		try {
			content = JsonParser.parseString(need(q, "content")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, "content 格式不正确");
		}
		User u = q.p("login_uid").isEmpty() ? null : me(q);
		if (u == null && content.has("u") && content.get("u").isJsonArray()) {
			for (JsonElement id : content.getAsJsonArray("u")) {
				long i;
				try {
					i = Long.parseLong(id.getAsString(), 16);
				} catch (NumberFormatException e) {
					throw new Fail(400, "content 格式不正确");
				}
				for (Map.Entry<String, List<JsonObject>> e : userEvents.entrySet()) {
					for (JsonObject ev : e.getValue()) {
						if (ev.get("i").getAsLong() == i) {
							u = users.get(e.getKey());
						}
					}
				}
			}
		}
		if (u == null) {
			throw new Fail(400, "无法确定用户");
		}
		u.pushJson = content.toString();
		return obj("content", u.pushJson);
	}

	private JsonElement temporaryToken(Http.Req q) {
		User u = me(q);
		if (q.p("session_key").isEmpty()) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		String session = hexToken();
		tubeSessions.values().removeIf(u.uid::equals);
		tubeSessions.put(session, u.uid);
		long expire = now() + 24 * 3600 * 1000L;
		return obj("tube_session", session, "tube_key", md5(session + u.uid), "expire", String.valueOf(expire));
	}

	synchronized String uidOfTubeSession(String session) {
		return tubeSessions.get(session);
	}

	private JsonElement domainInfo(Http.Req q) {
		String host = q.host();
		String hostOnly = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
		JsonArray tube = new JsonArray();
		tube.add(hostOnly + ":" + backend.pushPort());
		JsonArray spread = new JsonArray();
		spread.add(hostOnly + ":" + backend.configPort());
		return obj("init_domain", "http://" + host, "upload_domain", "http://" + host + "/storage",
				"download_domain", "http://" + host + "/files", "flags", 0, "log_level", 0,
				"spread_service", spread, "tube_service", tube);
	}

	private JsonElement uploadLog(Http.Req q) {
		optMe(q);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(q.params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append(' ');
		}
		statLog.add(sb.toString().trim());
		return obj("content", String.valueOf(statLog.size()));
	}

	// ---------------------------------------------------------------- stories

	private JsonObject eventResult(Http.Req q, Event e) {
		return obj("event_id", e.id, "gid", e.groupOf == null ? "" : e.groupOf, "title", e.title,
				"cover_url", e.cover, "invite_link", baseUrl(q) + "/i/us." + e.inviteCode,
				"invite_title", "邀请你加入故事「" + e.title + "」", "share_link", baseUrl(q) + "/s/" + e.id,
				"createTime", e.startTime, "content", e.title);
	}

	private JsonElement createEvent(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Event e = new Event();
		e.id = String.valueOf(nextEvent++);
		e.creator = u.uid;
		e.title = q.p("title");
		e.createTime = now();
		e.startTime = parseLong(q.p("start_time"), e.createTime);
		e.inviteCode = token(6);
		e.members.put(u.uid, "0");
		byte[] file = q.files.get("file");
		if (file != null) {
			e.cover = backend.files().put("event/" + e.id + "/cover_" + token(6) + ".jpg", file);
		}
		events.put(e.id, e);
		String gid = q.p("gid");
		if (!gid.isEmpty() && groups.containsKey(gid) && groups.get(gid).members.contains(u.uid)) {
			Group g = groups.get(gid);
			g.events.put(e.id, u.uid);
			groupChanged(g, u.uid, 1, e.id, pushes);
		}
		return eventResult(q, e);
	}

	private JsonElement modifyEvent(Http.Req q) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		if (!u.uid.equals(e.creator)) {
			throw new Fail(403, "只有创建者可以修改故事");
		}
		notLocked(e);
		if (q.params.containsKey("title")) {
			e.title = q.p("title");
		}
		if (!q.p("start_time").isEmpty()) {
			e.startTime = parseLong(q.p("start_time"), e.startTime);
		}
		byte[] file = q.files.get("file");
		if (file != null) {
			e.cover = backend.files().put("event/" + e.id + "/cover_" + token(6) + ".jpg", file);
		}
		return eventResult(q, e);
	}

	private JsonElement lockEvent(Http.Req q, boolean lock) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		if (!u.uid.equals(e.creator)) {
			throw new Fail(403, "只有创建者可以" + (lock ? "锁定" : "解锁") + "故事");
		}
		e.status = lock ? "2" : "0";
		return sceneBean(q, u, e);
	}

	private JsonElement exitEvent(Http.Req q) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		if (!"0".equals(e.members.get(u.uid))) {
			throw new Fail(404, "你已不在该故事中");
		}
		if (u.uid.equals(e.creator) && "2".equals(e.status)) {
			throw new Fail(403, "请先解锁故事");
		}
		e.members.put(u.uid, "1");
		JsonArray gs = new JsonArray();
		for (Group g : groupsOf(e)) {
			gs.add(groupEntity(g));
		}
		return obj("group", gs);
	}

	private JsonObject inviteResult(Event e, User joined) {
		User c = users.get(e.creator);
		return obj("event_id", e.id, "start_time", String.valueOf(e.startTime), "name", e.title,
				"cover_page", e.cover, "nickname", c.nickname, "avatar", c.avatar, "uid", c.uid,
				"member_uid", joined == null ? "" : joined.uid);
	}

	private Event eventByCode(String code) {
		String c = code.trim();
		if (c.startsWith("us.")) {
			c = c.substring(3);
		}
		int slash = c.lastIndexOf('/');
		if (slash >= 0) {
			c = c.substring(slash + 1);
		}
		for (Event e : events.values()) {
			if (c.equals(e.inviteCode)) {
				return e;
			}
		}
		return null;
	}

	private JsonElement invite(Http.Req q) {
		Event e = eventByCode(need(q, "invitation_code"));
		if (e == null) {
			throw new Fail(404, "邀请码无效");
		}
		User u = optMe(q);
		if (u != null) {
			e.members.put(u.uid, "0");
		}
		return inviteResult(e, u);
	}

	private JsonObject calendarScene(User u, Event e) {
		int count = 0;
		for (Pic p : pics.values()) {
			if (p.committed && !p.deleted && e.id.equals(p.eventId) && u.uid.equals(p.uid)) {
				count++;
			}
		}
		return obj("uid", e.creator, "event_id", e.id, "role", u.uid.equals(e.creator) ? "0" : "1",
				"op_uid", e.creator, "name", e.title, "cover_page", e.cover, "start_time", e.startTime,
				"upload_count", String.valueOf(count), "status", "0".equals(e.members.get(u.uid)) ? e.status : "1");
	}

	private JsonElement eventList(Http.Req q) {
		User u = me(q);
		JsonObject invite = null;
		if (!q.p("invitation_code").isEmpty()) {
			Event e = eventByCode(q.p("invitation_code"));
			if (e != null) {
				e.members.put(u.uid, "0");
				invite = inviteResult(e, u);
			}
		}
		long from = parseLong(q.p("start_time"), 0);
		long to = parseLong(q.p("end_time"), Long.MAX_VALUE);
		List<Event> mine = new ArrayList<>();
		for (Event e : events.values()) {
			if (e.groupOf == null && "0".equals(e.members.get(u.uid)) && e.startTime >= from && e.startTime <= to) {
				mine.add(e);
			}
		}
		mine.sort((a, b) -> Long.compare(b.startTime, a.startTime));
		JsonArray list = new JsonArray();
		for (Event e : mine) {
			list.add(calendarScene(u, e));
		}
		return obj("list", list, "invite", invite);
	}

	private JsonObject sceneBean(Http.Req q, User u, Event e) {
		JsonArray member = new JsonArray();
		for (Map.Entry<String, String> m : e.members.entrySet()) {
			User x = users.get(m.getKey());
			member.add(obj("u", x.uid, "a", x.avatar, "n", x.nickname, "s", m.getValue()));
		}
		JsonArray picture = new JsonArray();
		JsonArray moment = new JsonArray();
		int mine = 0;
		String imageLink = DEFAULT_EVENT_COVER.equals(e.cover) ? "" : e.cover;
		for (Moment m : moments.values()) {
			if (!m.committed || m.deleted || !e.id.equals(m.eventId)) {
				continue;
			}
			for (Pic p : m.pics) {
				if (p.committed && !p.deleted) {
					picture.add(obj("c", p.content, "u", p.uid, "pi", p.id, "t", String.valueOf(p.shootTime),
							"p", p.path, "s", p.size, "mi", m.id));
					if (u.uid.equals(p.uid)) {
						mine++;
					}
					if (imageLink.isEmpty()) {
						imageLink = p.path;
					}
				}
			}
			moment.add(obj("mi", m.id, "ps", m.likes.containsKey(u.uid) ? 1 : 0,
					"pc", String.valueOf(m.likes.size()), "cc", String.valueOf(m.comments.size())));
		}
		JsonArray group = new JsonArray();
		for (Group g : groupsOf(e)) {
			group.add(g.gid);
		}
		return obj("ci", e.creator, "name", e.title, "start_time", String.valueOf(e.startTime),
				"cover_page", e.cover, "status", e.status, "upload_count", String.valueOf(mine),
				"invite_link", baseUrl(q) + "/i/us." + e.inviteCode, "share_link", baseUrl(q) + "/s/" + e.id,
				"image_link", imageLink, "invite_title", "邀请你加入故事「" + e.title + "」",
				"group", group, "member", member, "picture", picture, "moment", moment);
	}

	private JsonElement momentList(Http.Req q) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		if (!canSee(u, e)) {
			throw new Fail(400, "你已不在该故事中");
		}
		return sceneBean(q, u, e);
	}

	private JsonElement createMoment(Http.Req q) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		notLocked(e);
		if (!canSee(u, e)) {
			throw new Fail(403, "你已不在该故事中");
		}
		Moment m = new Moment();
		m.id = String.valueOf(nextMoment++);
		m.eventId = e.id;
		m.uid = u.uid;
		m.createTime = now();
		moments.put(m.id, m);
		return obj("moment_id", m.id);
	}

	private Moment pendingMoment(Http.Req q) {
		Moment m = moments.get(need(q, "moment_id"));
		if (m == null || m.deleted || !m.eventId.equals(need(q, "event_id"))) {
			throw new Fail(404, "动态不存在");
		}
		notLocked(event(m.eventId));
		return m;
	}

	private JsonElement uploadPicture(Http.Req q) {
		Moment m = pendingMoment(q);
		if (m.committed) {
			throw new Fail(400, "动态已提交");
		}
		Pic p = new Pic();
		p.id = String.valueOf(nextPic++);
		p.momentId = m.id;
		p.eventId = m.eventId;
		p.uid = m.uid;
		p.shootTime = parseLong(q.p("shoot_time"), now());
		p.device = q.p("shoot_device");
		p.lat = q.p("lat");
		p.lng = q.p("lng");
		p.size = q.p("size");
		p.content = q.p("content");
		if (!p.content.isEmpty()) {
			m.content = p.content;
		}
		p.path = "pic/" + m.eventId + "/" + p.id + "_" + token(8) + ".jpg";
		p.sign = sign(p.path);
		m.pics.add(p);
		pics.put(p.id, p);
		Backend.log("picture " + p.id + " shot at " + p.lat + " " + p.lng);
		return obj("path", baseUrl(q) + "/storage/" + p.path, "picture_id", p.id, "sign", p.sign);
	}

	String sign(String path) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
			byte[] d = mac.doFinal(path.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Storage side: accepts the file for a path handed out by uploadPicture when the sign matches. */
	synchronized int storeUpload(String path, String authorization, byte[] data) {
		Pic target = null;
		for (Pic p : pics.values()) {
			if (p.path.equals(path)) {
				target = p;
			}
		}
		if (target == null) {
			return 404;
		}
		if (authorization == null || !MessageDigest.isEqual(sign(path).getBytes(StandardCharsets.UTF_8),
				authorization.trim().getBytes(StandardCharsets.UTF_8))) {
			return 403;
		}
		if (data == null || data.length == 0) {
			return 400;
		}
		backend.files().put(path, data);
		int[] wh = Files.imageSize(data);
		if (wh != null) {
			target.size = wh[0] + "x" + wh[1];
		} else if (!target.size.matches("\\d+x\\d+")) {
			target.size = "50x50";
		}
		target.uploaded = true;
		return 0;
	}

	private JsonElement commitPicture(Http.Req q) {
		Moment m = pendingMoment(q);
		Pic p = pics.get(need(q, "picture_id"));
		if (p == null || !p.momentId.equals(m.id)) {
			throw new Fail(404, "图片不存在");
		}
		if (!p.uploaded) {
			throw new Fail(400, "图片尚未上传");
		}
		p.committed = true;
		return obj("path", p.path, "picture_id", p.id);
	}

	private JsonElement commitMoment(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Moment m = pendingMoment(q);
		if (!m.uid.equals(u.uid)) {
			throw new Fail(403, "不能提交别人的动态");
		}
		Set<String> ids = new HashSet<>();
		for (String s : q.p("picture_ids").split(",")) {
			if (!s.trim().isEmpty()) {
				ids.add(s.trim());
			}
		}
		JsonArray picture = new JsonArray();
		for (Pic p : m.pics) {
			if (p.committed && ids.contains(p.id)) {
				picture.add(obj("picture_id", p.id, "url", p.path, "size", p.size));
			}
		}
		if (picture.size() == 0) {
			throw new Fail(400, "没有已提交的图片");
		}
		m.committed = true;
		Event e = event(m.eventId);
		JsonArray gs = new JsonArray();
		List<Group> groupList = groupsOf(e);
		for (Group g : groupList) {
			g.updateTime = now();
			gs.add(groupEntity(g));
		}
		// story members and members of its groups learn of the upload (g@ t 0)
		JsonObject p = obj("moment_id", m.id, "event_id", e.id, "upload_type", e.groupOf == null ? "0" : "1",
				"picture", picture);
		Set<String> audience = new LinkedHashSet<>();
		for (Map.Entry<String, String> mem : e.members.entrySet()) {
			if ("0".equals(mem.getValue())) {
				audience.add(mem.getKey());
			}
		}
		for (Group g : groupList) {
			audience.addAll(g.members);
		}
		audience.remove(u.uid);
		String key = "g@" + Long.toHexString(Long.parseLong(e.groupOf != null ? e.groupOf : e.id));
		JsonObject ev = groupEvent(key, u.uid, 0, p);
		pushes.add(() -> backend.rpc().pushGroup(audience, groupHeader(key, ev)));
		return obj("group", gs);
	}

	private Pic ownPicture(Http.Req q, User u) {
		Pic p = pics.get(need(q, "picture_id"));
		if (p == null || p.deleted || !p.committed) {
			throw new Fail(404, "图片不存在");
		}
		Event e = event(p.eventId);
		notLocked(e);
		if (!u.uid.equals(p.uid) && !u.uid.equals(e.creator)) {
			throw new Fail(403, "只能修改自己上传的照片");
		}
		return p;
	}

	private JsonElement pictureDelete(Http.Req q) {
		User u = me(q);
		Pic p = ownPicture(q, u);
		p.deleted = true;
		Moment m = moments.get(p.momentId);
		boolean empty = true;
		for (Pic x : m.pics) {
			empty &= x.deleted || !x.committed;
		}
		if (empty) {
			m.deleted = true;
		}
		Event e = event(p.eventId);
		JsonObject bean = sceneBean(q, u, e);
		JsonArray gs = new JsonArray();
		for (Group g : groupsOf(e)) {
			gs.add(groupEntity(g));
		}
		return obj("image_link", bean.get("image_link").getAsString(),
				"upload_count", bean.get("upload_count").getAsString(), "group", gs);
	}

	/** modified: URL-encoded JSON list of {type "0" update / "1" delete, picture_id, create_date}. */
	private JsonElement pictureTimeUpdate(Http.Req q) {
		User u = me(q);
		Event e = event(need(q, "event_id"));
		notLocked(e);
		JsonArray list;
		try {
			String raw = need(q, "modified");
			if (!raw.trim().startsWith("[")) {
				raw = URLDecoder.decode(raw, StandardCharsets.UTF_8);
			}
			list = JsonParser.parseString(raw).getAsJsonArray();
		} catch (RuntimeException ex) {
			throw new Fail(400, "modified 格式不正确");
		}
		for (JsonElement el : list) {
			JsonObject mod = el.getAsJsonObject();
			Http.Req one = new Http.Req(q.exchange);
			one.params.put("picture_id", mod.has("picture_id") ? mod.get("picture_id").getAsString() : "");
			Pic p = ownPicture(one, u);
			if ("1".equals(mod.has("type") ? mod.get("type").getAsString() : "0")) {
				p.deleted = true;
			} else if (mod.has("create_date")) {
				p.shootTime = parseLong(mod.get("create_date").getAsString(), p.shootTime);
			}
		}
		JsonArray gs = new JsonArray();
		for (Group g : groupsOf(e)) {
			gs.add(groupEntity(g));
		}
		return obj("group", gs);
	}

	private JsonElement pictureReport(Http.Req q) {
		User u = me(q);
		Pic p = pics.get(need(q, "picture_id"));
		if (p == null || p.deleted) {
			throw new Fail(404, "图片不存在");
		}
		if (!canSee(u, event(p.eventId))) {
			throw new Fail(403, "你已不在该故事中");
		}
		p.reports++;
		Backend.log("picture " + p.id + " reported by " + u.uid + " (" + p.reports + ")");
		return obj("picture_id", p.id, "report_count", p.reports);
	}

	// ---------------------------------------------------------------- moments and comments

	private JsonObject momentData(User viewer, Moment m) {
		Event e = events.get(m.eventId);
		User owner = users.get(m.uid);
		Group g = e.groupOf == null ? null : groups.get(e.groupOf);
		JsonArray comment = new JsonArray();
		for (Comment c : m.comments) {
			comment.add(obj("id", c.id, "type", c.type, "timestamp", c.time / 1000, "uid", c.uid,
					"eventid", m.eventId, "momentid", m.id,
					"properties", obj("content", c.content, "uid", c.uid, "to", c.toUid)));
		}
		JsonArray like = new JsonArray();
		for (Map.Entry<String, Long> l : m.likes.entrySet()) {
			like.add(obj("timestamp", l.getValue() / 1000, "from", Long.parseLong(l.getKey()), "type", "0",
					"to", m.uid, "properties", obj("uid", l.getKey())));
		}
		JsonArray picture = new JsonArray();
		long shoot = 0;
		for (Pic p : m.pics) {
			if (p.committed && !p.deleted) {
				picture.add(obj("picture_id", p.id, "size", p.size, "url", p.path, "content", p.content,
						"shoot_time", String.valueOf(p.shootTime)));
				shoot = Math.max(shoot, p.shootTime);
			}
		}
		return obj("id", Long.parseLong(m.id), "moment_type", g == null ? 0 : 3,
				"group_name", g == null ? "" : g.name, "group_id", g == null ? "" : g.gid, "status", "0",
				"event_uid", e.creator, "uid", m.uid, "nickname", owner.nickname, "avatar", owner.avatar,
				"name", e.title, "moment_id", m.id, "event_id", e.id, "tao_object_id", m.id,
				"create_time", String.valueOf(m.createTime), "event_start_time", String.valueOf(e.startTime),
				"event_cover_page", e.cover, "shoot_time", String.valueOf(shoot), "content", m.content,
				"comment_count", m.comments.size(), "like_count", m.likes.size(),
				"is_like", viewer != null && m.likes.containsKey(viewer.uid),
				"comment", comment, "like", like, "picture", picture);
	}

	private JsonObject people(Collection<String> uids) {
		JsonObject props = new JsonObject();
		for (String id : uids) {
			User x = users.get(id);
			if (x != null) {
				props.add(id, obj("avatar", x.avatar, "nickname", x.nickname));
			}
		}
		return props;
	}

	/** mine: the caller's moments; all: moments of the caller's stories; event: moments of eid. */
	private JsonElement momentPage(Http.Req q, String which) {
		User u = me(q);
		Event only = null;
		if ("event".equals(which)) {
			only = event(q.p("eid").isEmpty() ? need(q, "event_id") : q.p("eid"));
			if (!canSee(u, only)) {
				throw new Fail(400, "你已不在该小组中");
			}
		}
		long cursor = parseLong(q.p("cursor"), Long.MAX_VALUE);
		List<Moment> all = new ArrayList<>();
		for (Moment m : moments.values()) {
			if (!m.committed || m.deleted || Long.parseLong(m.id) >= cursor) {
				continue;
			}
			Event e = events.get(m.eventId);
			boolean take = "mine".equals(which) ? u.uid.equals(m.uid)
					: "all".equals(which) ? canSee(u, e) : e == only;
			if (take) {
				all.add(m);
			}
		}
		all.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
		JsonArray list = new JsonArray();
		Set<String> uids = new LinkedHashSet<>();
		String next = "";
		for (int i = 0; i < all.size() && i < PAGE; i++) {
			Moment m = all.get(i);
			list.add(momentData(u, m));
			uids.add(m.uid);
			for (Comment c : m.comments) {
				uids.add(c.uid);
				if (c.toUid != null && !c.toUid.isEmpty()) {
					uids.add(c.toUid);
				}
			}
			uids.addAll(m.likes.keySet());
			next = m.id; // the app asks for the next page below the last moment shown, until one comes back empty
		}
		return obj("list", list, "properties", people(uids), "cursor", next);
	}

	private JsonElement deleteMoment(Http.Req q) {
		User u = me(q);
		Moment m = moment(need(q, "moment_id"));
		Event e = event(m.eventId);
		notLocked(e);
		if (!u.uid.equals(m.uid) && !u.uid.equals(e.creator)) {
			throw new Fail(403, "只能删除自己的动态");
		}
		m.deleted = true;
		return new JsonPrimitive(m.id); // read as a BaseResult<String>: the deleted moment's id
	}

	private JsonElement detailComment(Http.Req q) {
		User u = me(q);
		Moment m = moment(need(q, "moment_id"));
		if (!m.committed) {
			throw new Fail(404, "该动态已被删除");
		}
		if (!canSee(u, event(m.eventId))) {
			throw new Fail(403, "你已不在该故事中");
		}
		JsonObject data = momentData(u, m);
		Set<String> uids = new LinkedHashSet<>();
		uids.add(m.uid);
		for (Comment c : m.comments) {
			uids.add(c.uid);
		}
		uids.addAll(m.likes.keySet());
		data.add("properties", people(uids));
		return data;
	}

	private Moment commentable(Http.Req q, User u) {
		Moment m = moments.get(need(q, "moment_id"));
		if (m == null || m.deleted || !m.committed) {
			throw new Fail(400, "该动态已被删除");
		}
		if (!canSee(u, event(m.eventId))) {
			throw new Fail(403, "你已不在该故事中");
		}
		return m;
	}

	private JsonObject messagePayload(User from, User to, Moment m, int type, String content, long cid) {
		String image = "";
		for (Pic p : m.pics) {
			if (p.committed && !p.deleted) {
				image = p.path;
				break;
			}
		}
		return obj("from_uid", obj("uid", from.uid, "avatar", from.avatar, "nickname", from.nickname),
				"to_uid", obj("uid", to.uid, "avatar", to.avatar, "nickname", to.nickname),
				"event_id", m.eventId, "moment_id", m.id, "content", content, "c_id", String.valueOf(cid),
				"status", "0", "type", type, "image_url", image);
	}

	private void tell(String toUid, User from, JsonObject payload, List<Runnable> pushes) {
		if (toUid == null || toUid.equals(from.uid) || !users.containsKey(toUid)) {
			return;
		}
		JsonObject ev = userEvent(toUid, from.uid, 0, payload);
		pushes.add(() -> backend.rpc().pushUser(toUid, userHeader(from.uid, ev)));
	}

	/** type "0" comment on the moment, "1" reply to to_uid; p.type 0 (the message list shows its content). */
	private JsonElement createComment(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Moment m = commentable(q, u);
		String content = q.p("content").trim();
		if (content.isEmpty()) {
			throw new Fail(400, "评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = nextComment++;
		c.time = now();
		c.uid = u.uid;
		c.type = "1".equals(q.p("type")) ? "1" : "0";
		c.toUid = "1".equals(c.type) ? q.p("to_uid") : null;
		c.content = content;
		m.comments.add(c);
		User owner = users.get(m.uid);
		tell(m.uid, u, messagePayload(u, owner, m, 0, content, c.id), pushes);
		if ("1".equals(c.type) && !c.toUid.equals(m.uid) && users.containsKey(c.toUid)) {
			tell(c.toUid, u, messagePayload(u, users.get(c.toUid), m, 0, content, c.id), pushes);
		}
		return obj("cid", c.id); // CommentActivity reads the reply as a Map<String, Integer>
	}

	private JsonElement deleteComment(Http.Req q) {
		User u = me(q);
		Moment m = commentable(q, u);
		long id = parseLong(need(q, "comment_id"), -1);
		for (Comment c : m.comments) {
			if (c.id == id) {
				if (!u.uid.equals(c.uid) && !u.uid.equals(m.uid)) {
					throw new Fail(403, "只能删除自己的评论");
				}
				m.comments.remove(c);
				// the app reads this reply as a BaseResult<String>: the comment count left
				return new JsonPrimitive(String.valueOf(m.comments.size()));
			}
		}
		throw new Fail(404, "评论不存在");
	}

	/** type "0" like, "1" unlike; p.type 2 for a like message (the list's praise icon; 1 marks a deleted comment). */
	private JsonElement like(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Moment m = commentable(q, u);
		if ("1".equals(q.p("type"))) {
			m.likes.remove(u.uid);
		} else if (!m.likes.containsKey(u.uid)) {
			m.likes.put(u.uid, now());
			tell(m.uid, u, messagePayload(u, users.get(m.uid), m, 2, "", 0), pushes);
		}
		return new JsonPrimitive(String.valueOf(m.likes.size())); // read as a BaseResult<String>: the like count
	}

	// ---------------------------------------------------------------- push events

	private JsonObject userEvent(String toUid, String fromUid, int t, JsonObject p) {
		JsonObject ev = obj("i", String.valueOf(nextUserEvent++), "t", t, "ts", String.valueOf(now()), "p", p,
				"f", fromUid);
		userEvents.computeIfAbsent(toUid, k -> new ArrayList<>()).add(ev);
		return ev;
	}

	private String[] userHeader(String fromUid, JsonObject ev) {
		JsonArray e = new JsonArray();
		JsonObject copy = ev.deepCopy();
		copy.remove("f");
		e.add(copy);
		return new String[]{"u@" + Long.toHexString(Long.parseLong(fromUid)), obj("f", fromUid, "e", e).toString()};
	}

	private JsonObject groupEvent(String key, String fromUid, int t, JsonObject p) {
		JsonObject ev = obj("i", String.valueOf(nextGroupEvent++), "t", t, "ts", String.valueOf(now()), "p", p,
				"f", fromUid);
		groupEvents.computeIfAbsent(key, k -> new ArrayList<>()).add(ev);
		return ev;
	}

	private String[] groupHeader(String key, JsonObject ev) {
		JsonArray e = new JsonArray();
		JsonObject copy = ev.deepCopy();
		String f = copy.remove("f").getAsString();
		e.add(copy);
		return new String[]{key, obj("f", f, "e", e).toString()};
	}

	/** A group's stories or members changed: its members hear of it (g@ t 1, msgtype 1 story / 2 member). */
	private void groupChanged(Group g, String actor, int msgtype, String eid, List<Runnable> pushes) {
		g.updateTime = now();
		JsonObject p = obj("groupid", g.gid, "msgtime", g.updateTime, "msgtype", msgtype, "eid", eid,
				"membernum", String.valueOf(g.members.size()), "stroynum", String.valueOf(g.events.size()),
				"monentnum", String.valueOf(momentCount(g)));
		String key = "g@" + Long.toHexString(Long.parseLong(g.gid));
		JsonObject ev = groupEvent(key, actor, 1, p);
		Set<String> audience = new LinkedHashSet<>(g.members);
		pushes.add(() -> backend.rpc().pushGroup(audience, groupHeader(key, ev)));
	}

	synchronized List<String[]> userEventsAfter(String uid, long lastId) {
		List<String[]> out = new ArrayList<>();
		for (JsonObject ev : userEvents.getOrDefault(uid, new ArrayList<>())) {
			if (ev.get("i").getAsLong() > lastId) {
				out.add(userHeader(ev.get("f").getAsString(), ev));
			}
		}
		return out;
	}

	synchronized List<String[]> groupEventsAfter(String uid, long lastId) {
		List<String[]> out = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : groupEvents.entrySet()) {
			long id = Long.parseLong(e.getKey().substring(2), 16);
			boolean member = groups.containsKey(String.valueOf(id)) ? groups.get(String.valueOf(id)).members.contains(uid)
					: events.containsKey(String.valueOf(id)) && "0".equals(events.get(String.valueOf(id)).members.get(uid));
			if (!member) {
				continue;
			}
			for (JsonObject ev : e.getValue()) {
				if (ev.get("i").getAsLong() > lastId && !uid.equals(ev.get("f").getAsString())) {
					out.add(groupHeader(e.getKey(), ev));
				}
			}
		}
		return out;
	}

	private JsonElement tubePull(Http.Req q) {
		User u = me(q);
		long before = parseLong(q.p("user_event_id"), Long.MAX_VALUE);
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject ev : userEvents.getOrDefault(u.uid, new ArrayList<>())) {
			if (ev.get("t").getAsInt() == 0 && ev.get("i").getAsLong() < before) {
				mine.add(ev);
			}
		}
		mine.sort((a, b) -> Long.compare(b.get("i").getAsLong(), a.get("i").getAsLong()));
		JsonArray event = new JsonArray();
		for (int i = 0; i < mine.size() && i < PAGE; i++) {
			JsonObject ev = mine.get(i).deepCopy();
			String f = ev.remove("f").getAsString();
			JsonArray e = new JsonArray();
			e.add(ev);
			JsonObject entry = new JsonObject();
			entry.add("u@" + Long.toHexString(Long.parseLong(f)), obj("f", f, "e", e));
			event.add(entry);
		}
		return obj("event", event, "is_last", mine.size() <= PAGE);
	}

	private JsonElement tubeDelete(Http.Req q) {
		User u = me(q);
		long upTo = parseLong(need(q, "id"), -1);
		List<JsonObject> mine = userEvents.getOrDefault(u.uid, new ArrayList<>());
		int before = mine.size();
		mine.removeIf(ev -> ev.get("t").getAsInt() == 0 && ev.get("i").getAsLong() <= upTo);
		return obj("deleted", before - mine.size());
	}

	// ---------------------------------------------------------------- groups

	private int momentCount(Group g) {
		int n = 0;
		for (Moment m : moments.values()) {
			if (m.committed && !m.deleted && (g.events.containsKey(m.eventId) || m.eventId.equals(g.eid))) {
				n++;
			}
		}
		return n;
	}

	private int pictureCount(Group g) {
		int n = 0;
		for (Pic p : pics.values()) {
			if (p.committed && !p.deleted && (g.events.containsKey(p.eventId) || p.eventId.equals(g.eid))) {
				n++;
			}
		}
		return n;
	}

	private JsonObject groupEntity(Group g) {
		return obj("name", g.name, "coverpage", g.cover, "gid", g.gid, "e_num", g.events.size(),
				"p_num", pictureCount(g), "m_num", g.members.size(), "owner", g.owner, "eid", g.eid);
	}

	private JsonObject groupItem(Group g) {
		return obj("id", g.gid, "name", g.name, "time", g.time, "updatetime", g.updateTime, "coverpage", g.cover,
				"moment", String.valueOf(momentCount(g)), "history", String.valueOf(g.events.size()),
				"member", String.valueOf(g.members.size()));
	}

	private Group memberGroup(Http.Req q, User u) {
		Group g = group(need(q, "gid"));
		if (!g.members.contains(u.uid)) {
			throw new Fail(404, "你已不在该小组中");
		}
		return g;
	}

	private JsonElement createGroup(Http.Req q) {
		User u = me(q);
		String name = need(q, "name").trim();
		if (name.isEmpty() || name.length() > 20) {
			throw new Fail(400, "小组名称应为1到20个字");
		}
		Group g = new Group();
		g.gid = String.valueOf(nextGroup++);
		g.name = name;
		g.owner = u.uid;
		g.time = g.updateTime = now();
		g.inviteCode = "g" + token(7);
		g.members.add(u.uid);
		Event drip = new Event();
		drip.id = String.valueOf(nextEvent++);
		drip.creator = u.uid;
		drip.title = name;
		drip.createTime = drip.startTime = g.time;
		drip.inviteCode = token(6);
		drip.groupOf = g.gid;
		drip.members.put(u.uid, "0");
		events.put(drip.id, drip);
		g.eid = drip.id;
		groups.put(g.gid, g);
		return groupItem(g);
	}

	private JsonElement groupLists(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		String joined = "";
		String code = q.p("invitation_code").trim();
		if (!code.isEmpty()) {
			for (Group g : groups.values()) {
				if (code.equals(g.inviteCode) && !g.members.contains(u.uid)) {
					g.members.add(u.uid);
					joined = g.gid;
					groupChanged(g, u.uid, 2, "", pushes);
				}
			}
		}
		List<Group> mine = new ArrayList<>();
		for (Group g : groups.values()) {
			if (g.members.contains(u.uid)) {
				mine.add(g);
			}
		}
		mine.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
		JsonArray list = new JsonArray();
		for (Group g : mine) {
			list.add(groupItem(g));
		}
		return obj("inviteId", joined, "list", list);
	}

	private JsonElement groupProfile(Http.Req q) {
		Group g = group(need(q, "gid"));
		User viewer = optMe(q);
		JsonArray list = new JsonArray();
		for (String eid : g.events.keySet()) {
			Event e = events.get(eid);
			list.add(calendarScene(viewer != null ? viewer : users.get(g.owner), e));
		}
		JsonArray member = new JsonArray();
		for (String uid : g.members) {
			member.add(obj("uid", uid, "avatar", users.get(uid).avatar));
		}
		return obj("group", obj("name", g.name, "coverpage", g.cover, "gid", g.gid, "e_num", g.events.size(),
				"p_num", pictureCount(g), "m_num", g.members.size(), "owner", g.owner, "eid", g.eid),
				"event", obj("list", list), "member", member);
	}

	private JsonElement updateGroup(Http.Req q) {
		Group g = group(need(q, "gid"));
		User u = optMe(q);
		if (u != null && !u.uid.equals(g.owner)) {
			throw new Fail(403, "只有组长可以修改小组");
		}
		String target = need(q, "target");
		if ("name".equals(target)) {
			String name = need(q, "value").trim();
			if (name.length() > 20) {
				throw new Fail(400, "小组名称应为1到20个字");
			}
			g.name = name;
		} else if ("coverpage".equals(target)) {
			byte[] file = q.files.get("file");
			if (file == null) {
				throw new Fail(400, "缺少封面图片");
			}
			g.cover = backend.files().put("group/" + g.gid + "/cover_" + token(6) + ".jpg", file);
		} else {
			throw new Fail(400, "未知修改项 " + target);
		}
		g.updateTime = now();
		return groupItem(g);
	}

	private JsonElement groupAddEvent(Http.Req q, List<Runnable> pushes) {
		Group g = group(need(q, "gid"));
		User u = optMe(q);
		JsonArray eids;
		try {
			eids = JsonParser.parseString(need(q, "eid")).getAsJsonArray();
		} catch (RuntimeException ex) {
			throw new Fail(400, "eid 格式不正确");
		}
		for (JsonElement el : eids) {
			Event e = event(el.getAsString());
			String adder = u != null ? u.uid : null;
			if (adder == null) {
				// no login_uid sent: the story's creator, else another active member, who is in the group
				List<String> candidates = new ArrayList<>();
				candidates.add(e.creator);
				candidates.addAll(e.members.keySet());
				for (String c : candidates) {
					if (adder == null && "0".equals(e.members.get(c)) && g.members.contains(c)) {
						adder = c;
					}
				}
			}
			if (adder == null || !g.members.contains(adder)) {
				throw new Fail(404, "你已不在该小组中");
			}
			if (!"0".equals(e.members.get(adder))) {
				throw new Fail(403, "你已不在该故事中");
			}
			if (!g.events.containsKey(e.id)) {
				g.events.put(e.id, adder);
				groupChanged(g, adder, 1, e.id, pushes);
			}
		}
		return groupEntity(g);
	}

	private JsonElement groupDeleteEvent(Http.Req q) {
		User u = me(q);
		Group g = memberGroup(q, u);
		String eid = need(q, "eid");
		String adder = g.events.get(eid);
		if (adder == null) {
			throw new Fail(404, "故事不在该小组中");
		}
		if (!u.uid.equals(g.owner) && !u.uid.equals(adder) && !u.uid.equals(events.get(eid).creator)) {
			throw new Fail(403, "只有组长或添加者可以移除故事");
		}
		g.events.remove(eid);
		g.updateTime = now();
		return obj("e_num", String.valueOf(g.events.size()), "p_num", String.valueOf(pictureCount(g)));
	}

	private JsonElement groupInvite(Http.Req q) {
		Group g = group(need(q, "gid"));
		User u = optMe(q);
		if (u != null && !g.members.contains(u.uid)) {
			throw new Fail(404, "你已不在该小组中");
		}
		String via;
		switch (q.p("type")) {
			case "0": via = "微信"; break;
			case "1": via = "QQ"; break;
			default: via = "链接"; break;
		}
		String who = u == null ? "" : u.nickname;
		return obj("url", baseUrl(q) + "/g/" + g.inviteCode, "title", who + "邀请你加入小组「" + g.name + "」",
				"introduction", "复制口令 " + g.inviteCode + " 打开应用即可加入（" + via + "邀请，" + g.members.size() + "位成员）");
	}

	private JsonElement groupExpel(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Group g = memberGroup(q, u);
		if (!u.uid.equals(g.owner)) {
			throw new Fail(403, "只有组长可以删除成员");
		}
		String target = need(q, "target");
		if (target.equals(g.owner) || !g.members.remove(target)) {
			throw new Fail(404, "成员不存在");
		}
		JsonArray removed = new JsonArray();
		g.events.entrySet().removeIf(en -> {
			if (target.equals(en.getValue())) {
				removed.add(en.getKey());
				return true;
			}
			return false;
		});
		groupChanged(g, u.uid, 2, "", pushes);
		return obj("p_num", pictureCount(g), "e_num", g.events.size(), "event", removed);
	}

	private JsonElement groupQuit(Http.Req q, List<Runnable> pushes) {
		User u = me(q);
		Group g = memberGroup(q, u);
		g.members.remove(u.uid);
		if (g.members.isEmpty()) {
			groups.remove(g.gid);
			return obj("gid", g.gid, "member", "0");
		}
		if (u.uid.equals(g.owner)) {
			g.owner = g.members.iterator().next();
		}
		groupChanged(g, u.uid, 2, "", pushes);
		return obj("gid", g.gid, "member", String.valueOf(g.members.size()));
	}

	// ---------------------------------------------------------------- link pages

	synchronized String linkPage(String kind, String code) {
		if ("i".equals(kind)) {
			Event e = eventByCode(code);
			return e == null ? null : "邀请你加入故事「" + e.title + "」，复制口令 us." + e.inviteCode + " 后打开应用。";
		}
		if ("s".equals(kind)) {
			Event e = events.get(code);
			if (e == null) {
				return null;
			}
			int n = 0;
			for (Pic p : pics.values()) {
				if (p.committed && !p.deleted && e.id.equals(p.eventId)) {
					n++;
				}
			}
			return "故事「" + e.title + "」，" + n + "张照片。";
		}
		for (Group g : groups.values()) {
			if (g.inviteCode.equals(code)) {
				return "邀请你加入小组「" + g.name + "」，复制口令 " + g.inviteCode + " 后打开应用。";
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- for tests and operators

	/** The latest captcha written for a phone and type, or null. */
	synchronized String captchaFor(String phone, String type) {
		Captcha c = captchas.get(phone + "#" + type);
		return c == null ? null : c.code;
	}
}
