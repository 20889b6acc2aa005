// Part of the replacement for the app's backend (see Backend.java): the two rpc channels that the app
// opens through moca rpc (rpc.RPCServer to the push "tube" host, rpc.RPCConfigServer to the config
// "spread" host), over plain sockets in the line framing of /work/tools/RPC-FRAMING.md.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class RpcHub {
	static final int CODE_SUBSCRIBE = 1;
	static final int CODE_CONFIG = 2;
	static final int USER_EVENT = 2;
	static final int GROUP_EVENT = 4;

	/** One connected client. */
	final class Conn {
		final Socket socket;
		final OutputStream out;
		final boolean push;
		volatile String uid;
		volatile int flags;

		Conn(Socket socket, boolean push) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
			this.push = push;
		}

		synchronized void send(String t, long id, int code, List<String[]> headers) {
			JsonObject frame = new JsonObject();
			frame.addProperty("t", t);
			frame.addProperty("id", id);
			frame.addProperty("c", code);
			JsonArray h = new JsonArray();
			for (String[] kv : headers) {
				JsonArray pair = new JsonArray();
				pair.add(kv[0]);
				pair.add(kv[1]);
				h.add(pair);
			}
			frame.add("h", h);
			frame.addProperty("p", 0);
			try {
				out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void push(int code, List<String[]> headers) {
			send("req", serverIds.getAndIncrement(), code, headers);
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private final Api api;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final AtomicLong serverIds = new AtomicLong(1);
	private final List<ServerSocket> servers = new ArrayList<>();

	RpcHub(Api api) {
		this.api = api;
	}

	/** Binds the push and config channels on 127.0.0.1; returns the ports actually bound. */
	int[] start(int pushPort, int configPort) throws IOException {
		ServerSocket push = new ServerSocket(pushPort, 50, InetAddress.getLoopbackAddress());
		ServerSocket config = new ServerSocket(configPort, 50, InetAddress.getLoopbackAddress());
		servers.add(push);
		servers.add(config);
		acceptLoop(push, true);
		acceptLoop(config, false);
		return new int[]{push.getLocalPort(), config.getLocalPort()};
	}

	void stop() {
		for (ServerSocket s : servers) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		servers.clear();
		for (Conn c : conns) {
			c.close();
		}
	}

	private void acceptLoop(final ServerSocket server, final boolean push) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Conn c = new Conn(s, push);
					conns.add(c);
					Thread reader = new Thread(() -> serve(c), (push ? "tube-" : "spread-") + s.getPort());
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, push ? "tube-accept" : "spread-accept");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Conn c) {
		try {
			InputStream in = new BufferedInputStream(c.socket.getInputStream());
			String line;
			while ((line = readLine(in)) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
				int payload = frame.has("p") ? frame.get("p").getAsInt() : 0;
				for (int i = 0; i < payload; i++) {
					if (in.read() < 0) {
						break;
					}
				}
				if (!"req".equals(frame.get("t").getAsString())) {
					continue;
				}
				long id = frame.get("id").getAsLong();
				int code = frame.get("c").getAsInt();
				List<String[]> pairs = new ArrayList<>();
				JsonArray h = frame.has("h") ? frame.getAsJsonArray("h") : new JsonArray();
				for (int i = 0; i < h.size(); i++) {
					JsonArray p = h.get(i).getAsJsonArray();
					pairs.add(new String[]{p.get(0).getAsString(), p.get(1).isJsonNull() ? null : p.get(1).getAsString()});
				}
				if (c.push) {
					onPushRequest(c, id, code, pairs);
				} else {
					onConfigRequest(c, id, code, pairs);
				}
			}
		} catch (Exception e) {
			Backend.log("rpc connection ended: " + e);
		} finally {
			c.close();
		}
	}

	/** Subscription: ui (hex uid), k (tube_session), f flags, u/g last seen event ids (hex). */
	private void onPushRequest(Conn c, long id, int code, List<String[]> pairs) {
		if (code != CODE_SUBSCRIBE) {
			c.send("res", id, 400, new ArrayList<>());
			return;
		}
		String ui = null, k = null;
		int flags = 0;
		long lastU = -1, lastG = -1;
		for (String[] kv : pairs) {
			try {
				switch (kv[0]) {
					case "ui": ui = kv[1]; break;
					case "k": k = kv[1]; break;
					case "f": flags |= Integer.parseInt(kv[1]); break;
					case "u": lastU = Math.max(lastU, Long.parseLong(kv[1], 16)); break;
					case "g": lastG = Math.max(lastG, Long.parseLong(kv[1], 16)); break;
					default: break;
				}
			} catch (NumberFormatException e) {
				c.send("res", id, 400, new ArrayList<>());
				return;
			}
		}
		String uid;
		try {
			uid = ui == null ? null : String.valueOf(Long.parseLong(ui, 16));
		} catch (NumberFormatException e) {
			uid = null;
		}
		if (uid == null || k == null || !uid.equals(api.uidOfTubeSession(k))) {
			Backend.log("rpc subscribe refused for ui=" + ui);
			c.send("res", id, 401, new ArrayList<>());
			return;
		}
		c.uid = uid;
		c.flags = flags == 0 ? (USER_EVENT | GROUP_EVENT) : flags;
		List<String[]> reply = new ArrayList<>();
		reply.add(new String[]{"ui", ui});
		c.send("res", id, 200, reply);
		Backend.log("rpc subscribed uid " + uid + " flags " + c.flags);
		// Catch-up: events newer than the last ids the client says it has seen.
		if (lastU >= 0 && (c.flags & USER_EVENT) != 0) {
			for (String[] kv : api.userEventsAfter(uid, lastU)) {
				c.push(USER_EVENT, List.<String[]>of(kv));
			}
		}
		if (lastG >= 0 && (c.flags & GROUP_EVENT) != 0) {
			for (String[] kv : api.groupEventsAfter(uid, lastG)) {
				c.push(GROUP_EVENT, List.<String[]>of(kv));
			}
		}
	}

	/** Config request: s pairs "cfg" / "cfg@<decimal version>", "cmd.android", "sysinfo.android[@v]". */
	private void onConfigRequest(Conn c, long id, int code, List<String[]> pairs) {
		if (code != CODE_CONFIG) {
			c.send("res", id, 400, new ArrayList<>());
			return;
		}
		List<String[]> known = new ArrayList<>();
		for (String[] kv : pairs) {
			if ("s".equals(kv[0]) && kv[1] != null) {
				known.add(new String[]{kv[1]});
			}
		}
		List<String[]> answers = api.config().answersFor(known);
		List<String[]> reply = new ArrayList<>();
		for (String[] a : answers) {
			reply.add(new String[]{"s", a[0].substring(0, a[0].indexOf('@'))});
		}
		c.send("res", id, 200, reply);
		if (!answers.isEmpty()) {
			c.push(CODE_CONFIG, answers);
		}
	}

	/** Sends a u@ header to every push connection of uid that asked for user events. */
	void pushUser(String uid, String[] header) {
		for (Conn c : conns) {
			if (c.push && uid.equals(c.uid) && (c.flags & USER_EVENT) != 0) {
				c.push(USER_EVENT, List.<String[]>of(header));
			}
		}
	}

	/** Sends a g@ header to every push connection of the given users that asked for group events. */
	void pushGroup(java.util.Collection<String> uids, String[] header) {
		for (Conn c : conns) {
			if (c.push && c.uid != null && uids.contains(c.uid) && (c.flags & GROUP_EVENT) != 0) {
				c.push(GROUP_EVENT, List.<String[]>of(header));
			}
		}
	}

	/** Re-sends changed config to every config connection. */
	void pushConfig(List<String[]> answers) {
		for (Conn c : conns) {
			if (!c.push) {
				c.push(CODE_CONFIG, answers);
			}
		}
	}

	int connectedPushClients(String uid) {
		int n = 0;
		for (Conn c : conns) {
			if (c.push && uid.equals(c.uid)) {
				n++;
			}
		}
		return n;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				return new String(buf.toByteArray(), StandardCharsets.UTF_8);
			}
			buf.write(b);
		}
		return buf.size() > 0 ? new String(buf.toByteArray(), StandardCharsets.UTF_8) : null;
	}
}
