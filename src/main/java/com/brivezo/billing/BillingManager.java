/*
 * Runs in-app billing for a list of registered items through an IabHelper. init creates the helper
 * and starts setup, and the setup listener then queries the store inventory for every registered
 * SKU. The inventory listener copies the store's title, description and price into each item and
 * flags verified purchases. It consumes unmanaged purchases or reports managed ones, then notifies
 * every item of its price. requestPurchase launches the buy flow, whose purchase listener either
 * reports the item or hands it on to the consume listener. Items must be added before the
 * inventory query runs if they are to receive store details.
 */
package com.brivezo.billing;

import android.app.Activity;
import android.content.Intent;

import com.brivezo.Analytics;
import com.brivezo.utility.PhattUtility;
import com.brivezo.utils.BillingItem;

import java.util.ArrayList;
import java.util.List;

public class BillingManager
{
	private Activity m_Activity;
	/**
	 * Must be set through setB64Key before init, because init hands this value to the helper when
	 * it creates it.
	 */
	private String m_B64Key = "";
	
	public void init(Activity act)
	{
		m_Activity = act;
		
		PhattUtility.DebugOut("BillingManager.init: " + m_B64Key);
		// If the helper reports isSetUp, it is kept and only a warning is logged, so a second init
		// call does not restart billing.
		if(mHelper != null && mHelper.isSetUp())
		{
			Analytics.logEvent("BillingManager", "Init Warning", "IabHelper already set up", 0);
		} else
		{
			mHelper = new IabHelper(m_Activity, m_B64Key);
			try
			{
				mHelper.enableDebugLogging(PhattUtility.LogDebugOut);
				mHelper.startSetup(setupFinishedListener);
			} catch(Exception e)
			{
				// On a setup exception the half-built helper is disposed and cleared, so
				// onActivityResult then returns false and the listeners find no helper.
				mHelper.dispose();
				mHelper = null;
				Analytics.logEvent("BillingManager", "Init Exception", e.getLocalizedMessage(), 0);
			}

		}
	}

	public void setB64Key(String value)
	{
		m_B64Key = value;
	}
	
	/**
	 * Returns false when there is no helper; otherwise the helper decides and reports whether the
	 * result was its own.
	 */
	public boolean onActivityResult(int _code, int _result, Intent _intent)
	{
		if(mHelper == null) return false;
		
		return mHelper.handleActivityResult(_code, _result, _intent);
	}
	
	
	/**
	 * Null before init and after a failed setup; each listener returns or skips its work when it
	 * finds this null.
	 */
	IabHelper mHelper;

