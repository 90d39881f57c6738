/*
 * Wraps an ImageView and calls setImageResource only when the requested id differs from the last
 * one set.
 */
package com.brivezo.widgets;

import android.view.View;
import android.widget.ImageView;

import com.brivezo.utils.PUtils;

public class ImageViewHolder {
	public ImageView imageView;
	public int resID;
	
	public ImageViewHolder(View parentView, int layoutID) {
		this( PUtils.getImageView(parentView, layoutID) );
	}
	
	public ImageViewHolder(ImageView view) {
		imageView = view;
		// -1 lets the first call apply any real id.
		resID = -1;
	}
	
	public void setResourceId( int _resID ) {
		if( resID != _resID ) {
			resID = _resID;
			imageView.setImageResource( resID );
		}
	}
}
