package com.sytetec.utils.math;

/**
 * Random numbers for the UI.
 */
public class Random {

	private static final java.util.Random random = new java.util.Random();

	/** A number from 0 to max - 1. */
	public static int getRandom(int max) {
		return random.nextInt(max);
	}
}
