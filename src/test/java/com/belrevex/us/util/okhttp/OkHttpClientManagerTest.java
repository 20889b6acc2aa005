package com.belrevex.us.util.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrevex.us.model.BaseResult;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Replies from a local HTTP server: parsed into the callback's type and delivered on the main
 * thread; another shape, a non-200 status or no server end in onError.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

	private HttpServer server;
	private int status;
	private String reply;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String form = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
				byte[] body = reply.replace("$FORM", form).getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Us/Group/lists";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static class Recorder extends OkHttpClientManager.ResultCallback<BaseResult<Map<String, String>>> {
		BaseResult<Map<String, String>> response;
		Exception error;
		boolean onMainThread;
		boolean after;

		@Override
		public void onError(Request request, Exception e) {
			error = e;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onResponse(BaseResult<Map<String, String>> r) {
			response = r;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onAfter() {
			after = true;
		}
	}

	private static void await(Recorder cb) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cb.after && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("callback not delivered", cb.after);
	}

	private Recorder post() throws InterruptedException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_uid", "7");
		Recorder cb = new Recorder();
		OkHttpClientManager.postAsyn(this, url(), params, cb);
		await(cb);
		return cb;
	}

	@Test
	public void formPostReplyIsParsedIntoTheCallbackTypeOnTheMainThread() throws Exception {
		status = 200;
		reply = "{\"c\":200,\"m\":\"ok\",\"result\":{\"sent\":\"$FORM\"}}";
		Recorder cb = post();
		assertNull(cb.error);
		assertNotNull(cb.response);
		assertEquals(200, cb.response.getC());
		assertEquals("login_uid=7", cb.response.getResult().get("sent"));
		assertTrue(cb.onMainThread);
	}

	@Test
	public void replyOfAnotherShapeGoesToOnError() throws Exception {
		status = 200;
		reply = "{\"c\":200,\"result\":\"not an object\"}";
		Recorder cb = post();
		assertNull(cb.response);
		assertNotNull(cb.error);
		assertTrue(cb.onMainThread);
	}

	@Test
	public void non200StatusGoesToOnError() throws Exception {
		status = 500;
		reply = "{\"c\":200,\"m\":\"ok\",\"result\":{}}";
		Recorder cb = post();
		assertNull(cb.response);
		assertNotNull(cb.error);
	}

	@Test
	public void noServerGoesToOnError() throws Exception {
		ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		Recorder cb = new Recorder();
		OkHttpClientManager.postAsyn(this, "http://127.0.0.1:" + port + "/Us/Group/lists",
				new HashMap<String, String>(), cb);
		await(cb);
		assertNull(cb.response);
		assertNotNull(cb.error);
		assertTrue(cb.onMainThread);
	}
}
