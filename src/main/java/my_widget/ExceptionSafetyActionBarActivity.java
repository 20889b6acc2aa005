/*
 * Abstract base activity that guards subclass lifecycle code. Each lifecycle override calls super
 * first, then calls the matching abstract Safe hook inside a try/catch. When
 * ExceptionSafetyConfig.enabled is true, an exception from a hook is logged and swallowed.
 * Otherwise it is rethrown unchanged. Subclasses implement the Safe hooks rather than the
 * lifecycle methods themselves.
 */
package my_widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public abstract class ExceptionSafetyActionBarActivity extends ActionBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate sits outside the try, so only the subclass hook is guarded. A failure in
        // the framework's own setup always propagates.
        super.onCreate(savedInstanceState);
        try {
            onCreateSafe(savedInstanceState);
        } catch (Exception e) {
            // The flag is read each time an exception is caught. The hooks declare no checked
            // exceptions, so only runtime exceptions reach this catch, which is why `throw e`
            // compiles. Errors are not caught at all.
            if (!ExceptionSafetyConfig.enabled) throw e;
            // Logs a warning that the safety feature is on and may hide unknown errors, then
            // prints the stack trace.
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The hook runs after super.onDestroy has completed the framework's teardown.
        super.onDestroy();
        try {
            onDestroySafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            onPauseSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyActionBarActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    /**
     * The hooks are abstract, so every subclass must implement all six, even if some are empty.
     */
    protected abstract void onCreateSafe(@Nullable Bundle savedInstanceState);

    protected abstract void onDestroySafe();

    protected abstract void onPauseSafe();

    protected abstract void onResumeSafe();

    protected abstract void onStartSafe();

    protected abstract void onStopSafe();

}
