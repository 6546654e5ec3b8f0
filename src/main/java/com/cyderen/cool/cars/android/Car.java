/*
 * Holds one car record shown in the app and keeps it in step with rows of the "Cars" class in the
 * Parse backend. Votes, gallery moves and removal block on Parse calls on the caller's thread.
 * Each is guarded by this object's iState, which must be STATE_READY to start and is set back to
 * STATE_READY afterwards. A new car's picture is resized, padded, compressed to JPEG, saved
 * locally and uploaded by MyThreadCarUploadNew, which reports progress through Game.myCarDatabase.
 * Edits to car data go up on a separate background thread, and resetCar restores every field to
 * its declared default.
 */
package com.cyderen.cool.cars.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Car {

	
	/**
	 * Values for iState. Every backend operation here starts only from STATE_READY and puts
	 * STATE_READY back when it finishes, so a second call made meanwhile returns without doing
	 * anything.
	 */
	static public int STATE_READY = 0;
	static public int STATE_UPLOADING_VOTE = 1;
	static public int STATE_DATABASE_MOVE = 2;
	static public int STATE_SHUTDOWN = 9;
	/**
	 * Per-object guard. ScreenShowCars.iGameUploadState is a separate static flag that the vote
	 * methods also raise and clear.
	 */
	int iState = STATE_READY;
	
	public String szObjectId = "";
	public String szImgFilename = "";	//local cached picture saved as file and showed on screen
	public String szImgRef = "";		//image url in the network for permanent storage
	public int iLikes = 0;			//likes that the car has received (this is synced with the counter in the network database)
	public int iDislikes = 0;		//dis-likes that the car has received (this is synced with the counter in the network database)
	public String szMake = "";
	public String szModel = "";
	public String szEngine = "";
	public int iYearModel = 0;
	public int iWeight = 0;
	public int iTopSpeed = 0;
	/**
	 * Kept locally as seconds with decimals and multiplied by 10 only when put into a backend row,
	 * so 6.5 becomes 65.0.
	 */
	public float fAccel0to100 = 0.0f;	//stored without decimal point (x10)
	public int iMaxPower = 0;
	public String szYoutubeID = "";
	public String szPicTakenByWhom = "Anonymous";
	public String szPicTakenWhen = "";
	public boolean bIsExtraPic = false;
	public boolean bIsUserPic = true;
	public boolean bIsInGallery = false;
	public String szGalleryInfoEditionWon = "";
	public String szGalleryInfoDescription = "";
	public int iPicViews = 0;
	public int iPicSpamCount = 0;
	public Date dateCreatedAt = null;
	/**
	 * Changed only through setVote and cleared by resetCar; nothing else in this class reads it.
	 */
	private int piVote = 0;


	Car() {
	}
	
	public void setVote(int new_vote) {
		piVote = new_vote;
	}
	
	public int getVote() {
		return piVote;
	}
	
	/**
	 * A user's own picture always qualifies. Any other car needs a non-empty make, model and
	 * engine and a non-zero top speed; year, weight and power are not checked. For example, make
	 * "A", model "B", engine "" gives false.
	 */
	public boolean isCarData() {
		boolean bRetVal = true;
		if (bIsUserPic) {
			//pictures taken by the user always count as car data
			return true;
		}
		if (szMake.length() < 1) {
			bRetVal = false;
		} else if (szModel.length() < 1) {
			bRetVal = false;
		} else if (szEngine.length() < 1) {
			bRetVal = false;
		} else if (iTopSpeed == 0) {
			bRetVal = false;
		}
		return bRetVal;
	}
	
	/**
	 * Raises the local like count, then either increments picLikes on the existing row or, with no
	 * object id yet, creates a new row holding the local count and keeps its new id. The query
	 * fetch and the older-API save block the calling thread.
	 */
	public void uploadLike() {
		// A vote while another vote, a gallery move or a removal runs is dropped, not queued.
		if (iState != STATE_READY) {
			Log.w("ILO", "Car.uploadLike: uploading failed! iGameUploadState=" + ScreenShowCars.iGameUploadState + ", iState=" + iState);
			return;
		} else {
			ScreenShowCars.iGameUploadState = 1;
			iState = STATE_UPLOADING_VOTE;
		}
		ParseQuery objParseQuery = null;
		try {
			// Incremented before any network call so that the new-row branch stores the updated
			// value: iLikes 0 becomes 1 and the new row gets picLikes 1. The catch block does not
			// undo it.
			iLikes++;
			if (szObjectId.length() > 0) {
				objParseQuery = new ParseQuery("Cars");
				ParseObject objParseObject = objParseQuery.get(szObjectId);
				// Parse increment is applied on the server, so votes sent from other devices for
				// the same row add up instead of overwriting each other.
				objParseObject.increment("picLikes");
				// On API 14 and later the save runs in the background and only logs its outcome,
				// so the state flags below are cleared before that save has finished. Older
				// versions save synchronously.
				if (Build.VERSION.SDK_INT > 13) {
					objParseObject.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e == null) {
								Log.d("ILO", "Car.uploadLike: saved in backround OK");
							} else {
								Log.w("ILO", "Car.uploadLike: save in backround failed..");
							}
						}
					});
				} else {
					objParseObject.save();
				}
			} else {
				ParseObject objParseObject = new ParseObject("Cars");
				objParseObject.put("picLikes", iLikes);
				objParseObject.save();
				szObjectId = objParseObject.getObjectId();
			}
		} catch (ParseException ex_parse_exception) {
			// The query exists only when the fetch path was taken; the new-row path leaves it
			// null.
			if (objParseQuery != null) {
				objParseQuery.cancel();
			}
			Log.e("ILO", "Car.uploadLike()/ParseException: " + ex_parse_exception.getMessage());
		}
		// Reached after success and after a caught ParseException, so both flags are always
		// released on those paths.
		ScreenShowCars.iGameUploadState = 0;
		iState = STATE_READY;
	}

	/**
	 * Mirrors uploadLike, using iDislikes and the picDislikes column.
	 */
	public void uploadDislike() {
		if (iState != STATE_READY) {
			Log.w("ILO", "Car.uploadDislike: uploading failed! iGameUploadState=" + ScreenShowCars.iGameUploadState + ", iState=" + iState);
			return;
		} else {
			ScreenShowCars.iGameUploadState = 1;
			iState = STATE_UPLOADING_VOTE;
		}
		ParseQuery objParseQuery = null;
		try {
			iDislikes++;
			if (szObjectId.length() > 0) {
				objParseQuery = new ParseQuery("Cars");
				ParseObject objParseObject = objParseQuery.get(szObjectId);
				objParseObject.increment("picDislikes");
				if (Build.VERSION.SDK_INT > 13) {
					objParseObject.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e == null) {
								Log.d("ILO", "Car.uploadDislike: saved in backround OK");
							} else {
								Log.w("ILO", "Car.uploadDislike: save in backround failed..");
							}
						}
					});
				} else {
					objParseObject.save();
				}
			} else {
				ParseObject objParseObject = new ParseObject("Cars");
				objParseObject.put("picDislikes", iDislikes);
				objParseObject.save();
				szObjectId = objParseObject.getObjectId();
			}
		} catch (ParseException ex_parse_exception) {
			if (objParseQuery != null) {
				objParseQuery.cancel();
			}
			Log.e("ILO", "Car.uploadDislike()/ParseException: " + ex_parse_exception.getMessage());
		}
		ScreenShowCars.iGameUploadState = 0;
		iState = STATE_READY;
	}

	/**
	 * Builds a new "Cars" row from this car's fields, prepares and uploads the picture as a
	 * ParseFile, then saves the row with that file attached. It reports progress in
	 * Game.myCarDatabase.iCarUploadProgress (40, 60, 80, 90, then 100, or 0 on failure) and shows
	 * a toast either way. The new object id and local file path are written to
	 * Game.myCarDatabase.localCar, not to this object.
	 */
	public class MyThreadCarUploadNew implements Runnable {
        final String picfilepath;

        public MyThreadCarUploadNew(String parameter) {
        	picfilepath = parameter;
        }
        
		@Override
		public void run() {
			boolean bRetVal = true;
			Game.myCarDatabase.iState = CarDatabase.STATE_UPLOADING_NEW;
			Game.myCarDatabase.iCarUploadProgress = 40;
	        // Optional fields are put only when set. The flags and counters are fixed for a new
	        // upload: user picture, not extra, zero views and zero spam count.
	        ParseObject objParseObject = new ParseObject("Cars");
	        objParseObject.put("picRef", picfilepath);
	        objParseObject.put("picLikes", iLikes);
	        objParseObject.put("picDislikes", iDislikes);
	        if (szMake != "") objParseObject.put("carMake", szMake);
	        if (szModel != "") objParseObject.put("carModel", szModel);
	        if (szEngine != "") objParseObject.put("carEngine", szEngine);
	        if (iYearModel != 0) objParseObject.put("carYearModel", iYearModel);
	        if (iWeight != 0) objParseObject.put("carWeight", iWeight);
	        if (iTopSpeed != 0) objParseObject.put("carTopspeed", iTopSpeed);
	        if (fAccel0to100 > 0) objParseObject.put("carAccel0to100", fAccel0to100*10);	//decimal point moved (x10) before storing..
	        if (iMaxPower != 0) objParseObject.put("carMaxpower", iMaxPower);
	        if (szYoutubeID != "") objParseObject.put("carYoutubeId", szYoutubeID);
	        if (szPicTakenByWhom != "") objParseObject.put("picTakenBy", szPicTakenByWhom);
	        if (szPicTakenWhen != "") objParseObject.put("picTakenWhen", szPicTakenWhen);
	        objParseObject.put("picIsUserPic", true);
	        objParseObject.put("picIsExtraPic", false);
	        objParseObject.put("picIsInGallery", bIsInGallery);
	        if (szGalleryInfoEditionWon != "") objParseObject.put("galEditionWon", szGalleryInfoEditionWon);
	        if (szGalleryInfoDescription != "") objParseObject.put("galDescription", szGalleryInfoDescription);
	        objParseObject.put("picViews", 0);
	        objParseObject.put("picSpamCount", 0);
	        //parse picture and upload

	        byte myarr[] = null;
			String szInputFilename = "picture.jpg";
			try {
	        	Log.d("ILO", "sendCarToParse(): read picture from file: " + picfilepath);
	 			//read file from local storage
	    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        	
	        	// The first decode reads only the image dimensions into opts, without loading
	        	// pixels.
	        	BitmapFactory.Options opts = new BitmapFactory.Options();
	        	opts.inJustDecodeBounds = true;
	        	BitmapFactory.decodeFile(picfilepath, opts);
	        	final int reqHeight = opts.outHeight;
	        	final int reqWidth = opts.outWidth;
	        	final int finalheight = Features.SCREEN_CAMERA_HEIGHT;
	        	final int finalwidth = Features.SCREEN_CAMERA_WIDTH;
	        	int inSampleSize = 1;
	        	// When the source is larger than the camera size from Features, the sample size is
	        	// the smaller of the two rounded ratios. For example, ratios of 3 and 4 give 3, so
	        	// the less-shrunk side still keeps about the target size.
	        	if (reqHeight > finalwidth || reqWidth > finalheight) {
	        		//height ratio
	        		final int heightRatio = Math.round((float) reqHeight / finalheight);
	        		//width ratio
	        		final int widthRatio = Math.round((float) reqWidth / finalwidth);
	        		//smallest ratio
	        		if (heightRatio < widthRatio) {
	        			inSampleSize = heightRatio;
	        		} else {
	        			inSampleSize = widthRatio;
	        		}
	        	}
	        	opts.inSampleSize = inSampleSize;
	        	Log.d("ILO", "runUploadPicture: inSampleSize calculated = " + inSampleSize);
	        	opts.inJustDecodeBounds = false;
	        	// The second decode loads the pixels, subsampled by inSampleSize.
	        	Bitmap bmp = BitmapFactory.decodeFile(picfilepath, opts);
	        	// A file that is not a picture decodes to null and takes the failure branch below.
	        	if (bmp == null) throw new IllegalArgumentException("cannot decode " + picfilepath);
	        	// Portrait pictures are turned -90 degrees so the stored image is landscape. If
	        	// rotation throws, the unrotated bitmap is used.
	        	if (bmp.getHeight() > bmp.getWidth()) {
	        		try {
	        			//if image is taken as portrait -> rotate:
	        			Matrix matrix = new Matrix();
	        			matrix.postRotate(-90);
	        			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	        		} catch (Exception ex_rotate_image) {
	        			Log.e("ILO", "runUploadPicture: exception in rotate/createBitmap: " + ex_rotate_image.getMessage());
	        		}
	        	}
	        	Log.v("ILO", "runUploadPicture: bitmap size: " + bmp.getWidth() + "x" + bmp.getHeight());
	        	
	        	// Scales to width 1024 and keeps the aspect ratio. For example, 2048x1536 gives
	        	// ratio 0.75 and 1024x768; since 768 > 600, the next block rescales to height 600
	        	// and width round(600*1024/768) = 800, giving 800x600.
	        	int iBmpWidth = 1024;
	        	float fHeightRatio = (float)bmp.getHeight() / bmp.getWidth();
	        	int iBmpHeight = Math.round(iBmpWidth*fHeightRatio);
	        	bmp = Bitmap.createScaledBitmap(bmp, iBmpWidth, iBmpHeight, false);
	        	Log.v("ILO", "runUploadPicture: resized bitmap size: " + iBmpWidth + "x" + iBmpHeight);
	        	if (iBmpHeight > 600) {
	        		iBmpHeight = 600;
	        		float fWidthRatio = (float)bmp.getWidth() / bmp.getHeight();
	        		iBmpWidth = Math.round(iBmpHeight*fWidthRatio);
		        	bmp = Bitmap.createScaledBitmap(bmp, iBmpWidth, iBmpHeight, false);
		        	Log.v("ILO", "runUploadPicture: width was more than 600 so downscaling a bit.. final resized bitmap size: " + iBmpWidth + "x" + iBmpHeight);
	        	}
	        	int iLogWidth = bmp.getWidth();
	        	int iLogHeight = bmp.getHeight();
	        	// A side is a power of two when log2 of it has no fractional part; otherwise it is
	        	// rounded up to the next power. For example, 800 has log2 ≈ 9.64 and becomes 1024,
	        	// 600 becomes 1024, and 1024 stays 1024, so an 800x600 picture lands on a
	        	// 1024x1024 canvas.
	        	if (Math.log(bmp.getWidth())/Math.log(2) - Math.floor(Math.log(bmp.getWidth())/Math.log(2)) != 0) {
	        		//width not power of 2
	        		//find next power of 2
	        		iLogWidth = (int)Math.pow(2, Math.ceil(Math.log(bmp.getWidth())/Math.log(2)) );
	        	}
	        	if (Math.log(bmp.getHeight())/Math.log(2) - Math.floor(Math.log(bmp.getHeight())/Math.log(2)) != 0) {
	        		//height not power of 2
	        		//find next power of 2
	        		iLogHeight = (int)Math.pow(2, Math.ceil(Math.log(bmp.getHeight())/Math.log(2)) );
	        	}
	        	Log.v("ILO", "runUploadPicture: pow2 bitmap size: " + iLogWidth + "x" + iLogHeight);
	        	Bitmap newbmp = Bitmap.createBitmap(iLogWidth, iLogHeight, Bitmap.Config.ARGB_8888);
	        	Canvas canvas = new Canvas(newbmp);
	        	// The offsets centre the picture inside the fixed 1024x600 area, not the
	        	// power-of-two canvas. For example, 800x600 is drawn at (112, 0) and 1024x576 at
	        	// (0, 12).
	        	canvas.drawBitmap(bmp, (1024-iBmpWidth)/2, (600-iBmpHeight)/2, new Paint());
	        	
	        	// JPEG at quality 85. The same bytes are uploaded and written to the local file.
	        	newbmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
	        	Log.v("ILO", "runUploadPicture: compressed bitmap size: " + newbmp.getWidth() + "x" + newbmp.getHeight());
	        	myarr=bos.toByteArray();
				try {
					//also save picture to local image file..
	    			FileOutputStream fos = new FileOutputStream(Game.myActivity.getFilesDir().getPath() + "/localcar.jpg");
		        	bos.writeTo(fos);
		        	bos.flush();
		        	fos.flush();
	    			bos.close();
	    			fos.close();
	        	} catch (FileNotFoundException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
				// Set to the local path whether or not the file write above succeeded.
				Game.myCarDatabase.localCar.szImgFilename = Game.myActivity.getFilesDir().getPath() + "/localcar.jpg";
				try {
					// Frees the pixel memory of the last scaled bitmap and of the canvas bitmap
					// once the bytes are in myarr.
					bmp.recycle();
					newbmp.recycle();
					canvas.setBitmap(null);
				} catch (Exception ex) {
					Log.w("ILO", "runUploadPicture: exception in recycle operations; happens with old Android versions.. just ignore!");
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				bRetVal = false;
			}
			if (myarr == null || myarr.length == 0) {
				//something went wrong..
				bRetVal = false;
			} else {
				Log.d("ILO", "sendCarToParse(): save Parse file=" + szInputFilename + ", length=" + myarr.length);
	        	// The file is always named "picture.jpg" and is saved synchronously. Any exception
	        	// marks the upload as failed, and the row is then not saved.
	        	ParseFile parsefile = new ParseFile(szInputFilename, myarr);
	        	try {
	        		Game.myCarDatabase.iCarUploadProgress = 60;
					parsefile.save();
	        	} catch (Exception e) {
	        		bRetVal = false;
	        		Log.e("ILO", "sendCarToParse(): Exception.. " + e.getMessage());
	        	}
				// The object row is saved only after the picture file uploaded; a failed object
				// save fails the upload.
				if (bRetVal) {
					objParseObject.put("picFile", parsefile);
					Log.d("ILO", "sendCarToParse(): save object..");
		        	Game.myCarDatabase.iCarUploadProgress = 80;
					try {
						objParseObject.save();
					} catch (ParseException e) {
						bRetVal = false;
						Log.e("ILO", "sendCarToParse(): parse object save failed! " + e.getMessage());
					}
					// After a failed save the id can be null, and then localCar keeps its previous
					// id.
					if (objParseObject.getObjectId() != null) {
						Game.myCarDatabase.localCar.szObjectId = objParseObject.getObjectId();
					}
		        	Game.myCarDatabase.iCarUploadProgress = 90;
				}
			}
			if (!bRetVal) {
				Log.e("ILO", "sendCarToParse(): errors while uploading to database..");
				Game.myCarDatabase.iCarUploadProgress = 0;
				((IActivityRequestHandler) Game.myActivity).showToastPictureUploadFailed();
			} else {
				Log.i("ILO", "sendCarToParse(): car uploaded to network database succesfully.. objid=" + Game.myCarDatabase.localCar.szObjectId);
				Game.myCarDatabase.iCarUploadProgress = 100;
				String szChannel;
				//subscribe push notifications for car likes/dislikes
				szChannel = "" + Features.FEATURE_VARIANT_ID + "-car-" + Game.myCarDatabase.localCar.szObjectId;
				PushService.subscribe(Game.myActivity.getApplicationContext(), szChannel, Game.myActivity.getClass());
				Log.d("ILO", "sendCarToParse(): subscribed to push notification channel: " + szChannel);
		        ((IActivityRequestHandler) Game.myActivity).showToastPictureUploadComplete();
			}
		}
    }
	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
	 * created this Car.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Returns at once; an empty path aborts before anything starts. On Honeycomb and later the
	 * upload runs on its own "UploadCar" thread. On older versions it is posted to the main
	 * thread, where its blocking Parse saves run on the UI thread.
	 */
	public void uploadNewToParse(String picfilepath) {
		if (picfilepath == "") {
			Log.e("ILO", "sendCarToParse(): no picture file.. ABORT!");
			return;
		}
		Log.d("ILO", "Car: upload new car to database in background..");
		Log.d("ILO", "Car: android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT + " comparison=" + android.os.Build.VERSION_CODES.HONEYCOMB);
		Runnable myRunnable = new MyThreadCarUploadNew(picfilepath);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Thread myThread = new Thread(null, myRunnable, "UploadCar");
			myThread.start();
		} else {
			handler.post(myRunnable);
		}
	}

	/**
	 * Fetches the row named by Game.myCarDatabase.localCar.szObjectId and overwrites only the
	 * non-empty make, model, engine, year, top speed, acceleration, power and picture-credit
	 * fields taken from this object. Weight, YouTube id and gallery fields are not sent.
	 * NETWORK_ELSE_CACHE falls back to the cached result when the network fetch fails. Both catch
	 * blocks only log, so a failure leaves the backend row unchanged.
	 */
	private Runnable runCarUploadModifiedData = new Runnable() {
        @Override
        public void run() {
    		Game.myCarDatabase.iState = CarDatabase.STATE_UPLOADING;
    		try {
    			ParseQuery objParseQueryTemp = new ParseQuery("Cars");
    			objParseQueryTemp.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
    			ParseObject objParseObjectTemp = objParseQueryTemp.get(Game.myCarDatabase.localCar.szObjectId);
    			if (szMake != "") objParseObjectTemp.put("carMake", szMake);
    			if (szModel != "") objParseObjectTemp.put("carModel", szModel);
    			if (szEngine != "") objParseObjectTemp.put("carEngine", szEngine);
    			if (iYearModel != 0) objParseObjectTemp.put("carYearModel", iYearModel);
    			if (iTopSpeed != 0) objParseObjectTemp.put("carTopspeed", iTopSpeed);
    			if (fAccel0to100 > 0) objParseObjectTemp.put("carAccel0to100", fAccel0to100*10);
    			if (iMaxPower != 0) objParseObjectTemp.put("carMaxpower", iMaxPower);
    			if (szPicTakenByWhom != "") objParseObjectTemp.put("picTakenBy", szPicTakenByWhom);
    			if (szPicTakenWhen != "") objParseObjectTemp.put("picTakenWhen", szPicTakenWhen);
    			objParseObjectTemp.save();
				Log.d("ILO", "sendModifiedCarDataToParse(): modifications for car saved; object id=" + Game.myCarDatabase.localCar.szObjectId);
    			objParseQueryTemp.clearCachedResult();
    		} catch(ParseException e) {
    			Log.d("ILO", "sendModifiedCarDataToParse(): saving error..");
    			e.printStackTrace();
    		} catch (Exception e) {
    			Log.d("ILO", "sendModifiedCarDataToParse(): saving exception..");
    			e.printStackTrace();
    		}
    		// Set to STATE_READY whether the save succeeded or not.
    		Game.myCarDatabase.iState = CarDatabase.STATE_READY;
        }
    };
	/**
	 * Starts a new "UploadUpdatedCarData" thread on every call and returns at once.
	 * CarDatabase.iState shows STATE_UPLOADING until the runnable ends.
	 */
	public void uploadModifiedDataToParse() {
		Log.d("ILO", "Car: upload modified data to database in background..");
		Thread myThread = new Thread(null, runCarUploadModifiedData, "UploadUpdatedCarData");
		myThread.start();
	}

	/**
	 * Refuses a car already marked as in the gallery, one with no object id, or one that is busy.
	 * It then fetches the row straight from the network, sets picIsInGallery and any gallery info,
	 * and saves synchronously. Returns true only when that save succeeds; this object's own
	 * bIsInGallery is not changed here.
	 */
	public boolean moveCarToGallery() {
		boolean bRetVal = false;
		
		if (bIsInGallery) {
			Log.w("ILO", "Car.moveCarToGallery: car is already in gallery.. ABORT!");
			return false;
		}
		if (szObjectId == "" || szObjectId == null) {
			Log.e("ILO", "Car.moveCarToGallery: no object id; car is not in network db? ABORT!");
			return false;
		}
		if (iState != Car.STATE_READY) {
			return false;
		} else {
			iState = Car.STATE_DATABASE_MOVE;
		}
		ParseQuery objParseQuery = null;
		try {
			if (szObjectId.length() > 0) {
				objParseQuery = new ParseQuery("Cars");
				objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
				ParseObject objParseObject = objParseQuery.get(szObjectId);
				objParseObject.put("picIsInGallery", true);
				if (szGalleryInfoEditionWon != "") objParseObject.put("galEditionWon", szGalleryInfoEditionWon);
				if (szGalleryInfoDescription != "") objParseObject.put("galDescription", szGalleryInfoDescription);
				objParseObject.save();
				Log.i("ILO", "Car.moveCarToGallery: car moved to gallery successfully: " + objParseObject.getObjectId());
				bRetVal = true;
			} else {
				return false;
			}
		} catch (ParseException ex_parse_exception) {
			Log.e("ILO", "Car.moveCarToGallery: " + szObjectId + "; ParseException: " + ex_parse_exception.getMessage());
			bRetVal = false;
		}
		iState = Car.STATE_READY;
		return bRetVal;
	}

	/**
	 * Unsubscribes from the car's push channel, deletes the backend row, then deletes the cached
	 * picture file and resets this object whether or not the file could be deleted. If the fetch
	 * or delete throws, the unsubscribe is not undone and the fields are kept.
	 */
	public boolean removeFromParse() {
		boolean bRetVal = false;
		
		if (szObjectId == "" || szObjectId == null) {
			Log.e("ILO", "Car.removeFromParse: no object id; car is not in network db? ABORT!");
			return false;
		}
		if (iState != Car.STATE_READY) {
			return false;
		} else {
			iState = Car.STATE_DATABASE_MOVE;
		}
		ParseQuery objParseQuery = null;
		try {
			if (szObjectId.length() > 0) {
				//remove subscription for push notifications
				String szChannel;
				szChannel = "" + Features.FEATURE_VARIANT_ID + "-car-" + szObjectId;
				PushService.unsubscribe(Game.myActivity.getApplicationContext(), szChannel);
				Log.d("ILO", "Car.removeFromParse: unsubscribed from push notification channel: " + szChannel);
				objParseQuery = new ParseQuery("Cars");
				objParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
				ParseObject objParseObject = objParseQuery.get(szObjectId);
				objParseObject.delete();
				Log.d("ILO", "Car.removeFromParse: car deleted from network db: " + objParseObject.getObjectId());
				//delete file locally
				File file = new File(szImgFilename);
				if (file.delete()) {
					Log.d("ILO", "Car.removeFromParse: car picture deleted locally: " + szImgFilename);
					resetCar();
				} else {
					Log.w("ILO", "Car.removeFromParse: cannot delete picture file locally! " + szImgFilename);
					resetCar();
				}
				bRetVal = true;
			} else {
				return false;
			}
		} catch (ParseException ex_parse_exception) {
			Log.e("ILO", "Car.removeFromParse: " + szObjectId + "; ParseException: " + ex_parse_exception.getMessage());
			bRetVal = false;
		}
		iState = Car.STATE_READY;
		return bRetVal;
	}
	
	/**
	 * Restores the same defaults as the field initializers, including "Anonymous" as author and
	 * bIsUserPic true, so both lists must change together. Setting iState to STATE_READY also
	 * releases the operation guard.
	 */
	public void resetCar() {
		iState = Car.STATE_READY;
		szObjectId = "";
		szImgFilename = "";	//local cached picture saved as file and showed on screen
		szImgRef = "";		//image url in the network for permanent storage
		iLikes = 0;			//likes that the car has received (this is synced with the counter in the network database)
		iDislikes = 0;		//dis-likes that the car has received (this is synced with the counter in the network database)
		szMake = "";
		szModel = "";
		szEngine = "";
		iYearModel = 0;
		iWeight = 0;
		iTopSpeed = 0;
		fAccel0to100 = 0.0f;	//stored without decimal point (x10)
		iMaxPower = 0;
		szYoutubeID = "";
		szPicTakenByWhom = "Anonymous";
		szPicTakenWhen = "";
		bIsExtraPic = false;
		bIsUserPic = true;
		bIsInGallery = false;
		szGalleryInfoEditionWon = "";
		szGalleryInfoDescription = "";
		iPicViews = 0;
		iPicSpamCount = 0;
		dateCreatedAt = null;
		piVote = 0;
	}
}
