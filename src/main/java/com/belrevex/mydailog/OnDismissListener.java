/*
 * Single-method callback for a dismissal that passes the dismissed object untyped.
 */
package com.belrevex.mydailog;

public interface OnDismissListener {
    void onDismiss(Object object);
}
