/*
 * Chooses which balance pays or gains; Premium means the secondary currency.
 */
package com.brivezo.clicker;

public enum CurrencyType {
	Primary, 
	Premium
}
