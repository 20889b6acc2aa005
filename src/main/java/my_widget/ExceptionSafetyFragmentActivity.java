/*
 * Guards subclass code in a support-library FragmentActivity. Each lifecycle callback and
 * onActivityResult delegates to an abstract Safe hook inside a try/catch.
 * ExceptionSafetyConfig.enabled decides whether a caught exception is logged and swallowed or
 * rethrown. Unlike the sibling base activities, onResume and onStart place their super call inside
 * the try as well. With the flag on, an exception from the framework's resume or start is
 * swallowed too.
 */
package my_widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public abstract class ExceptionSafetyFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate is outside the try, so framework creation errors always propagate.
        super.onCreate(savedInstanceState);
        try {
            onCreateSafe(savedInstanceState);
        } catch (Exception e) {
            // `throw e` compiles because the guarded calls declare no checked exceptions. Errors
            // are not caught.
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The hook runs after super.onDestroy, so subclass teardown follows the framework's.
        super.onDestroy();
        try {
            onDestroySafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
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
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // super.onResume is inside the try. If it throws, onResumeSafe is skipped, and with the
        // flag on the exception is swallowed.
        try {
            super.onResume();
            onResumeSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // super.onStart is inside the try. If it throws, onStartSafe never runs, and the outcome
        // depends on the flag.
        try {
            super.onStart();
            onStartSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Here super stays outside the try, so only the subclass stop hook is guarded.
        super.onStop();
        try {
            onStopSafe();
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyFragmentActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result handling in super completes before the subclass hook sees the same request code,
        // result code and Intent.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActivityResultSafe(requestCode, resultCode, data);
        } catch (Exception e) {
            if (!ExceptionSafetyConfig.enabled) throw e;
            Log.e("ExceptionSafetyAppCompatActivity", "---------Warning-----已打开Excpeiton安全功能-----Warning-----\n 有可能会隐藏未知错误,请注意检查日志.");
            e.printStackTrace();
        }
    }

    /**
     * Subclasses must implement this even when the activity starts nothing for a result.
     */
    protected abstract void onActivityResultSafe(int requestCode, int resultCode, Intent data);

    protected abstract void onCreateSafe(@Nullable Bundle savedInstanceState);

    protected abstract void onResumeSafe();

    protected abstract void onPauseSafe();

    protected abstract void onStartSafe();

    protected abstract void onStopSafe();

    protected abstract void onDestroySafe();

}
