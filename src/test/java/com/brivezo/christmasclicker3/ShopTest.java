package com.brivezo.christmasclicker3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivezo.clicker.ClickerModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopTest extends GameTestSupport {

	@Test
	public void shopListsEveryGeneratorAndLocksThoseAboveTheLevel() {
		gameSave().edit().putLong("m_PrimaryCurrency", 1000).commit();
		startGame();
		// Christmas Elf needs level 3
		View elf = openRow(R.id.btn_ui_shop, R.id.fl_shop_content, 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_shop_content).getVisibility());
		assertEquals(13, list(R.id.fl_shop_content).getAdapter().getCount());
		assertEquals("Christmas Elf", rowText(elf, R.id.lbl_shopitem_name));
		assertEquals(View.VISIBLE, elf.findViewById(R.id.ll_shopitem_levelreq).getVisibility());
		assertEquals(View.INVISIBLE, elf.findViewById(R.id.ll_shopitem_hire).getVisibility());
		assertEquals("Lvl 3", rowText(elf, R.id.lbl_shopitem_levelreq));

		elf.findViewById(R.id.btn_shopitem_hire).performClick();
		assertEquals(0, ClickerModel.getInstance().generators[2].level);
		assertEquals("1,000", text(R.id.lbl_ui_header_currency));
	}

	@Test
	public void buyingAGeneratorRaisesItsPriceAndPower() {
		gameSave().edit().putLong("m_PrimaryCurrency", 100).commit();
		startGame();
		View strength = openRow(R.id.btn_ui_shop, R.id.fl_shop_content, 0);
		assertEquals("65", rowText(strength, R.id.lbl_shopitem_hire_cost));
		assertEquals(65, ClickerModel.getInstance().generators[0].getPriceClickerHeroes());
		strength.findViewById(R.id.btn_shopitem_hire).performClick();
		idle();
		assertEquals("35", text(R.id.lbl_ui_header_currency));
		assertEquals("2", text(R.id.lbl_ui_header_clickpower));
		assertEquals("Lvl 1", rowText(strength, R.id.lbl_shopitem_level));
		assertEquals(View.VISIBLE, strength.findViewById(R.id.ll_shopitem_upgrade).getVisibility());
		assertEquals("78", rowText(strength, R.id.lbl_shopitem_upgrade_cost));

		ListView list = list(R.id.fl_shop_content);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_shopitem_hire).performClick();
		idle();
		assertEquals("5", text(R.id.lbl_ui_header_currency));
		assertEquals("0.1", text(R.id.lbl_ui_header_dps));
	}

	@Test
	public void recycledRowShowsTheHirePriceOnceUnlocked() {
		// Magic Strength owned; a tap (power 2) reaches level 3, where Christmas Elf unlocks
		gameSave().edit().putLong("m_PlayerLevel", 1).putFloat("m_PlayerExp", 80).putLong("Gen001", 1).commit();
		startGame();
		ListView list = list(R.id.fl_shop_content);
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(2, row, list);
		activity.findViewById(R.id.btn_clicker_object).performClick();
		idle();
		list.getAdapter().getView(2, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_shopitem_hire).getVisibility());
		assertEquals("100", rowText(row, R.id.lbl_shopitem_hire_cost));
	}

	@Test
	public void upgradesListOnlyUpgradableGeneratorsAndCostStars() {
		gameSave().edit().putLong("m_PrimaryCurrency", 1000).putLong("m_SecondaryCurrency", 7)
				.putLong("Gen001", 1).commit();
		startGame();
		View strength = openRow(R.id.btn_ui_upgrades, R.id.fl_upgrade_content, 0);
		assertEquals(9, list(R.id.fl_upgrade_content).getAdapter().getCount());
		assertEquals("Magic Strength Upgrade", rowText(strength, R.id.lbl_shopitem_name));
		assertEquals("(x2 power)", rowText(strength, R.id.lbl_shopitem_upgrade_dps));
		assertEquals("5", rowText(strength, R.id.lbl_shopitem_upgrade_cost));
		assertEquals(R.drawable.icon_star, shadowOf(((ImageView) strength.findViewById(R.id.img_shopitem_currency)).getDrawable()).getCreatedFromResId());

		strength.findViewById(R.id.btn_shopitem_hire).performClick();
		idle();
		assertEquals("2", text(R.id.lbl_ui_header_gems));
		assertEquals("1,000", text(R.id.lbl_ui_header_currency));
		assertEquals("3", text(R.id.lbl_ui_header_clickpower));
		assertEquals("2.0x power", rowText(strength, R.id.lbl_shopitem_desc));
		assertEquals("Lvl 1", rowText(strength, R.id.lbl_shopitem_level));
	}

	@Test
	public void cannotAffordOffersGetMore() {
		startGame();
		openRow(R.id.btn_ui_upgrades, R.id.fl_upgrade_content, 0).findViewById(R.id.btn_shopitem_hire).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.cannot_afford_dialog_desc), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fl_getmore_content).getVisibility());
		assertEquals(0, ClickerModel.getInstance().generators[0].upgradeLevel);

		openRow(R.id.btn_ui_shop, R.id.fl_shop_content, 0).findViewById(R.id.btn_shopitem_hire).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_getmore_content).getVisibility());
		assertEquals(0, ClickerModel.getInstance().generators[0].level);
	}
}
