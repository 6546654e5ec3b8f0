/*
 * Hosts the game on Android and carries out, on the UI thread, the platform requests the game
 * makes through IActivityRequestHandler. onCreate locks landscape and prepares a progress dialog
 * and a disclaimer dialog. It then either hands the whole window to the game or, when ads are
 * enabled and the build is not premium, stacks the game view and a hidden banner in one
 * RelativeLayout. Most interface methods only post a message code to handler, whose handleMessage
 * does the dialog, window-flag, ad and toast work. The four ad methods post nothing in builds
 * without ads, and getNewAd adds up game time to pace new ad requests.
 */
package com.cyderen.cool.cars.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Entry point for Android.
 * Handles AdMob integration.
 * 						
 */
public class MainActivity extends AndroidApplication implements IActivityRequestHandler{
    
	/**
	 * Message codes for handler: each toggle or toast method posts one, and handleMessage switches
	 * on it. Codes 0 to 4 are the ad codes that handleMessage drops in builds without ads, so a
	 * new non-ad code has to be above CREATE_ADS or it would be dropped too.
	 */
	private final int PROGRESS_WHEEL_ON3=12;
	private final int PROGRESS_WHEEL_ON2=11;
	private final int DISCLAIMER_CHANGES_ON=10;
	private final int DISCLAIMER_CHANGES_OFF=9;
	private final int PROGRESS_WHEEL_ON=8;
	private final int PROGRESS_WHEEL_OFF=7;
	private final int PICTURE_UPLOAD_COMPLETE=21;
	private final int PICTURE_UPLOAD_FAILED=22;
	private final int PICTURE_SAVE=23;
	private final int PICTURE_SAVE_COMPLETE=24;	
    private final int ALWAYS_SCREEN_OFF=6;
    private final int ALWAYS_SCREEN_ON=5;
    private final int CREATE_ADS=4;
    private final int DISPOSE_ADS=3;
    private final int REQUEST_NEW_AD=2;
    private final int SHOW_ADS=1;
    private final int HIDE_ADS=0;
   
    /**
     * Gap, in the units getNewAd receives, that the running total must exceed beyond
     * fLastAdChangeTime before another ad is requested.
     */
    private final float GAME_TIME_BETWEEN_AD_CHANGES=6;
    /**
     * Running total of the time reported to getNewAd; set back to 0 each time a new ad is
     * requested.
     */
    private float fStateTime=0;
    /**
     * Value of the running total at the last ad request; it is added to the gap, so it raises the
     * threshold for the next request.
     */
    private float fLastAdChangeTime=0;
    
    
	/**
	 * Created only in the ad branch of onCreate, so it stays null in builds without ads; every use
	 * below is guarded by the feature flags, the handler's early return or a null check.
	 */
	protected AdView adView;
	protected MyAdListener adListener;
	protected View viewGame;
	
	static int iVotingCar=-1;
	
