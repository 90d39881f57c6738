/*
 * Routes a generator's contribution into click power or per-second income.
 */
package com.brivezo.clicker;

public enum GeneratorType {
	CLICK_POWER, 
	CURRENCY_PER_SECOND
}
