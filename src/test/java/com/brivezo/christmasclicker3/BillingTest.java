package com.brivezo.christmasclicker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends GameTestSupport {

	private static final String PAYLOAD = "nvgntgbgni84yt98v";

	/** Taps a pack, then answers the store's purchase screen as the store would */
	private Intent buy(int position, int resultCode, String payload) {
		openRow(R.id.btn_ui_getmore, R.id.fl_getmore_content, position).findViewById(R.id.btn_shopitem_hire).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent answer = new Intent().putExtras(request.intent)
				.putExtra("developerPayload", payload).putExtra("purchaseToken", "token-1");
		shadowOf(activity).receiveResult(request.intent, resultCode, answer);
		idle();
		return request.intent;
	}

	@Test
	public void storePricesAndLabelsShowAtStartUp() {
		startGame();
		View first = openRow(R.id.btn_ui_getmore, R.id.fl_getmore_content, 0);
		assertEquals(10, list(R.id.fl_getmore_content).getAdapter().getCount());
		assertEquals("$0.99", rowText(first, R.id.lbl_shopitem_price));
		assertEquals(View.VISIBLE, first.findViewById(R.id.lbl_shopitem_get).getVisibility());
		View popular = openRow(R.id.btn_ui_getmore, R.id.fl_getmore_content, 3);
		assertEquals("$19.99", rowText(popular, R.id.lbl_shopitem_price));
		assertEquals("Most Popular", rowText(popular, R.id.lbl_item_iap_bestvalue));
		assertEquals(View.GONE, popular.findViewById(R.id.lbl_shopitem_get).getVisibility());
		assertEquals("Best Value", rowText(openRow(R.id.btn_ui_getmore, R.id.fl_getmore_content, 9), R.id.lbl_item_iap_bestvalue));
	}

	@Test
	public void paidPackIsConsumedAndCredited() {
		startGame();
		Intent request = buy(0, Activity.RESULT_OK, PAYLOAD);
		assertEquals("com.brivezo.christmasclicker3.giftpacka", request.getStringExtra("sku"));
		assertEquals("250,000", text(R.id.lbl_ui_header_currency));

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.thank_you_for_your_purchase), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_getmore_content).getVisibility());
	}

	@Test
	public void unpaidOrForeignPurchaseCreditsNothing() {
		startGame();
		buy(5, Activity.RESULT_CANCELED, PAYLOAD);
		buy(5, Activity.RESULT_OK, "another payload");
		assertEquals("0", text(R.id.lbl_ui_header_gems));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void packOwnedAtStartUpIsConsumedAndCredited() {
		RuntimeEnvironment.getApplication().getSharedPreferences("IabStore", Context.MODE_PRIVATE).edit()
				.putString("com.brivezo.christmasclicker3.starpackb", PAYLOAD + "\ntoken-2").commit();
		startGame();
		assertEquals("180", text(R.id.lbl_ui_header_gems));
	}
}
