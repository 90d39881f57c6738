// Stand-in for Google Play's in-app billing service and its helper, which can't be had here. It
// has only what BillingManager and IabResult call. Its store sells the skus of catalogue.tsv
// beside this file, holds paid purchases (in the preferences "IabStore") until they are consumed,
// and answers later on the main thread as the real service does. Nothing in it pays: the purchase
// screen it starts is answered only by whoever plays that screen's part (a test).
package com.brivezo.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/** The purchase screen's request carries the sku and payload; its paid answer adds the token */
	private static final String ACTION_PURCHASE = "com.brivezo.billing.PURCHASE";
	private static final String EXTRA_SKU = "sku";
	private static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
	private static final String EXTRA_PURCHASE_TOKEN = "purchaseToken";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	/** Purchases the store holds: sku to "payload\ntoken" */
	private final SharedPreferences m_Owned;
	private boolean m_SetUp;
	private boolean m_DebugLog;
	private int m_RequestCode;
	private OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		m_Owned = context.getSharedPreferences("IabStore", Context.MODE_PRIVATE);
	}

	public static String getResponseDesc(int code)
	{
		switch(code)
		{
		case BILLING_RESPONSE_RESULT_OK:
			return "OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			return "User Canceled";
		default:
			return "Error";
		}
	}

	public void enableDebugLogging(boolean enable)
	{
		m_DebugLog = enable;
	}

	private void answer(Runnable r)
	{
		m_Handler.post(r);
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		answer(new Runnable()
		{
			public void run()
			{
				m_SetUp = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public boolean isSetUp()
	{
		return m_SetUp;
	}

	public void dispose()
	{
		m_SetUp = false;
		m_PurchaseListener = null;
	}

	/** Answers are queued on the main thread, so no operation is left to end */
	public void flagEndAsync()
	{
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener)
	{
		answer(new Runnable()
		{
			public void run()
			{
				Inventory inventory = new Inventory();
				try
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							IabHelper.class.getResourceAsStream("catalogue.tsv"), "UTF-8"));
					for(String line; (line = reader.readLine()) != null;)
					{
						String[] f = line.split("\t");
						if(f.length == 4 && moreSkus.contains(f[0]))
							inventory.mSkuMap.put(f[0], new SkuDetails(f[0], f[1], f[2], f[3]));
					}
					reader.close();
				} catch(IOException e)
				{
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage()), null);
					return;
				}
				for(String sku : m_Owned.getAll().keySet())
				{
					String[] held = m_Owned.getString(sku, "").split("\n");
					inventory.mPurchaseMap.put(sku, new Purchase(sku, held[0], held[1]));
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Starts the store's purchase screen; its answer comes to handleActivityResult */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload)
	{
		if(m_DebugLog)
			Log.d("IabHelper", "Launching purchase flow for " + sku);
		m_RequestCode = requestCode;
		m_PurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku)
				.putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != m_RequestCode || m_PurchaseListener == null)
			return false;

		final OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		final IabResult result;
		final Purchase purchase;
		if(resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_PURCHASE_TOKEN))
		{
			purchase = new Purchase(data.getStringExtra(EXTRA_SKU),
					data.getStringExtra(EXTRA_DEVELOPER_PAYLOAD), data.getStringExtra(EXTRA_PURCHASE_TOKEN));
			m_Owned.edit().putString(purchase.getSku(),
					purchase.getDeveloperPayload() + "\n" + purchase.getToken()).commit();
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		else
		{
			purchase = null;
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid");
		}
		answer(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		answer(new Runnable()
		{
			public void run()
			{
				m_Owned.edit().remove(purchase.getSku()).commit();
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}
}
