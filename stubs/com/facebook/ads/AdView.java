// Stand-in for the Audience Network banner view: the ad service is not rebuilt here.
// A plain empty view of the banner's height (50 dip); loadAd() fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores placementId and size, which the real view uses to request ads.
	 */
	public AdView(Context context, String placementId, AdSize size) {
		super(context);
	}

	public void loadAd() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
	}
}
