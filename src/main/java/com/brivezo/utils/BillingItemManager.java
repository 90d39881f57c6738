/*
 * Lazily builds one shared catalogue of ten purchasable items: five gift packs that pay Primary
 * currency and five star packs that pay Premium. One pack in each group is flagged most popular
 * and one best value.
 */
package com.brivezo.utils;

import com.brivezo.christmasclicker3.R;
import com.brivezo.clicker.CurrencyType;

public class BillingItemManager {
	/**
	 * Each sku is this prefix plus a short id, e.g. "com.brivezo.christmasclicker3.giftpacka".
	 */
	private static final String IAP_PREFIX = "com.brivezo.christmasclicker3.";
	
	private static BillingItem[] m_Items;
	
	/**
	 * The array is built on the first call and the same instance is returned afterwards, so flags
	 * or prices set on its items persist for every caller.
	 */
	public static BillingItem[] getItems(){
		if(m_Items == null){
			m_Items = new BillingItem[]{
					new BillingItem("Gift Pack A", "250,000 Gifts", IAP_PREFIX + "giftpacka", CurrencyType.Primary, 250000, R.drawable.icon_gift),
					new BillingItem("Gift Pack B", "900,000 Gifts (20% Extra)", IAP_PREFIX + "giftpackb", CurrencyType.Primary, 900000, R.drawable.icon_gift),
					new BillingItem("Gift Pack C", "5,000,000 Gifts (100% Extra)", IAP_PREFIX + "giftpackc", CurrencyType.Primary, 5000000, R.drawable.icon_gift),
					new BillingItem("Gift Pack D", "15,000,000 Gifts (200% Extra)", IAP_PREFIX + "giftpackd", CurrencyType.Primary, 15000000, R.drawable.icon_gift),
					new BillingItem("Gift Pack E", "45,000,000 (400% Extra)", IAP_PREFIX + "giftpacke", CurrencyType.Primary, 45000000, R.drawable.icon_gift),
					
					new BillingItem("Stars Pack A", "50 Stars", IAP_PREFIX + "starpacka", CurrencyType.Premium, 50, R.drawable.icon_star),
					new BillingItem("Stars Pack B", "180 Stars (10% Extra)", IAP_PREFIX + "starpackb", CurrencyType.Premium, 180, R.drawable.icon_star),
					new BillingItem("Stars Pack C", "600 Stars (20% Extra)", IAP_PREFIX + "starpackc", CurrencyType.Premium, 600, R.drawable.icon_star),
					new BillingItem("Stars Pack D", "1,300 Stars (30% Extra)", IAP_PREFIX + "starpackd", CurrencyType.Premium, 1300, R.drawable.icon_star),
					new BillingItem("Stars Pack E", "2,500 Stars (50% Extra)", IAP_PREFIX + "starpacke", CurrencyType.Premium, 2500, R.drawable.icon_star),
			};

			// Flags go by array position: 3 and 4 are Gift Packs D and E, and 8 and 9 are Stars
			// Packs D and E, so reordering the list above moves the flags.
			m_Items[3].mostPopular = true;
			m_Items[4].bestValue = true;
			m_Items[8].mostPopular = true;
			m_Items[9].bestValue = true;
		}
		
		return m_Items;
	}
}
