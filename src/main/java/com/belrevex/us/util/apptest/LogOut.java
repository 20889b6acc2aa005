package com.belrevex.us.util.apptest;

import com.belrevex.us.util.Logger;

/**
 * Test-time logging (debug, log), over Logger.
 */
public class LogOut extends Logger {
}
