// Part of the replacement for the app's backend (see Backend.java): reading form and multipart
// posts and writing replies with the JDK's HTTP server.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Http {
	private Http() {
	}

	/** One parsed request: form fields and (multipart) file parts. */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final HttpExchange exchange;

		Req(HttpExchange exchange) {
			this.exchange = exchange;
			this.path = exchange.getRequestURI().getPath();
		}

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** "host:port" the client used to reach this server. */
		String host() {
			String h = header("Host");
			if (h == null || h.isEmpty()) {
				h = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
			}
			return h;
		}
	}

	static Req read(HttpExchange ex) throws IOException {
		Req req = new Req(ex);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, req.params);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			if (b >= 0) {
				String boundary = type.substring(b + 9).replace("\"", "");
				int semi = boundary.indexOf(';');
				if (semi >= 0) {
					boundary = boundary.substring(0, semi);
				}
				parseMultipart(body, boundary.trim(), req);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	static void parseForm(String text, Map<String, String> into) {
		for (String part : text.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headerEnd + 4);
			if (next < 0) {
				break;
			}
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					req.files.put(name, data);
					req.fileNames.put(name, fileName);
				} else {
					req.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String name) {
		String key = " " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length();
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
