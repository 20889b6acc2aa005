package com.belrevex.us.util.apptest;

import com.belrevex.us.util.Logger;

/**
 * Test-time logging (print, debug), over Logger.
 */
public class log extends Logger {
}
