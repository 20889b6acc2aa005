package com.belrevex.us.util.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous HTTP over OkHttp: form posts, multipart uploads and downloads. Replies are parsed
 * with Gson into the callback's type argument (String gets the body as is) and every callback runs
 * on the main thread.
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;

	private OkHttpClient mOkHttpClient;

	private Handler mDelivery;

	private Gson mGson;

	private UploadDelegate mUploadDelegate = new UploadDelegate();

	private DownloadDelegate mDownloadDelegate = new DownloadDelegate();

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	public static OkHttpClientManager getInstance() {
		if (mInstance == null) {
			synchronized (OkHttpClientManager.class) {
				if (mInstance == null) {
					mInstance = new OkHttpClientManager();
				}
			}
		}
		return mInstance;
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	// ---------------- public static API ----------------

	public static void postAsyn(Object tag, String url, Map<String, String> params, ResultCallback callback) {
		getInstance()._postAsyn(url, params, callback, tag);
	}

	public static void postAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
		getInstance()._postAsyn(url, params, callback, tag);
	}

	/**
	 * Post for the calls made before a user is signed in (login, register, captcha). The callers
	 * put every field themselves, so it is the same form post, tagged with the context.
	 */
	public static void postAsynBeforeLogin(Context context, String url, Map<String, String> params, ResultCallback callback) {
		getInstance()._postAsyn(url, params, callback, context);
	}

	public static void cancelTag(Object tag) {
		getInstance().mOkHttpClient.cancel(tag);
	}

	public static UploadDelegate getUploadDelegate() {
		return getInstance().mUploadDelegate;
	}

	public static DownloadDelegate getDownloadDelegate() {
		return getInstance().mDownloadDelegate;
	}

	public static Param[] map2Params(Map<String, String> params) {
		if (params == null) {
			return new Param[0];
		}
		Param[] res = new Param[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			res[i++] = new Param(entry.getKey(), entry.getValue());
		}
		return res;
	}

	// ---------------- internals ----------------

	private void _postAsyn(String url, Map<String, String> params, ResultCallback callback, Object tag) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// FormEncodingBuilder refuses null values; an absent value is sent empty
				builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		Request.Builder reqBuilder = new Request.Builder().url(url).post(builder.build());
		if (tag != null) {
			reqBuilder.tag(tag);
		}
		deliverResult(callback, reqBuilder.build());
	}

	private void deliverResult(final ResultCallback callback, final Request request) {
		if (callback != null) {
			callback.onBefore(request);
		}
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendFailedCallback(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						sendFailedCallback(response.request(),
								new IOException("HTTP " + response.code() + " " + response.message()), callback);
						return;
					}
					String body = response.body().string();
					if (callback == null) {
						return;
					}
					if (callback.mType == String.class) {
						sendSuccessCallback(body, callback);
					} else {
						Object o = mGson.fromJson(body, callback.mType);
						if (o == null) {
							sendFailedCallback(response.request(), new IOException("empty reply"), callback);
						} else {
							sendSuccessCallback(o, callback);
						}
					}
				} catch (Exception e) {
					// an unreadable body or a reply of another shape (Gson's JsonParseException)
					sendFailedCallback(response.request(), e, callback);
				}
			}
		});
	}

	private void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
		if (callback == null) {
			return;
		}
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onAfter();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void sendSuccessCallback(final Object object, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(object);
				callback.onAfter();
			}
		});
	}

	private static String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentType = fileNameMap.getContentTypeFor(path);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		return contentType;
	}

	private Request buildMultipartFormRequest(String url, Headers headers, String fileKey, File file,
			Param[] params, Object tag) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (params != null) {
			for (Param param : params) {
				builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
			}
		}
		if (file != null) {
			RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
			builder.addFormDataPart(fileKey, file.getName(), fileBody);
		}
		Request.Builder reqBuilder = new Request.Builder().url(url).post(builder.build());
		if (headers != null) {
			reqBuilder.headers(headers);
		}
		if (tag != null) {
			reqBuilder.tag(tag);
		}
		return reqBuilder.build();
	}

	// ---------------- delegates ----------------

	public class UploadDelegate {

		public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback callback, Object tag) {
			deliverResult(callback, buildMultipartFormRequest(url, null, fileKey, file, params, tag));
		}

		public void postAsyn(String url, String headerName, String headerValue, String fileKey, File file,
				Param[] params, ResultCallback callback, Object tag) {
			Headers headers = new Headers.Builder().add(headerName, headerValue == null ? "" : headerValue).build();
			deliverResult(callback, buildMultipartFormRequest(url, headers, fileKey, file, params, tag));
		}
	}

	public class DownloadDelegate {

		/**
		 * GETs url into destDir (file named after the URL's last segment); the callback gets the
		 * absolute path of the saved file.
		 */
		public void downloadAsyn(final String url, final String destDir, final ResultCallback callback) {
			final Request request = new Request.Builder().url(url).build();
			if (callback != null) {
				callback.onBefore(request);
			}
			Call call = mOkHttpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Request req, IOException e) {
					sendFailedCallback(req, e, callback);
				}

				@Override
				public void onResponse(Response response) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						if (!response.isSuccessful()) {
							response.body().close();
							throw new IOException("HTTP " + response.code() + " " + response.message());
						}
						File dir = new File(destDir);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(dir, getFileName(url));
						is = response.body().byteStream();
						fos = new FileOutputStream(file);
						byte[] buf = new byte[2048];
						int len;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
						if (callback != null) {
							sendSuccessCallback(file.getAbsolutePath(), callback);
						}
					} catch (Exception e) {
						sendFailedCallback(request, e, callback);
					} finally {
						try {
							if (is != null) is.close();
						} catch (IOException ignored) {
						}
						try {
							if (fos != null) fos.close();
						} catch (IOException ignored) {
						}
					}
				}
			});
		}

		private String getFileName(String path) {
			String name = path;
			int q = name.indexOf('?');
			if (q >= 0) {
				name = name.substring(0, q);
			}
			int separatorIndex = name.lastIndexOf("/");
			return (separatorIndex < 0) ? name : name.substring(separatorIndex + 1);
		}
	}

	// ---------------- types ----------------

	public static class Param {
		String key;
		String value;

		public Param() {
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * T is read from the anonymous subclass' type argument; a raw callback gets the body as a
	 * String.
	 */
	public static abstract class ResultCallback<T> {

		final Type mType;

		public ResultCallback() {
			mType = getSuperclassTypeParameter(getClass());
		}

		static Type getSuperclassTypeParameter(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();
			if (superclass instanceof ParameterizedType) {
				return ((ParameterizedType) superclass).getActualTypeArguments()[0];
			}
			return String.class;
		}

		public void onBefore(Request request) {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
