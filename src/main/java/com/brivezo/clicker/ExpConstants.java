package com.brivezo.clicker;

public class ExpConstants {
	
	// Calculation for leveling exp etc
	// The result generated from this calculation is multiplied by 1.2f
	public static float ExpForLevel(long level) {
		// Level 2 needs (17*4 + 50) * 1.2 = 141.6.
		return (17*level*level + 50) * 1.2f;
	}
	
	/**
	 * Exp granted per unit of currency produced by generators.
	 */
	public static final float ExpPerBlocksGenerated = 0.05f;
}
