/*
 * Plain holder of public fields describing one store item.
 */
package com.brivezo.billing;

public class IAPItem
{
	public String SKU, Title, Desc, Price;
	public boolean Purchased;
	public boolean Managed;
}
