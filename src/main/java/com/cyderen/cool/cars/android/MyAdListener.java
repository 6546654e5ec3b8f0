/*
 * Receives banner ad events. A received ad sets bAdLoaded and a failed one clears it. When
 * tracking is enabled and googleTracker is set, a received ad and a return from a clicked ad are
 * recorded as page views, and other events are only logged. Both fields are static, so every
 * instance shares them, and nothing is tracked while googleTracker is null.
 */
package com.cyderen.cool.cars.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Google AdMob integration
 * 						
 */
public class MyAdListener extends Activity implements AdListener{
		
	/**
	 * Shows only the latest load result: false before any event, true after onReceiveAd and false
	 * again after onFailedToReceiveAd.
	 */
	public static boolean bAdLoaded=false;	
	
	public static GoogleAnalyticsTracker googleTracker=null;
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.v("ILO","MyAdListener.onDismissScreen()");		
		
	     if ((googleTracker!=null)  && (Features.FEATURE_ENABLE_TRACKING)) {
	     	googleTracker.trackPageView("/ads/ad_clicked_and_returning_to_app"); 
	     }	
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {		
		Log.d("ILO","MyAdListener.onFailedToReceiveAd() -- "+ad.toString()+" errorCode: "+errorCode);
		bAdLoaded=false;
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.v("ILO","MyAdListener.onLeaveApplication()");					
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.v("ILO","MyAdListener.onPresentScreen()");					
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.v("ILO","MyAdListener.onReceiveAd() -- "+ad.toString());		
		
	     if ((googleTracker!=null) && (Features.FEATURE_ENABLE_TRACKING)) {
	     	googleTracker.trackPageView("/ads/ad_received"); 
	     }	
	     
	     bAdLoaded=true;
	}	

}
