/*
 * Calls the game makes into the hosting Android activity: showing and refreshing ads, disclaimer
 * and progress dialogs, toasts about saving and uploading pictures, opening a video link, the
 * gallery or the store page, and keeping the screen on.
 */
package com.cyderen.cool.cars.android;

//
// Interface for messages from Application to Android Activity
//
public interface IActivityRequestHandler
{
	void showAds(boolean show);
	
	void createAds(); 	// init ad service
	
	void disposeAds();
	
	void getNewAd(float time); 
	
	void toggleDisclaimerDlgOff();
	
	void toggleDisclaimerDlgOn();
	
	void toggleProgressDlgOn();
	void toggleProgressDlgOnUpload();
	
	void toggleProgressDlgOff();
	
	void toggleProgressDlgOn2();

	void showYoutubeLink(String url);
	
	void startBrowseGalleryAndEmail();
	
	void toggleScreenAlwaysOn();
	
	void toggleScreenAlwaysOff();
	
	void showPremiumAndroidMarket();

	void showToastSavingPicture();
	
	void showToastSavingPictureComplete();

	void showToastPictureUploadComplete();
	
	void showToastPictureUploadFailed();
	
}