	private IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
	{
		public void onIabSetupFinished(IabResult result)
		{
			PhattUtility.DebugOut("BillingManager.onIabSetupFinished.");
			
			// A failed setup only logs, and no inventory query runs, so items keep the prices and
			// flags they already had.
			if( !result.isSuccess())
			{
				PhattUtility.DebugOut("Problem setting up in-app billing: " + result);
			}
			else if(mHelper != null)
			{
				PhattUtility.DebugOut("Setup successful. Querying inventory.");
				mHelper.flagEndAsync();
				
				runInventoryQuery();
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
			PhattUtility.DebugOut("mGotInventoryListener.onQueryInventoryFinished");

			if(mHelper == null) return;
			
			if( result.isFailure()) {
				PhattUtility.DebugOut("Failed to query inventory: " + result);
				mHelper.flagEndAsync();
				return;
			}
			
			for(SkuDetails s : inventory.mSkuMap.values())
			{
				PhattUtility.DebugOut("mSkuMap Key: " + s.getSku());
			}
			
			PhattUtility.DebugOut("Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			
			for(BillingItem item : m_IAPItems)
			{
				// An item the store returned no details for keeps the title, description and price
				// it already had.
				if(inventory.hasDetails(item.sku))
				{
					PhattUtility.DebugOut("SKU details were found: " + item.sku);
					
					SkuDetails sDetails = inventory.getSkuDetails(item.sku);
					item.storeTitle = sDetails.getTitle();
					item.storeDesc = sDetails.getDescription();
					item.price = sDetails.getPrice();
				}
				else
				{
					PhattUtility.DebugOut("SKU details were not present: " + item.sku);
				}
				
				// Check if the SKU was purchased on this account
				Purchase p = inventory.getPurchase(item.sku);
				// A purchase counts only when its payload matches DEVELOPER_PAYLOAD; an item that
				// is already flagged purchased stays flagged even with no purchase here.
				if(p != null && verifyDeveloperPayload(p))
				{
					item.purchased = true;
				}

				// Unmanaged items are consumed and reported only after consumption finishes;
				// managed items are reported as complete at once.
				if(item.purchased)
				{
					if(!item.managed)
						mHelper.consumeAsync(inventory.getPurchase(item.sku),
							mConsumeFinishedListener); 
					else
						reportManagedPurchaseSuccess(item);
				}
			}
			
			mHelper.flagEndAsync();
			// Runs after the loop, so each item is notified once its store price has been filled
			// in.
			reportPurchasePrices();
		}
	};
	
	private static final int RC_REQUEST = 8594; // any number that fits the lower
												// 16 bits FragmentActivity allows
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			PhattUtility.DebugOut( "Purchase finished: " + result
					+ ", purchase: " + purchase);

			if(mHelper == null) return;
			
			// Both arguments must be non-null before the item lookup; otherwise failure is
			// reported with a null item, which reportPurchaseFailed ignores.
			if(result != null && purchase != null)
			{
				BillingItem item = getSKUDetails(purchase.getSku());
				if(item == null)
				{
					PhattUtility.DebugOut("IAP Item didn't exist for SKU: " + purchase.getSku());
					reportPurchaseFailed(item);
					mHelper.flagEndAsync();
				}
				else if(result.isFailure())
				{
					PhattUtility.DebugOut("Error purchasing: " + result);
					reportPurchaseFailed(item);
					mHelper.flagEndAsync();
				}
				else if(!verifyDeveloperPayload(purchase))
				{
					PhattUtility.DebugOut("Error purchasing. Authenticity verification failed.");
					reportPurchaseFailed(item);
				}
				else
				{
					PhattUtility.DebugOut("Purchase successful.");
					
					// For consumables the consume listener clears this flag again after a
					// successful consume.
					item.purchased = true;
					
					if(!item.managed)
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					else
						reportManagedPurchaseSuccess(item);
					
					mHelper.flagEndAsync();
				}
			}
			else
			{
				PhattUtility.DebugOut("Result/Purchase was null");
				reportPurchaseFailed(null);
				mHelper.flagEndAsync();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			PhattUtility.DebugOut("Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if(mHelper == null) return;
			
			BillingItem item = getSKUDetails(purchase.getSku());
			if(item == null)
			{
				PhattUtility.DebugOut("Item for SKU was null: " + purchase.getSku());
				mHelper.flagEndAsync();
				return;
			}
			
			// A successful consume clears purchased and then reports completion; a failed consume
			// leaves the flag set and reports failure.
			if(result.isSuccess())
			{
				item.purchased = false;
				
				reportPurchaseSuccess(item);
				PhattUtility.DebugOut( "Consumption successful. Provisioning.");
			}
			else
			{
				reportPurchaseFailed(item);
				PhattUtility.DebugOut("Error while consuming: " + result);
			}
			
			mHelper.flagEndAsync();
			
			PhattUtility.DebugOut("End consumption flow.");
			
		}
	};
	
	private ArrayList<BillingItem> m_IAPItems = new ArrayList<BillingItem>();
	
	/**
	 * Adding an item the list already contains, by equals, is ignored.
	 */
	public void addSKUDetails(BillingItem _item)
	{
		if(!m_IAPItems.contains(_item))
			m_IAPItems.add(_item);
	}
	
	/**
	 * Linear search by exact SKU that returns the first match, or null when no item has it.
	 */
	public BillingItem getSKUDetails(String SKU)
	{
		for(BillingItem item : m_IAPItems)
		{
			if(item.sku.equals(SKU))
				return item;
		}
		
		return null;
	}

	private List<String> getSkuList()
	{
		List<String> l = new ArrayList<String>();
		for(BillingItem i : m_IAPItems)
		{
			l.add(i.sku);
		}
		
		return l;
	}

	public void restorePurchases()
	{
	}

	
	public void runInventoryQuery()
	{
		PhattUtility.DebugOut("BillingManager.runInventoryQuery");
		try
		{
			// The true argument asks for SKU details as well as purchases, for the SKUs of all
			// registered items.
			mHelper.queryInventoryAsync(true, getSkuList(), mGotInventoryListener);
		} catch (Exception e)
		{
			Analytics.logEvent("BillingManager", "Inventory Query Exception", e.getLocalizedMessage(), 0);
		}
	}
	
	public void requestPurchase(BillingItem item)
	{
		try
		{
			// Sends DEVELOPER_PAYLOAD with the purchase, and the purchase listener later checks
			// that same payload through verifyDeveloperPayload.
			mHelper.launchPurchaseFlow(m_Activity, item.sku, RC_REQUEST,
					mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
		} catch (Exception e)
		{
			Analytics.logEvent("BillingManager", "Request Purchase Exception", e.getLocalizedMessage(), 0);
		}
	}
	
	/**
	 * Prices are refreshed by rerunning the full inventory query, which ends by notifying every
	 * item.
	 */
	public void requestPrices()
	{
		runInventoryQuery();
	}
	
	// Payload sent with every purchase and checked when the purchase comes back
	private static final String DEVELOPER_PAYLOAD = "nvgntgbgni84yt98v";

	private void reportPurchaseSuccess(BillingItem item)
	{
		item.onPurchaseComplete();
	}

	private void reportPurchaseFailed(BillingItem item)
	{
		if(item != null)
			item.onPurchaseFailed();
	}
	
	private void reportManagedPurchaseSuccess(BillingItem item)
	{
		item.onPurchaseComplete();
	}

	private void reportPurchasePrices()
	{
		for(BillingItem i : m_IAPItems)
		{
			i.onPriceChanged();
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		// Checked both for new purchases and for owned purchases found by the inventory query.
		return p.getDeveloperPayload().equals(DEVELOPER_PAYLOAD);
	}
}
