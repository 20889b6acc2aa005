/*
 * Guards subclass code in an AppCompatActivity. Each lifecycle callback, plus onActivityResult,
 * calls super and then calls an abstract Safe hook inside a try/catch. When
 * ExceptionSafetyConfig.enabled is true, an exception from a hook is logged and swallowed, and the
 * callback returns normally. When the flag is false, the exception is rethrown unchanged. Because
 * every hook is abstract, a subclass must provide all seven.
 */
package my_widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class ExceptionSafetyAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only the hook is inside the try, so a failure in super.onCreate always propagates.
        super.onCreate(savedInstanceState);
        try {
            onCreateSafe(savedInstanceState);
        } catch (Exception e) {
            // The hooks declare no checked exceptions, so `throw e` compiles and only runtime
            // exceptions are affected. Errors bypass this catch entirely.
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The subclass hook runs after super.onDestroy, once the framework's own teardown is done.
        super.onDestroy();
        try {
            onDestroySafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The framework resume finishes before the subclass hook runs, so the activity is resumed
        // even if the hook fails and its exception is swallowed.
        super.onResume();
        try {
            onResumeSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs first, so the framework's own result handling happens
        // whether or not the hook throws.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The request code, result code and Intent are passed through unchanged. The Intent
            // may be null if the returning activity set no data.
            onActivityResultSafe(requestCode, resultCode, data);
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    /**
     * Called once per onActivityResult, after the superclass has handled the result.
     */
    protected abstract void onActivityResultSafe(int requestCode, int resultCode, Intent data);

    protected abstract void onCreateSafe(@Nullable Bundle savedInstanceState);

    protected abstract void onDestroySafe();

    protected abstract void onPauseSafe();

    protected abstract void onResumeSafe();

    protected abstract void onStartSafe();

    protected abstract void onStopSafe();

}
