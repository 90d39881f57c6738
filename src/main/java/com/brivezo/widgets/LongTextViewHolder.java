/*
 * Wraps a TextView that shows a long and skips setText when the value is unchanged; with the
 * format "%s Gifts", 1500 becomes "1,500 Gifts" in a US locale.
 */
package com.brivezo.widgets;

import android.view.View;
import android.widget.TextView;

import com.brivezo.utils.PUtils;

public class LongTextViewHolder {
	public TextView	textView;
	private long	m_Value;
	private String	m_StringFormat;
	
	public LongTextViewHolder(TextView view) {
		textView = view;
		// Sentinel value that getValue reports until the first setValue; it also makes that first
		// call write text.
		m_Value = Integer.MIN_VALUE;
	}
	
	public LongTextViewHolder(View parentView, int resourceID) {
		this( (TextView) parentView.findViewById(resourceID) );
	}
	
	public void setValue(long value) {
		if( m_Value != value ) {
			m_Value = value;
			if( m_StringFormat != null && !m_StringFormat.isEmpty() ) {
				textView.setText( String.format(m_StringFormat, PUtils.formatNumber(m_Value)) );
			} else {
				textView.setText( PUtils.formatNumber(m_Value) );
			}
		}
	}
	
	public long getValue() {
		return m_Value;
	}
	
	public void setStringFormat(String format) {
		m_StringFormat = format;
	}
}
