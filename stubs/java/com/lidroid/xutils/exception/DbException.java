// Stand-in for xUtils' DbException (com.lidroid.xutils.exception.DbException): a failed database call.
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
