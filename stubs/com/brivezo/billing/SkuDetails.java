// Part of the stand-in for Google Play's in-app billing (see IabHelper): one catalogue entry.
package com.brivezo.billing;

public class SkuDetails
{
	private final String m_Sku, m_Title, m_Description, m_Price;

	SkuDetails(String sku, String title, String description, String price)
	{
		m_Sku = sku;
		m_Title = title;
		m_Description = description;
		m_Price = price;
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getTitle()
	{
		return m_Title;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public String getPrice()
	{
		return m_Price;
	}
}
