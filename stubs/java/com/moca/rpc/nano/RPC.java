// Stand-in for moca rpc's com.moca.rpc.nano.RPC (the moca rpc client library is not served): a small
// client over a plain TCP socket using the line framing of /work/tools/RPC-FRAMING.md. The other end
// is the backend replacement in stubs/server.
package com.moca.rpc.nano;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RPC {
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int RETRY_PAUSE_MS = 1000;

	private final String address;
	private final RPCEventListener listener;
	private volatile Socket socket;
	private volatile OutputStream out;
	private volatile boolean broken;
	private long nextId = 1;

	private RPC(String address, RPCEventListener listener) {
		this.address = address;
		this.listener = listener;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private String address;
		private RPCEventListener listener;

		public Builder connect(String address) {
			this.address = address;
			return this;
		}

		public Builder listener(RPCEventListener listener) {
			this.listener = listener;
			return this;
		}

		public RPC build() {
			if (address == null || address.lastIndexOf(':') < 0) {
				throw new IllegalArgumentException("address must be host:port: " + address);
			}
			return new RPC(address, listener);
		}
	}

	/** The "host:port" this object connects to. */
	public String getRemoteId() {
		return address;
	}

	/**
	 * Connects, reports onConnected and onEstablished, then hands every frame to the listener
	 * until the connection ends. breakLoop()/close() end it without further callbacks; one made
	 * before loop() starts makes that call return at once.
	 */
	public void loop() {
		Socket s = new Socket();
		try {
			if (broken) {
				return;
			}
			int colon = address.lastIndexOf(':');
			String host = address.substring(0, colon);
			int port = Integer.parseInt(address.substring(colon + 1).trim());
			try {
				s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			} catch (IOException refused) {
				// A failed connect is reported after a pause, which paces the callers' reconnects.
				for (int waited = 0; waited < RETRY_PAUSE_MS && !broken; waited += 50) {
					Thread.sleep(50);
				}
				throw refused;
			}
			synchronized (this) {
				socket = s;
				out = s.getOutputStream();
				if (broken) {
					closeQuietly(s);
					return;
				}
			}
			listener.onConnected(this);
			listener.onEstablished(this);
			InputStream in = new BufferedInputStream(s.getInputStream());
			while (true) {
				String line = readLine(in);
				if (line == null) {
					break;
				}
				if (line.trim().length() == 0) {
					continue;
				}
				dispatch(line, in);
			}
			if (!broken) {
				listener.onDisconnected(this);
			}
		} catch (Exception e) {
			if (!broken) {
				listener.onError(this, e);
				listener.onDisconnected(this);
			}
		} finally {
			closeQuietly(s);
			synchronized (this) {
				if (socket == s) {
					socket = null;
					out = null;
				}
				broken = false;
			}
		}
	}

	private void dispatch(String line, InputStream in) throws JSONException, IOException {
		JSONObject frame = new JSONObject(line);
		long id = frame.optLong("id");
		int code = frame.optInt("c");
		int payloadSize = frame.optInt("p", 0);
		JSONArray h = frame.optJSONArray("h");
		KeyValuePair[] headers = new KeyValuePair[h == null ? 0 : h.length()];
		for (int i = 0; i < headers.length; i++) {
			JSONArray pair = h.getJSONArray(i);
			headers[i] = new KeyValuePair(pair.optString(0), pair.isNull(1) ? null : pair.optString(1));
		}
		if ("res".equals(frame.optString("t"))) {
			listener.onResponse(this, id, code, headers, payloadSize);
		} else {
			listener.onRequest(this, id, code, headers, payloadSize);
		}
		if (payloadSize > 0) {
			byte[] payload = new byte[payloadSize];
			int read = 0;
			while (read < payloadSize) {
				int n = in.read(payload, read, payloadSize - read);
				if (n < 0) {
					throw new EOFException("payload cut short");
				}
				read += n;
			}
			listener.onPayload(this, id, new ByteArrayInputStream(payload), true);
		}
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

	/** Sends a request frame with the next id; does nothing when not connected. */
	public void request(int code, KeyValuePair[] headers) {
		try {
			JSONArray h = new JSONArray();
			if (headers != null) {
				for (KeyValuePair kv : headers) {
					JSONArray pair = new JSONArray();
					pair.put(kv.getKey());
					pair.put(kv.getValue() == null ? JSONObject.NULL : kv.getValue());
					h.put(pair);
				}
			}
			synchronized (this) {
				if (out == null) {
					return;
				}
				JSONObject frame = new JSONObject();
				frame.put("t", "req");
				frame.put("id", nextId++);
				frame.put("c", code);
				frame.put("h", h);
				frame.put("p", 0);
				out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	/** Closes the connection so that loop() returns. */
	public void breakLoop() {
		Socket s;
		synchronized (this) {
			broken = true;
			s = socket;
		}
		closeQuietly(s);
	}

	public void close() {
		breakLoop();
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}
}
