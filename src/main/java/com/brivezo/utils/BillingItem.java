/*
 * Describes one in-app purchase and reacts to its billing events. Completion credits rewardAmount
 * of the item's currency to the clicker model, logs analytics and shows a thank-you dialog.
 * Failure only logs analytics, a price change refreshes the IAP list, and requestPurchase hands
 * the item to the activity's billing manager.
 */
package com.brivezo.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivezo.Analytics;
import com.brivezo.christmasclicker3.MainActivity;
import com.brivezo.christmasclicker3.R;
import com.brivezo.clicker.ClickerModel;
import com.brivezo.clicker.CurrencyType;

public class BillingItem {
	public String name, description, sku, storeTitle, storeDesc, price;
	public CurrencyType type;
	public long rewardAmount;
	public int resourceID;
	public boolean purchased;
	public boolean bestValue;
	public boolean mostPopular;
	public boolean managed;

	public BillingItem(String _name, String _description, String _sku, CurrencyType _type, long _reward, int _resID){
		name = _name;
		description = _description;
		sku = _sku;
		type = _type;
		rewardAmount = _reward;
		resourceID = _resID;

		// Placeholder text until price is assigned; onPriceChanged only redraws the list rows from
		// whatever price currently holds.
		price = "...";
	}

	//quando il purchase è completato
	public void onPurchaseComplete() {
		// The reward is credited first, before any analytics or dialog work.
		ClickerModel.getInstance().applyCurrency(type, rewardAmount);
		//Analytics
		Analytics.logEvent("Purchase Complete", name, sku, 0L);

		//notifica il purchase
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.Instance);
		builder.setMessage(R.string.thank_you_for_your_purchase).setPositiveButton("Continue", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Continue reopens the in-app purchase screen.
				MainActivity.Instance.openIAPs();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void onPurchaseFailed() {
		//Analytics
		Analytics.logEvent("Purchase Failed", name, sku, 0L);
	}

	public void onPriceChanged(){
		MainActivity.Instance.m_IAPFragment.adapter.notifyDataSetChanged();
	}

	public void requestPurchase() {
        MainActivity.Instance.billingManager.requestPurchase(this);
	}
	
}
