package com.brivezo.clicker;

public class ExpConstants {
	
	// Calculation for leveling exp etc
	// The result generated from this calculation is multiplied by 1.2f
	public static float ExpForLevel(long level) {
		// Equals (17*level^2 + 50) * 1.2, so level 2 needs 118 * 1.2 = 141.6.
		return (float)(((16*level + level)*level + 50) * 1.2f);
	}
	
	/**
	 * Exp granted per unit of currency produced by generators.
	 */
	public static final float ExpPerBlocksGenerated = 0.05f;
}
