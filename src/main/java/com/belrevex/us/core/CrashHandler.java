/*
 * Installs itself as the process-wide handler for uncaught exceptions and remembers the previous
 * default handler. On a crash it logs the full stack trace, shows a toast from a separate looper
 * thread, waits four seconds and kills the process. Separately, sendReports sends every ".cr" file
 * in the app's files directory to Umeng error reporting in name order and deletes each one
 * afterwards. collectDeviceInfo gathers package version, channel and Build fields into a
 * Properties table. init must run before any crash is routed here.
 */
package com.belrevex.us.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.util.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

/**
 * @ClassName: CrashHandler
 * @Description: (捕捉未处理异常的handler)
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	// 版本名
	private static final String VERSION_NAME_KEY = "versionName";
	// 版本号
	private static final String VERSION_CODE_KEY = "versionCode";
	// 栈信息
	private static final String STACK_TRACE_KEY = "STACK_TRACE";
	// 错误报告文件的扩展名
	private static final String CRASH_FILE_SUFFIX = ".cr";

	private static CrashHandler instance;

	private Properties properties = new Properties();

	private Context context;

	private ReportSenderThread reportSender = null;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler(){}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	// 初始化
	public void init(Context context) {
		this.context = context;
		// The previous handler has to be captured before the replacement, or the fallback would
		// point back at this object.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true for every input, including null, so the else branch runs.
		// The sleep gives the toast thread time to display, then the process is killed, with exit
		// code 10 requested in case the kill returns.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
               LogUtil2.error(TAG, "Error : " + e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * 处理异常
	 */
	private boolean handleException(Throwable ex) {
		if (ex != null) {
			final String message = ex.getLocalizedMessage();
			new Thread() {
				public void run() {
					// A Toast needs a Looper on its thread: prepare creates one, and loop keeps
					// this fresh thread alive to process the toast.
					Looper.prepare();
					Toast.makeText(context, "程序出错啦,我们会尽快修改:" + message, Toast.LENGTH_SHORT)
							.show();
					Looper.loop();
				}
			}.start();
			// The trace is logged on the crashing thread while the toast thread runs in parallel.
			logStackTrace(ex);
		}
		return true;
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				properties.put(
						VERSION_NAME_KEY,
						pi.versionName == null ? "not set"
								: pi.versionName);
				properties.put(VERSION_CODE_KEY,
						String.valueOf(pi.versionCode));
			}
			properties.put("umeng_chanel", ApiUrls.getChannel());
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil2.error(
					TAG,
					"Error while collect package info" + e);
		}
		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();
		// Reads every declared static field of Build by reflection, and setAccessible lets
		// non-public fields be read too. A field that fails is logged and skipped so the rest are
		// still collected.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				properties.put(field.getName(), String.valueOf(field.get(null)));
				LogUtil2.debug(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				LogUtil2.error(
						TAG, "Error while collect crash info" + e);
			}
		}
	}

	/**
	 * 把异常堆栈信息写入日志
	 */
	private String logStackTrace(Throwable ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);

		// Appends the trace of each cause in the chain to the same writer, then logs the whole
		// text as one error entry.
		Throwable cause = ex.getCause();
		// 循环着把所有的异常信息写入writer中
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String strStackTrace = stringWriter.toString();
		printWriter.close();
		LogUtil2.error(TAG, strStackTrace);
		return null;
	}

	/**
	 * 发送所有错误报告文件，发送后删除
	 */
	public void sendReports(Context context) {
		String[] crFiles = listReportFiles(context);
		if (crFiles != null && crFiles.length > 0) {
			// A TreeSet orders the names lexically and drops duplicates, so files are sent in name
			// order.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(context.getFilesDir(), fileName);
				sendReportFile(context, cr);
				// Deletion follows every send attempt, even when reading or reporting failed,
				// because sendReportFile catches its own exceptions.
				cr.delete();
			}
		}
	}

	private String[] listReportFiles(Context context) {
		// list returns null when the directory cannot be read, and sendReports checks for that.
		return context.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_FILE_SUFFIX);
			}
		});
	}

	/**
	 * 读取错误报告文件并提交给友盟统计
	 */
	private void sendReportFile(Context context, File cr) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(cr);
			StringBuffer sb = new StringBuffer();
			byte[] buffer = new byte[1024];
			int read = 0;
			// Reads the file in 1024-byte chunks, decodes each chunk with the platform default
			// charset and appends it, then reports the whole text at once.
			while ((read = in.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, read));
			}
			com.umeng.analytics.MobclickAgent.reportError(context, sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发送错误报告(在后台)
	 */
	private final class ReportSenderThread extends Thread {
		private Context context;
		private final Object lock = new Object();

		public ReportSenderThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			try {
				// Runs sendReports while holding this thread's own lock, and logs any exception
				// instead of letting it escape the thread.
				synchronized (lock) {
					// Send reports
					CrashHandler.this.sendReports(context);
				}
			} catch (Exception e) {
				LogUtil2.error(TAG, "SendReports error." + e);
			}
		}
	}

	public void startReportSending() {
		if (reportSender != null && !reportSender.isAlive()) {
			reportSender.start();
		}
	}

}
