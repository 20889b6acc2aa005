/*
 * Guards subclass lifecycle code for a plain Activity. Each overridden lifecycle callback calls
 * super, then calls an abstract Safe hook inside a try/catch. ExceptionSafetyConfig.enabled
 * chooses the outcome for an exception thrown by a hook. When the flag is true, the exception is
 * logged with its stack trace and the callback returns normally. When it is false, the exception
 * is rethrown.
 */
package my_widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public abstract class ExceptionSafetyActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The framework call comes before the try, so exceptions from super are never suppressed.
        super.onCreate(savedInstanceState);
        try {
            onCreateSafe(savedInstanceState);
        } catch (Exception e) {
            // Rethrowing keeps the original exception and stack trace when the safety switch is
            // off.
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The subclass teardown hook runs only after super.onDestroy has returned.
        super.onDestroy();
        try {
            onDestroySafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // super.onPause has already run, so a swallowed hook exception leaves the activity paused
        // as normal.
        super.onPause();
        try {
            onPauseSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            onResumeSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            onStartSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            onStopSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    /**
     * Subclasses put their onCreate work here. The savedInstanceState passed in is the same
     * bundle, possibly null, that onCreate received.
     */
    protected abstract void onCreateSafe(@Nullable Bundle savedInstanceState);

    protected abstract void onDestroySafe();

    protected abstract void onPauseSafe();

    protected abstract void onResumeSafe();

    protected abstract void onStartSafe();

    protected abstract void onStopSafe();

}
