// Part of the replacement for the app's backend (see Backend.java): the state the config ("spread")
// channel hands out - templates and switches (cfg), cache commands (cmd.android) and app/launch
// info (sysinfo.android) - each with a version that changes whenever its content does.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Config {
	private long cfgVersion = 1, cmdVersion = 1, sysinfoVersion = 1;

	// cfg
	private boolean pbfEnabled = true;
	private String pbfMessage = "";
	private String usFilter = "-1";
	private String template;      // SceneListTemplate JSON (etl)
	private String templateData;  // BaseResult<SceneListBean> JSON (etd)
	private int gsme = 0, ssmp = 0;

	// cmd.android
	private String cleanAll = "0", cleanCoverpage = "0", openUserLogin = "1";

	// sysinfo.android
	private String appCode = "", appUrl = "", appDesc = "", appVersion = "";
	private int appType = 0;
	private String launchImg, launchDuration = "1", launchCanSkip = "1";

	Config(Path templatesDir) {
		template = read(templatesDir, "template");
		if (template == null) {
			template = "{\"band\":[],\"garage\":{\"band\":[]}}";
		}
		templateData = read(templatesDir, "templatedata");
		if (templateData == null) {
			templateData = "{\"c\":200,\"m\":\"success\",\"result\":{\"member\":[],\"picture\":[],\"moment\":[]}}";
		}
	}

	private static String read(Path dir, String name) {
		if (dir == null) {
			return null;
		}
		try {
			Path p = dir.resolve(name);
			if (Files.isRegularFile(p)) {
				String text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
				JsonParser.parseString(text); // must be JSON
				return text;
			}
		} catch (IOException | RuntimeException e) {
			Backend.log("template " + name + " not usable: " + e);
		}
		return null;
	}

	synchronized String cfgJson() {
		JsonObject o = new JsonObject();
		JsonObject pbf = new JsonObject();
		pbf.addProperty("enable", pbfEnabled ? "1" : "0");
		pbf.addProperty("message", pbfMessage);
		o.addProperty("pbf", pbf.toString());
		// til: the list of template ids of the current template set, as one string
		JsonArray ids = new JsonArray();
		JsonElement t = JsonParser.parseString(template);
		collectIds(t.getAsJsonObject().getAsJsonArray("band"), ids);
		if (t.getAsJsonObject().has("garage")) {
			collectIds(t.getAsJsonObject().getAsJsonObject("garage").getAsJsonArray("band"), ids);
		}
		JsonArray til = new JsonArray();
		til.add(ids.toString());
		o.add("til", til);
		o.addProperty("edf", usFilter);
		o.addProperty("etl", JsonParser.parseString(template).toString());
		o.addProperty("etd", JsonParser.parseString(templateData).toString());
		o.addProperty("gsme", gsme);
		o.addProperty("ssmp", ssmp);
		return o.toString();
	}

	private static void collectIds(JsonArray band, JsonArray into) {
		if (band == null) {
			return;
		}
		for (JsonElement e : band) {
			if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
				into.add(e.getAsJsonObject().get("id").getAsString());
			}
		}
	}

	synchronized String cmdJson() {
		JsonObject o = new JsonObject();
		o.addProperty("clean_all", cleanAll);
		o.addProperty("clean_coverpage", cleanCoverpage);
		o.addProperty("open_user_login", openUserLogin);
		return o.toString();
	}

	synchronized String sysinfoJson() {
		JsonObject o = new JsonObject();
		JsonObject app = new JsonObject();
		app.addProperty("code", appCode);
		app.addProperty("type", appType);
		app.addProperty("app_url", appUrl);
		app.addProperty("desc", appDesc);
		app.addProperty("version", appVersion);
		o.add("app_info", app);
		if (launchImg != null) {
			JsonObject launch = new JsonObject();
			launch.addProperty("img_url", launchImg);
			launch.addProperty("duration", launchDuration);
			launch.addProperty("can_skip", launchCanSkip);
			launch.add("enable_version", new JsonArray());
			o.add("launch_info", launch);
		}
		return o.toString();
	}

	/**
	 * For the names a client sent ("cfg", "cfg@26", "cmd.android", ...) the pushes it needs: every
	 * entry whose version differs from the one the client holds, as {"name@hexversion", json}.
	 */
	synchronized List<String[]> answersFor(List<String[]> known) {
		List<String[]> out = new ArrayList<>();
		for (String[] k : known) {
			String s = k[0];
			int at = s.indexOf('@');
			String name = at < 0 ? s : s.substring(0, at);
			long have = -2;
			if (at >= 0) {
				try {
					have = Long.parseLong(s.substring(at + 1));
				} catch (NumberFormatException ignored) {
				}
			}
			long current;
			String json;
			switch (name) {
				case "cfg": current = cfgVersion; json = cfgJson(); break;
				case "cmd.android": current = cmdVersion; json = cmdJson(); break;
				case "sysinfo.android": current = sysinfoVersion; json = sysinfoJson(); break;
				default: continue;
			}
			if (have != current) {
				out.add(new String[]{name + "@" + Long.toHexString(current), json});
			}
		}
		return out;
	}

	synchronized String[] setTipSwitch(boolean enabled, String message) {
		pbfEnabled = enabled;
		pbfMessage = message == null ? "" : message;
		cfgVersion++;
		return new String[]{"cfg@" + Long.toHexString(cfgVersion), cfgJson()};
	}

	synchronized String[] setButtons(int showWechatShare, int showSaveMiniProgram) {
		gsme = showWechatShare;
		ssmp = showSaveMiniProgram;
		cfgVersion++;
		return new String[]{"cfg@" + Long.toHexString(cfgVersion), cfgJson()};
	}

	synchronized String[] setCleanCoverpage(boolean clean) {
		cleanCoverpage = clean ? "1" : "0";
		cmdVersion++;
		return new String[]{"cmd.android@" + Long.toHexString(cmdVersion), cmdJson()};
	}

	synchronized String[] setAppRelease(String code, int type, String url, String desc, String version) {
		appCode = code;
		appType = type;
		appUrl = url;
		appDesc = desc;
		appVersion = version;
		sysinfoVersion++;
		return new String[]{"sysinfo.android@" + Long.toHexString(sysinfoVersion), sysinfoJson()};
	}

	synchronized String[] setLaunch(String imgPath, int seconds, boolean canSkip) {
		launchImg = imgPath;
		launchDuration = String.valueOf(seconds);
		launchCanSkip = canSkip ? "1" : "0";
		sysinfoVersion++;
		return new String[]{"sysinfo.android@" + Long.toHexString(sysinfoVersion), sysinfoJson()};
	}
}
