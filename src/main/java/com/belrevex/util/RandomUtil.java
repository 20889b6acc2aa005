/*
 * Returns an int in [0, bound) from a fresh Random; a non-positive bound throws.
 */
package com.belrevex.util;

import java.util.Random;

public class RandomUtil {
	public static int nextRandomInt(int bound){
		return new Random().nextInt(bound);
	}
}
