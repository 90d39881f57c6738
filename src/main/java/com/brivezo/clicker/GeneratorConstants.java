package com.brivezo.clicker;

/**
 * GeneratorConstants is a static class holding the constants used for generator pricing.
 */
public class GeneratorConstants {

	/** The cost multiplier for the generator upgrades. This is how powerful the
	 * price will become as you buy more of the generator.
	 *
	 *  cost = base_cost * [cost_multiplier^(num_owned)]
	 */
	public static final float GeneratorCostMultiplier = 1.2f;
	
	public static final float GeneratorCostMultiplierCookieClicker = 1.15f;
	
	/**
	 * Read by getPriceClickerHeroes, while getPrice uses GeneratorCostMultiplier.
	 */
	public static final float GeneratorCostMultiplierClickerHeroes = 1.07f;
	
}
