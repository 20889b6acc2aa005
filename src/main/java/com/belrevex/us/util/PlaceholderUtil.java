/*
 * Declares an empty class with no members.
 */
package com.belrevex.us.util;

public class PlaceholderUtil {
}
