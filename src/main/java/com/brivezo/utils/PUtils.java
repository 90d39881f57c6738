/*
 * Shared formatting and view-lookup helpers; both formatNumber overloads use one lazily created
 * default-locale NumberFormat, so 1234567 formats as "1,234,567" in a US locale.
 */
package com.brivezo.utils;

import android.view.View;
import android.widget.ImageView;

import java.text.NumberFormat;

public class PUtils {

	private static NumberFormat m_NumberFormatter;
	
	private static NumberFormat getNumberFormatter() {
		if( m_NumberFormatter == null ) {
			m_NumberFormatter = NumberFormat.getInstance();
		}
		return m_NumberFormatter;
	}
	
	public static String formatNumber(float num) {
		return getNumberFormatter().format(num);
	}
	
	public static String formatNumber(long num) {
		return getNumberFormatter().format(num);
	}
	
	/**
	 * Casts without checking, so the id must belong to an ImageView.
	 */
	public static ImageView getImageView(View v, int resourceID) {
		return (ImageView) v.findViewById(resourceID) ;
	}
}
