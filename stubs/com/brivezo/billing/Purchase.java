// Part of the stand-in for Google Play's in-app billing (see IabHelper): one paid purchase.
package com.brivezo.billing;

public class Purchase
{
	private final String m_Sku, m_DeveloperPayload, m_Token;

	Purchase(String sku, String developerPayload, String token)
	{
		m_Sku = sku;
		m_DeveloperPayload = developerPayload;
		m_Token = token;
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getDeveloperPayload()
	{
		return m_DeveloperPayload;
	}

	String getToken()
	{
		return m_Token;
	}

	public String toString()
	{
		return "Purchase(" + m_Sku + ", " + m_Token + ")";
	}
}
