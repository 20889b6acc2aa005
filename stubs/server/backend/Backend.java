// Replacement for the app's backend servers, which can't be had: the "/Us/..." API (BaseResult
// envelope), the picture storage (signed multipart uploads under /storage/, read back under /files/),
// the two moca rpc channels (push "tube" and config "spread", see RpcHub and
// /work/tools/RPC-FRAMING.md), and under /sns/ the stand-in for WeChat's sign-in API (WeChat.java).
// Plain JDK (com.sun.net.httpserver) plus Gson; all state in memory; binds 127.0.0.1 only. Captchas it
// "texts" are written to its log.
//
// Run: java -cp <classes>:gson.jar backend.Backend [httpPort [pushPort [configPort [templatesDir]]]]
// (defaults 8080 8081 8082 src/main/assets/json). Tests: Backend.start(0, 0, 0) ... Backend.stop().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
	private static Backend running;
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

	private final Files files = new Files();
	private final WeChat weChat = new WeChat();
	private final Api api;
	private final RpcHub rpc;
	private HttpServer http;
	private ExecutorService httpThreads;
	private int httpPort, pushPort, configPort;

	private Backend(Path templates) {
		api = new Api(this, new Config(templates));
		rpc = new RpcHub(api);
	}

	public static void main(String[] args) throws IOException {
		int h = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int p = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
		int c = args.length > 2 ? Integer.parseInt(args[2]) : 8082;
		Path t = Paths.get(args.length > 3 ? args[3] : "src/main/assets/json");
		Backend b = start(h, p, c, t);
		log("backend ready: http://127.0.0.1:" + b.httpPort + " tube 127.0.0.1:" + b.pushPort
				+ " spread 127.0.0.1:" + b.configPort);
	}

	/** Starts the server (0 = any free port); templates come from src/main/assets/json when present. */
	public static synchronized Backend start(int httpPort, int pushPort, int configPort) throws IOException {
		return start(httpPort, pushPort, configPort, Paths.get("src/main/assets/json"));
	}

	public static synchronized Backend start(int httpPort, int pushPort, int configPort, Path templates)
			throws IOException {
		if (running != null) {
			throw new IllegalStateException("backend already running");
		}
		Backend b = new Backend(templates);
		int[] rpcPorts = b.rpc.start(pushPort, configPort);
		b.pushPort = rpcPorts[0];
		b.configPort = rpcPorts[1];
		b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
		b.http.createContext("/", b::serve);
		b.httpThreads = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		b.http.setExecutor(b.httpThreads);
		b.http.start();
		b.httpPort = b.http.getAddress().getPort();
		running = b;
		return b;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.httpThreads.shutdownNow();
			running.rpc.stop();
			running = null;
		}
	}

	public static synchronized Backend get() {
		return running;
	}

	// ------------------------------------------------------------ accessors for tests and settings

	/** Base URL for the app's server override (ExclusiveAct's sp_key_exclusive_open_ip) and its WeChat API setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + httpPort;
	}

	/** download_domain for SystemConfigPrefs (pictures are read back from here). */
	public String downloadDomain() {
		return "127.0.0.1:" + httpPort + "/files";
	}

	/** tube_service / spread_service entries ("host:port"). */
	public String tubeService() {
		return "127.0.0.1:" + pushPort;
	}

	public String spreadService() {
		return "127.0.0.1:" + configPort;
	}

	public int httpPort() {
		return httpPort;
	}

	public int pushPort() {
		return pushPort;
	}

	public int configPort() {
		return configPort;
	}

	/** The captcha last "texted" to phone for type ("0" register, "1" bind, "3" forgotten password). */
	public String captchaFor(String phone, String type) {
		return api.captchaFor(phone, type);
	}

	/** Log lines so far (captchas appear as "captcha for <phone> (type t): <code>"). */
	public static List<String> log() {
		synchronized (LOG) {
			return new ArrayList<>(LOG);
		}
	}

	/** Publishes an app release in sysinfo.android and pushes it to connected config clients. */
	public void publishApp(String code, int type, String url, String desc, String version) {
		rpc.pushConfig(List.<String[]>of(api.config().setAppRelease(code, type, url, desc, version)));
	}

	/** Turns the camera tip (cfg pbf) on or off and pushes it. */
	public void setTip(boolean enabled, String message) {
		rpc.pushConfig(List.<String[]>of(api.config().setTipSwitch(enabled, message)));
	}

	/** Sets the share buttons switches (cfg gsme/ssmp) and pushes them. */
	public void setShareButtons(int gsme, int ssmp) {
		rpc.pushConfig(List.<String[]>of(api.config().setButtons(gsme, ssmp)));
	}

	/** Asks clients to clear their cached covers (cmd.android clean_coverpage) and pushes it. */
	public void setCleanCoverpage(boolean clean) {
		rpc.pushConfig(List.<String[]>of(api.config().setCleanCoverpage(clean)));
	}

	/** Stores a launch image and announces it in sysinfo.android launch_info. */
	public void setLaunchImage(byte[] image, int seconds, boolean canSkip) {
		String path = files.put("launch/" + System.currentTimeMillis() + ".jpg", image);
		rpc.pushConfig(List.<String[]>of(api.config().setLaunch(path, seconds, canSkip)));
	}

	Files files() {
		return files;
	}

	RpcHub rpc() {
		return rpc;
	}

	static void log(String line) {
		String stamped = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line;
		LOG.add(stamped);
		System.out.println("[backend] " + stamped);
	}

	// ------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.toLowerCase().startsWith("/us/")) {
				if (!"POST".equals(method) && !"GET".equals(method)) {
					Http.send(ex, 405, "text/plain", new byte[0]);
					return;
				}
				Http.Req req = Http.read(ex);
				Http.sendJson(ex, 200, api.handle(req));
			} else if (path.startsWith("/storage/") && "POST".equals(method)) {
				Http.Req req = Http.read(ex);
				String rel = path.substring("/storage/".length());
				int code = "upload".equals(req.p("op"))
						? api.storeUpload(rel, req.header("Authorization"), req.files.get("filecontent")) : 400;
				String[] text = {"ok", "bad request", "sign mismatch", "no such path"};
				String msg = code == 0 ? text[0] : code == 400 ? text[1] : code == 403 ? text[2] : text[3];
				log("storage upload " + rel + " -> " + code);
				Http.sendJson(ex, code == 0 ? 200 : code,
						"{\"code\":" + code + ",\"message\":\"" + msg + "\",\"path\":\"" + rel + "\"}");
			} else if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
				String rel = path.substring("/files/".length());
				byte[] data = files.get(rel);
				log("files " + rel + " -> " + (data == null ? 404 : 200));
				if (data == null) {
					Http.send(ex, 404, "text/plain", new byte[0]);
				} else {
					Http.send(ex, 200, Files.contentType(rel, data), data);
				}
			} else if (path.startsWith("/sns/")) {
				Http.sendJson(ex, 200, weChat.handle(path.substring("/sns/".length()), Http.read(ex)));
			} else if (path.matches("/[isg]/[^/]+") && "GET".equals(method)) {
				String page = api.linkPage(path.substring(1, 2), path.substring(3));
				if (page == null) {
					Http.send(ex, 404, "text/plain", new byte[0]);
				} else {
					Http.send(ex, 200, "text/plain; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				Http.send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			log("error on " + ex.getRequestURI() + ": " + e);
			Http.sendJson(ex, 500, "{\"c\":500,\"m\":\"fail\",\"n\":\"服务器错误\",\"h\":\"服务器错误\"}");
		}
	}
}
