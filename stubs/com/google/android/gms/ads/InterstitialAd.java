// Stand-in for the ad service's full screen ad, not the real library: no network; it counts as
// loaded once given a request, and show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd
{
	private String adUnitId;
	private AdRequest request;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		this.request = request;
	}

	public boolean isLoaded()
	{
		// This stub reports true as soon as loadAd has run, while the real class reports true only
		// after the ad has finished loading.
		return request != null;
	}

	public void show()
	{
		Log.i("InterstitialAd", "show " + adUnitId + " for test devices " + request.getTestDevices());
	}
}
