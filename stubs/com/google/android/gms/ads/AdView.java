// Stand-in for Google Mobile Ads' banner view: the ad service can't be had here. It shows an empty
// banner area and logs each ad request it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "Ad requested");
	}
}
