package com.brivezo.clicker;

/**
 * One step of a generator's upgrade path, bought with the named currency.
 */
public class Upgrade {

	public Upgrade() {}
	
	public Upgrade(long _price, CurrencyType _currencyType, float _multiplier) {
		this.price = _price;
		this.currencyType = _currencyType;
		this.multiplier = _multiplier;
	}
	
	/** Price of the upgrade */
	public long price;
	
	/** The currency type you will be using for the upgrade */
	public CurrencyType currencyType;
	
	/** The multiplier that the upgrade will apply to a generator */
	public float multiplier;
	
}