	ProgressDialog objProgressDialog;
	/**
	 * Built once in onCreate and reused by the DISCLAIMER_CHANGES_ON and DISCLAIMER_CHANGES_OFF
	 * codes.
	 */
	AlertDialog objAlertDlg;
	ParseQuery objParseQuery;
	ParseObject objParseObject;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {                
        super.onCreate(savedInstanceState); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Keeps the display awake from the start; toggleScreenAlwaysOff clears this flag later
        // through the handler.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (objProgressDialog==null) objProgressDialog=new ProgressDialog(MainActivity.this);
        
		// Non-cancelable dialog whose only button just closes it; DISCLAIMER_CHANGES_ON later
		// replaces this title with the app name before showing it.
		if (objAlertDlg==null) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.generic_disclaimer_changes)
		           .setTitle(R.string.generic_disclaimer_changes_title)
		           .setCancelable(false)
		           .setPositiveButton(R.string.generic_button_dismiss, new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int id) {
		                   // nothing
		               }
		           });
			objAlertDlg = builder.create();
		}        
        
        // Without ads the game takes the whole window through initialize, and no layout, display
        // metrics or ad view are set up, so adView stays null.
        if (!Features.FEATURE_ENABLE_ADMOB || Features.BUILD_FOR_PREMIUM)
        {
        	initialize(new GameMarbellaCars(this,this), false);
        }
        else        	        	
        {
	        RelativeLayout l=new RelativeLayout(this);
	                	        	        	    	    	        	    	    	
	    	// The title and fullscreen flags are set before any view is added, because a window
	    	// feature must be requested before content is placed.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 	
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	    	
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
	    	
	    	// initializeForView returns the game's view instead of making it the content, so it
	    	// can share the RelativeLayout with the banner.
	    	View gameView = initializeForView(new GameMarbellaCars(this,this),false);
	    	
	    	gameView.setDrawingCacheEnabled(true);    	
	    	        
	        l.addView(gameView); 
	        viewGame=gameView;
	                         
	        // The real pixel size is stored in Features and decides the banner size below.
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	        Features.DISPLAY_RESOLUTION_WIDTH=outMetrics.widthPixels;
	        Features.DISPLAY_RESOLUTION_HEIGHT=outMetrics.heightPixels;      
	        Log.d("ILO","Display Width : "+Features.DISPLAY_RESOLUTION_WIDTH);    	  	                
	        Log.d("ILO","Display Height: "+Features.DISPLAY_RESOLUTION_HEIGHT);
	        
			// Create the adView
	        String szTmpMyAdMobCoolCarsPublisherID; 
	        switch (Features.FEATURE_VARIANT) {
		    	case 1:
		    		// premium variant
		    		szTmpMyAdMobCoolCarsPublisherID="";
		    		Log.d("ILO","ADMOB not initialized --> PREMIUM");
		    		break;
		    	default:    	
		    		szTmpMyAdMobCoolCarsPublisherID="YOUR_ADMOB_PUBLISHER_ID";
		    		Log.d("ILO","ADMOB initialized for NORMAL Cool Cars");
		    		break;
	        }                                   	                                         	        
	        // A screen taller than 480 and wider than 800 gets the 468-wide IAB banner, any other
	        // the 320-wide standard banner, and GAME_ADS_WIDTH records that width. For example
	        // 1280x720 gives 468, while 800x480 gives 320 because its width is not above 800.
	        adView = new AdView(this, (Features.DISPLAY_RESOLUTION_HEIGHT>480 && Features.DISPLAY_RESOLUTION_WIDTH>800)?AdSize.IAB_BANNER:AdSize.BANNER,szTmpMyAdMobCoolCarsPublisherID);                           
	        if (Features.DISPLAY_RESOLUTION_HEIGHT>480 && Features.DISPLAY_RESOLUTION_WIDTH>800)
	        	Features.GAME_ADS_WIDTH=468;
	        else
	        	Features.GAME_ADS_WIDTH=320;	    // normal ad
	    		    	        
			// Ad listener
	        adListener=new MyAdListener();
			adView.setAdListener(adListener);        
			
			// Initiate a generic request to load it with an ad
	        AdRequest adRequest = new AdRequest(); 
	        // Requests from the emulator and the two listed devices are marked as test requests.
	        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);    // Emulator
	        adRequest.addTestDevice("8774CA1F7DD8707B3064B0A30D1AAB87");
	        adRequest.addTestDevice("D79353E1600EC5707B2B3682D7602321");
						
			// getLastKnownLocation can return null, or throw without permission; either way the
			// Throwable is logged and the ad is requested without a location.
			try 
			{			
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 	                	                				
				
				Log.d("ILO","User location: lat: "+loc.getLatitude()+" lon: "+loc.getLongitude());
				
				adRequest.setLocation(loc);		
			}
			catch (Throwable t)
			{
				Log.e("ILO","onCreate/AdMobLocation/throwable error: "+t.getMessage());
			}			        
		
			// The ad loads now but stays hidden until showAds(true) posts SHOW_ADS.
			adView.loadAd(adRequest);  
	        adView.setVisibility(View.GONE);	        
	            
	        // Pins the banner to the bottom centre of the layout, on top of the game view added
	        // first.
	        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
	                	
	        l.addView(adView,layoutParams);		    		        
	        	        
			setContentView(l);  
        }        
    }	           

    @Override
    public void onDestroy() {    	    
    	// Settings are saved first because System.exit below ends the process.
    	Settings.save();    
    	
		// Same condition as the ad branch of onCreate, plus a null check, so teardown runs only
		// when an ad view was created.
		if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM && (adView!=null))
		{		
            adView.stopLoading();  
			adView.removeAllViews();
			adView.destroy();
		}
					
    	finish();
    	exit();		    	          	
    	super.onDestroy();   
    	
    	// Ends the whole process, so static state such as Features starts over on the next launch.
    	System.exit(1);    	
    } 
    
    
	@Override
	public void showAds(boolean show) { 
		// Posting instead of touching adView here lets callers on any thread change the banner;
		// the handler does the work on its own thread.
		if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM)
			handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS); 
	}     
	
	
	/**
	 * Requests a new ad once the accumulated state time exceeds the last ad change
	 * time by more than GAME_TIME_BETWEEN_AD_CHANGES.
	 */
	@Override
	public void getNewAd(float fStateTime) {
		if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM)    		
		{
	    	// A value larger than the running total replaces it; a smaller or equal one is added
	    	// to it.
	    	if (fStateTime>this.fStateTime)
	    		this.fStateTime=fStateTime;
	    	else
	    		this.fStateTime+=fStateTime;

	    	// With the last change at 0, calls with 4 and then 3 give totals of 4 and 7, and 7 > 6
	    	// posts REQUEST_NEW_AD. The last change time becomes 7 and the total drops to 0, so
	    	// the next request needs a total above 13.
	    	if (this.fStateTime>(GAME_TIME_BETWEEN_AD_CHANGES+fLastAdChangeTime))
	    	{
	    		handler.sendEmptyMessage(REQUEST_NEW_AD);
	    		fLastAdChangeTime=this.fStateTime;
	    		this.fStateTime=0;
	    	}
		}
	}      

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread; this is why the interface methods post codes here instead of changing dialogs,
	 * window flags, toasts and the ad view themselves.
	 */
	protected Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// In builds without ads the ad messages (codes up to CREATE_ADS) are ignored here;
			// dialogs, screen flags and toasts still run.
			if ((!Features.FEATURE_ENABLE_ADMOB || Features.BUILD_FOR_PREMIUM) && msg.what <= CREATE_ADS) return;
			
			switch (msg.what)
			{		
				case ALWAYS_SCREEN_ON:
				{				
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}break;
				case ALWAYS_SCREEN_OFF:
				{				
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}break;		
				case PROGRESS_WHEEL_OFF:
				{
					if (objProgressDialog!=null) objProgressDialog.dismiss();
				}break;
				// The three wheel codes differ only in the message text. All of them make the
				// dialog non-cancelable and share one dialog, so PROGRESS_WHEEL_OFF dismisses
				// whichever was shown.
				case PROGRESS_WHEEL_ON:
				{
					if (objProgressDialog!=null) {	
						objProgressDialog.setIcon(R.drawable.appicon);
						objProgressDialog.setIndeterminate(true);
						objProgressDialog.setCancelable(false);
						objProgressDialog.setMessage(getString(R.string.generic_loading_please_wait));
						objProgressDialog.show();					
					}
				}break;
				case PROGRESS_WHEEL_ON2:
				{
					if (objProgressDialog!=null) {	
						objProgressDialog.setIcon(R.drawable.appicon);
						objProgressDialog.setIndeterminate(true);
						objProgressDialog.setCancelable(false);
						objProgressDialog.setMessage(getString(R.string.generic_loading_data_takes_awhile_please_wait));
						objProgressDialog.show();					
					}
				}break;
				case PROGRESS_WHEEL_ON3:
				{
					if (objProgressDialog!=null) {	
						objProgressDialog.setIcon(R.drawable.appicon);
						objProgressDialog.setIndeterminate(true);
						objProgressDialog.setCancelable(false);
						objProgressDialog.setMessage(getString(R.string.generic_uploading));
						objProgressDialog.show();					
					}
				}break;				
				case DISCLAIMER_CHANGES_ON:
				{									
					// Any Throwable from showing the dialog is logged instead of escaping
					// handleMessage.
					try {	
						if (objAlertDlg!=null) {				
							objAlertDlg.setTitle(R.string.app_name);					
							objAlertDlg.setIcon(R.drawable.appicon);
							objAlertDlg.show();					
						}
					} catch (Throwable t) {
						Log.e("ILO","DISCLAIMER_CHANGES_ON/throwable error: "+t.getMessage());
					}
				}break;
				case DISCLAIMER_CHANGES_OFF:
				{											
					try {	
						if (objAlertDlg!=null) {				
							objAlertDlg.dismiss();					
						}					
					} catch (Throwable t) {
						Log.e("ILO","DISCLAIMER_CHANGES_OFF/throwable error: "+t.getMessage());
					}
				}break;				
				case SHOW_ADS:    		
					if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM) 
					{	        	
			    		adView.setVisibility(View.VISIBLE);
			    		// bringToFront keeps the banner above the game view in the RelativeLayout.
			    		adView.bringToFront();
					}
					break;			
				// No feature check here: the early return already drops this code in builds
				// without ads, where adView is null.
				case REQUEST_NEW_AD:   
					AdRequest adRequest = new AdRequest();	            	        
					adView.loadAd(adRequest); 
					break;			    
				case HIDE_ADS:	    			
					if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM) 
					{	        			
						adView.setVisibility(View.GONE);
					}
					break;		
				// Both codes are accepted but do nothing; the ad view is built in onCreate and
				// torn down in onDestroy.
				case DISPOSE_ADS:
				case CREATE_ADS:
					break;
				// The four picture codes only show a long toast on the handler's thread, using the
				// application context from Game.myActivity.
				case PICTURE_UPLOAD_COMPLETE:
					Toast.makeText(Game.myActivity.getApplicationContext(),"PICTURE UPLOADED SUCCESSFULLY! Please also consider providing some additional information now.. :)",Toast.LENGTH_LONG).show();
					break;
				case PICTURE_UPLOAD_FAILED:
					Toast.makeText(Game.myActivity.getApplicationContext(),"Failed to upload picture. Please try again!",Toast.LENGTH_LONG).show();
					break;
				case PICTURE_SAVE_COMPLETE:
					Toast.makeText(Game.myActivity.getApplicationContext(),"Picture saved and added to library!",Toast.LENGTH_LONG).show();
					break;
				case PICTURE_SAVE:
					Toast.makeText(Game.myActivity.getApplicationContext(),"Saving picture. Please wait!",Toast.LENGTH_LONG).show();
					break;				
				default:	    				
					// Codes not listed above are logged and otherwise ignored.
					Log.w("ILO","Handler.handleMessage() called with incorrect value: "+msg.what);
					break;		
			}
		}
	};			    
    
	
	@Override
	public void toggleProgressDlgOn2()
	{	
		handler.sendEmptyMessage(PROGRESS_WHEEL_ON2);
	}	
	
	
	@Override
	public void toggleProgressDlgOnUpload()
	{	
		// Uses the same shared dialog as the other wheels but with the uploading text;
		// toggleProgressDlgOff closes it.
		handler.sendEmptyMessage(PROGRESS_WHEEL_ON3);
	}
	
	@Override
	public void createAds() 
	{
		// Posts a code that handleMessage accepts but ignores.
		if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM)    			
			handler.sendEmptyMessage(CREATE_ADS);
	}	
	
	
	@Override
	public void showPremiumAndroidMarket()
	{
		try 
		{	        		
			Intent objIntent = new Intent(Intent.ACTION_VIEW);	             
			// Opens the store listing of the premium package; if no app handles the market scheme,
			// the Throwable is logged and nothing opens.
			objIntent.setData(Uri.parse("market://details?id=com.cyderen.cool.cars.android.premium"));	            
			startActivity(objIntent);
		}
		catch (Throwable t){
			Log.e("ILO","showPremiumAndroidMarket/throwable error: "+t.getMessage());
		}
	}
	
	@Override
	public void toggleDisclaimerDlgOn()
	{		
		handler.sendEmptyMessage(DISCLAIMER_CHANGES_ON);
	}
	
	@Override
	public void toggleDisclaimerDlgOff()
	{			
		handler.sendEmptyMessage(DISCLAIMER_CHANGES_OFF);
	}	
	
	
	@Override
	public void toggleScreenAlwaysOn() {
		handler.sendEmptyMessage(ALWAYS_SCREEN_ON);
	}
	
	@Override
	public void toggleScreenAlwaysOff() {
		handler.sendEmptyMessage(ALWAYS_SCREEN_OFF);
	}			
		
	@Override
	public void disposeAds() {
		// Like createAds, this posts a code that handleMessage ignores; actual teardown happens in
		// onDestroy.
		if (Features.FEATURE_ENABLE_ADMOB && !Features.BUILD_FOR_PREMIUM)		
			handler.sendEmptyMessage(DISPOSE_ADS);		
	}

	@Override
	public void toggleProgressDlgOn() {		
		handler.sendEmptyMessage(PROGRESS_WHEEL_ON);
	}

	@Override
	public void toggleProgressDlgOff() {
		handler.sendEmptyMessage(PROGRESS_WHEEL_OFF);
	}	
	
	@Override
	public void showToastSavingPictureComplete() {
		handler.sendEmptyMessage(PICTURE_SAVE_COMPLETE);
	}
	
	@Override
	public void showToastSavingPicture() {
		handler.sendEmptyMessage(PICTURE_SAVE);
	}	
	
	@Override
	public void showToastPictureUploadComplete() {
		handler.sendEmptyMessage(PICTURE_UPLOAD_COMPLETE);
	}	
	
	@Override
	public void showToastPictureUploadFailed() {
		handler.sendEmptyMessage(PICTURE_UPLOAD_FAILED);
	}	

	@Override
	public void showYoutubeLink(String videoid)
	{			
		Log.i("ILO","YouTube player starting.. Video id: "+videoid);

		try
		{

		    Intent i = new Intent(Intent.ACTION_VIEW);
		    // The id goes both into the vnd.youtube URI and into the VIDEO_ID extra; if no app
		    // handles that scheme, the failure is only logged.
		    i.setData(Uri.parse("vnd.youtube:"+videoid));
		    i.putExtra("VIDEO_ID", videoid);
		    startActivity(i);
		    
		}
		catch (Throwable t)
		{
			Log.e("ILO","showYoutubeLink/throwable error: "+t.getMessage());
		}
	}			
	
	@Override
	public void startBrowseGalleryAndEmail() {
		try 
		{	
			// Starts BrowseGalleryAndEmail as a separate activity on top of the game; if the start
			// fails, the error is only logged.
			Intent intentBrowseAndEmail = new Intent(this, BrowseGalleryAndEmail.class);							
			startActivity(intentBrowseAndEmail);		
		} 
		catch (Throwable t) 
		{
			Log.e("ILO","startBrowseGalleryAndEmail/throwable error: "+t.getMessage());
		}
	}		

}
