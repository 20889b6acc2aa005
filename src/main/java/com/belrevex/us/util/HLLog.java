package com.belrevex.us.util;

/**
 * Tagged logging (e, debug with a tag), over Logger.
 */
public class HLLog extends Logger {
}
