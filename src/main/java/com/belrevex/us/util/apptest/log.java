package com.belrevex.us.util.apptest;

import com.belrevex.us.util.Logger;

/**
 * Test-time logging (print, debug, b), over Logger.
 */
public class log extends Logger {
}
