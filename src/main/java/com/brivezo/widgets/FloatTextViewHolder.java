/*
 * Wraps a TextView and rewrites it only when a new float differs from the last one, formatting it
 * with digit grouping and optionally inserting the result into a format string.
 */
package com.brivezo.widgets;

import android.view.View;
import android.widget.TextView;

import com.brivezo.utils.PUtils;

public class FloatTextViewHolder {
	public TextView textView;
	private float		m_Value;
	private String		m_StringFormat;
	
	public FloatTextViewHolder(TextView view) {
		textView = view;
		// Sentinel value that makes the first setValue write text unless the value equals it.
		m_Value = Integer.MIN_VALUE;
	}
	
	public FloatTextViewHolder(View parentView, int resourceID) {
		this( (TextView) parentView.findViewById(resourceID) );
	}
	
	public void setValue(float value) {
		if( m_Value != value ) {
			m_Value = value;
			if( m_StringFormat != null && !m_StringFormat.isEmpty() ) {
				textView.setText( String.format(m_StringFormat, PUtils.formatNumber(m_Value)) );
			} else {
				textView.setText( PUtils.formatNumber(m_Value) );
			}
		}
	}
	
	public void setStringFormat(String format) {
		m_StringFormat = format;
	}
}
