/*
 * Thin wrapper over android.util.Log: each tag and level method funnels into printLog, which drops
 * all output unless debugLogEnabled is true. The *Format variants build the message with
 * String.format and use the class name as tag. The switch starts from MyApp.OPEN_DEBUG_LOG but is
 * a public static field, so it can be changed at runtime. buildCallStack and checkMainThread add
 * call-chain and thread diagnostics under the same switch.
 */
package com.belrevex.us.util;

import android.os.Looper;
import android.util.Log;

import com.belrevex.us.app.MyApp;

public class LogUtil {
	
	/**
	 * Process-wide static state; setSessionInfo overwrites all four fields together.
	 */
	public static String sessionId;
	public static String sessionToken;
	public static String sessionUser;
	public static String sessionChannel;
	
	/**
	 * These values select the Log method in printLog; any other level is dropped without output.
	 */
	public final static int LEVEL_INFO    = 1;
	public final static int LEVEL_ERROR   = 2;
	public final static int LEVEL_DEBUG   = 3;
	public final static int LEVEL_VERBOSE = 4;
	
	public static boolean debugLogEnabled = MyApp.OPEN_DEBUG_LOG; //调试日志开关
	public static boolean forceLog = false;
	
	public static String defaultTag = "traceless";
	
	public static void setSessionInfo(String sid, String stoken, String suser, String schannel){
		sessionId = sid;
		sessionToken = stoken;
		sessionUser = suser;
		sessionChannel = schannel;
	}
	
	public static void debugFormat(Class<?> clazz, String format, Object... args){      
	    // Formatting happens before printLog checks the switch, so String.format runs even when
	    // logging is off.
	    String log = String.format(format, args);
	    debug(clazz.getName(), log);
	}
	public static void errorFormat(Class<?> clazz, String format, Object... args){
		String log = String.format(format, args);
		error(clazz.getName(), log);
	}
	
	public static void verboseFormat(Class<?> clazz, String format, Object... args){
		String log = String.format(format, args);
		verbose(clazz.getName(), log);
	}
	
	public static void infoFormat(Class<?> clazz, String format, Object... args){
		String log = String.format(format, args);
		info(clazz.getName(), log);
	}
	
	//--------------使用默认tag--------------//
	public static void info(String log){
		info(defaultTag, log);
	}
	public static void error(String log){
		error(defaultTag, log);
	}
	public static void debug(String log){
		debug(defaultTag, log);
	}
	public static void verbose(String log){
		verbose(defaultTag, log);
	}
	//--------------使用默认tag--------------//
	
	//--------------使用指定的tag--------------//
	public static void info(String tag, String log){
		printLog(tag, log, LEVEL_INFO);
	}

	public static void error(String tag, String log){
		printLog(tag, log, LEVEL_ERROR);
	}

	public static void debug(String tag, String log){
		printLog(tag, log, LEVEL_DEBUG);
	}
	public static void verbose(String tag, String log){
		printLog(tag, log, LEVEL_VERBOSE);
	}

	//--------------使用指定的tag--------------//
	
	///////////////// log统一打印的地方 ////////////////////
	public static void printLog(String tag, String log, int level){
		if(!debugLogEnabled){
			return;
		}
		switch(level){
		case LEVEL_INFO:
			Log.i(tag, log);
			break;
		case LEVEL_ERROR:
			Log.e(tag, log);
			break;
		case LEVEL_DEBUG:
			Log.d(tag, log);
			break;
		case LEVEL_VERBOSE:
			Log.v(tag, log);
			break;
		default:
			break;
		}
		
	}

	public static void logStackTrace(Class clz){
		if(!debugLogEnabled){
			return;
		}
		String stackStr = buildCallStack();
		// Logged at error level, with the class name as tag.
		errorFormat(clz, stackStr);
	}
	
	public static String buildCallStack(){
		StackTraceElement[] stackElm = new Throwable().getStackTrace();
		StringBuffer callStack = new StringBuffer();
		
		callStack.append("[");
		// Index 0 is buildCallStack itself; indices 0 to 2 are skipped and the rest run from the
		// outermost frame inward, with a separator after every entry except index 3. For example,
		// five frames give "[f4(...)\n>>>>>f3(...)]".
		for(int i = stackElm.length-1; i > 2; i--){
			StackTraceElement elm = stackElm[i];
			callStack.append(elm.getClassName() + "." + elm.getMethodName() + "(...)");
			if(i != 3) callStack.append("\n>>>>>");
		}
		callStack.append("]");
		return callStack.toString();
	}

	/**
	 * 检测调用方法所在线程，如果处于main线程，log e，如果处于非main线程，log i
	 */
	public static void checkMainThread(Class<?> clz, String method) {
		
		if(!debugLogEnabled){
			return;
		}
		
		// myLooper() is null on a thread without a Looper, so such a thread takes the
		// worker-thread branch.
		Looper myLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		
		// Main-thread calls are logged at error level, others at info.
		if (myLooper == mainLooper) {
			Log.e(clz.getName(), "线程检测结果:" + "\n我的线程 : " + myLooper + "\n" + "主线程 : "
					+ mainLooper + "\n" + "判断结果" + "\"" + method + "\""
					+ "方法 在Main线程");
		} else {
			Log.i(clz.getName(), "线程检测结果:" + "\n我的线程 : " + myLooper + "\n" + "主线程 : "
					+ mainLooper + "\n" + "判断结果" + "\"" + method + "\""
					+ "方法 在work线程");
		}

	}
	
}
