/*
 * Renders views or the window to bitmaps, combines them with a title or watermark, writes them as
 * PNG files under a fixed folder on external storage, and builds ACTION_SEND intents that point at
 * those files. The prepare methods build the path from a bare file name and return an existing
 * file of that name without redrawing it. prepareSharedImage and prepareSharedScroll do not create
 * the folder themselves, so createShareDirIfNeed has to run before them; prepareSharedMap creates
 * it on its own. shareContents takes a finished path and opens a chooser with it.
 */
package com.zenlalio.android.health.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenlalio.android.health.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils {

	private static final String TAG = "ShareUtils";
	
	/**
	 * Resolved once when the class loads; the paths below are built by string concatenation, so
	 * SHARE_IMAGE_FILE_PATH ends in a slash and a bare file name can be appended to it.
	 */
	public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String SHARE_IMAGE_FILE_DIR = EXTERNAL_DIR + "/Android/data/com.zenlalio.android.health/picture/";
    public static final String SHARE_IMAGE_FILE_PATH = SHARE_IMAGE_FILE_DIR + "shared/";
    
    /**
     * Creates the picture folder and then its shared subfolder, leaving any folder that already
     * exists alone.
     */
    public static final void createShareDirIfNeed(){
    	// create the temp file cache dirs if needed.
        File sharepicturedir = new File(SHARE_IMAGE_FILE_DIR);
        if (sharepicturedir!= null && !sharepicturedir.exists()) {
            sharepicturedir.mkdirs();
        }
        
        File shareWorkPath = new File(SHARE_IMAGE_FILE_PATH);
        if (shareWorkPath != null && !shareWorkPath.exists()) {
            shareWorkPath.mkdirs();
        }
    }
	
    /**
     * Saves a snapshot of a visible view as a PNG in the shared folder and returns its path. A
     * file already present under that name is returned without redrawing, so a caller who wants a
     * fresh image must use a new name. Null comes back for a null or empty name, a null or
     * non-visible view, or a failed write.
     */
    public static final String prepareSharedImage(View shareview, String savefilename){
		String savefilepath = null;
	    if (savefilename == null || savefilename.isEmpty()) {
        	return savefilepath;
        }
			
		savefilepath = SHARE_IMAGE_FILE_PATH + savefilename;
		File sharefile = new File(savefilepath);
		if (sharefile != null && sharefile.exists()) {
			return savefilepath;
		}

		if (shareview == null || shareview.getVisibility() != View.VISIBLE) {
			return null;
		} 
		
        // prepare the share bitmap from the shareview.
		shareview.setDrawingCacheEnabled(true);
		// The drawing cache is the source of the copy: it is built here and destroyed only after
		// createBitmap has taken the top-left width by height area from it.
		shareview.buildDrawingCache();
		Bitmap bmp = shareview.getDrawingCache();
		Rect frame = new Rect();
		shareview.getWindowVisibleDisplayFrame(frame);
		int width = shareview.getWidth();
		int height = shareview.getHeight();
		Bitmap sharebmp = Bitmap.createBitmap(bmp, 0, 0, width, height);
		shareview.destroyDrawingCache();

		FileOutputStream fos;
		try {
			// Opening the stream needs the shared folder to exist; if it is missing,
			// FileNotFoundException is logged and the method falls through to return null.
			fos = new FileOutputStream(savefilepath);
			if (null != fos) {
				sharebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				return savefilepath;
			}
		} catch (FileNotFoundException e) {
			LogUtils.e(TAG, e);
		} catch (IOException e) {
			LogUtils.e(TAG, e);
		} 
		
		// Reached only when writing failed, so no file holds the bitmap and it is recycled.
		if (sharebmp != null) {
			sharebmp.recycle();
		}
			
		savefilepath = null;
		return savefilepath;
	}
    
    /**
     * Follows the same steps as prepareSharedImage, but the bitmap comes from
     * getBitmapByView(ScrollView, int), which draws the full scrolled content rather than only the
     * part on screen.
     */
    public static final String prepareSharedScroll(ScrollView view ,String savefilename,int flag){
    	String savefilepath = null;
    	if (savefilename == null || savefilename.isEmpty()) {
    		return savefilepath;
    	}
    	savefilepath = SHARE_IMAGE_FILE_PATH + savefilename;
    	File sharefile = new File(savefilepath);
    	if (sharefile != null && sharefile.exists()) {
    		return savefilepath;
    	}

    	Bitmap sharebmp = getBitmapByView(view,flag);
    	
    	FileOutputStream fos;
    	try {
    		fos = new FileOutputStream(savefilepath);
    		if (null != fos) {
    			sharebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
    			fos.flush();
    			fos.close();
    			return savefilepath;
    		}
    	} catch (FileNotFoundException e) {
    		LogUtils.e(TAG, e);
    	} catch (IOException e) {
    		LogUtils.e(TAG, e);
    	} 
    	
    	if (sharebmp != null) {
    		sharebmp.recycle();
    	}
    	
    	savefilepath = null;
    	return savefilepath;
    }
    
		
	
	/**
	 * Sums the heights of all children to get the full content height; for example, children of
	 * 800 and 1200 pixels give a bitmap 2000 pixels tall at the scroll view's width. Flag 0 and
	 * flag 1 each apply a different background drawable to every child, any other flag leaves the
	 * backgrounds alone, and the change stays on the views after the call.
	 */
	public static Bitmap getBitmapByView(ScrollView scrollView,int flag) {
		int h = 0;
		Bitmap bitmap;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			if (flag == 0) {
				scrollView.getChildAt(i).setBackgroundResource(R.drawable.result_yellow_bg);
			} else if (flag == 1) {
				scrollView.getChildAt(i).setBackgroundResource(R.drawable.result_total_purple_bg);
			}
			
		}
		LogUtils.d(TAG, "realHeight: " + h);
		LogUtils.d(TAG, "height: " + scrollView.getHeight());
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the view at its current width and height into a new ARGB_8888 bitmap; unlike the
	 * ScrollView overload, it changes no backgrounds and captures only the view's own height.
	 */
	public static Bitmap getBitmapByView(View scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		h += scrollView.getHeight();

		LogUtils.d(TAG, "realHeight: " + h);
		LogUtils.d(TAG, "height: " + scrollView.getHeight());
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}
		
	 /**
	  * Captures the whole window through the decor view's drawing cache and crops off the status
	  * bar, whose height is taken as the top of the visible frame. For example, a 1080 by 1920
	  * display with a frame top of 72 yields a 1080 by 1848 bitmap that starts at row 72.
	  */
	 public static  Bitmap getWindowVisibleDisplayFrameBitmap(Activity context) {  
	        //获取整个应用程序的屏幕高度  
	        View view = context.getWindow().getDecorView();  
	        view.setDrawingCacheEnabled(true);  
	        view.buildDrawingCache();  
	        Bitmap fullScreenBitmap = view.getDrawingCache();             
	        //获取上面状态栏高度  
	        Rect frame = new Rect();  
	        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	        int statusBarHeight = frame.top;  
	        int mWidth = context.getWindowManager().getDefaultDisplay().getWidth();  
	        Bitmap bitmap = Bitmap.createBitmap(fullScreenBitmap, 0, statusBarHeight,  
	                mWidth, context.getWindowManager().getDefaultDisplay()  
	                        .getHeight()  
	                        - statusBarHeight);  

	        view.destroyDrawingCache();  
	        return bitmap;  
	    }  
	

		/**
		 * Copies bitmap onto a canvas of the same size and draws watermark over it, offset by 18.5
		 * and 19.5 dp converted to pixels; at density 2 that gives 37 and 39 pixels after
		 * rounding. A null bitmap returns null, and watermark must not be null.
		 */
		public static Bitmap createBitmap(Bitmap bitmap, Bitmap watermark,
				Context context) {
			Log.d("createBitmap", "create a new bitmap");
			if (bitmap == null) {
				return null;
			}

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int ww = watermark.getWidth();
			int wh = watermark.getHeight();
			// create the new blank bitmap
			Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newb);
			// draw bitmap
			cv.drawBitmap(bitmap, 0, 0, null);
			// draw watermark
			cv.drawBitmap(watermark, dip2px(context, 18.5f),
					dip2px(context, 19.5f), null);

			// save
			cv.save(Canvas.ALL_SAVE_FLAG);
			// store
			cv.restore();
			return newb;
		}
		
	
	 /**
	  * Stacks the share_title resource above bitmap: the result is as wide as bitmap and as tall
	  * as both together, so a 600-pixel image under a 120-pixel title gives 720. A title wider
	  * than bitmap is clipped on the right.
	  */
	 public static Bitmap addTitle2Bitmap(Bitmap bitmap,Context context ){  
		 	Bitmap bitmapTitle = BitmapFactory.decodeResource(context.getResources(),  
				R.drawable.share_title);  
	        if (bitmap == null) {  
	            return null;  
	        }  
	   
	        int w = bitmap.getWidth();  
	        int h = bitmap.getHeight();  
	        int ww = bitmapTitle.getWidth();  
	        int wh = bitmapTitle.getHeight();  
	        // create the new blank bitmap  
	        Bitmap newb = Bitmap.createBitmap(w, h+wh, Bitmap.Config.ARGB_8888);  
	        Canvas cv = new Canvas(newb);  
	        // draw title  
	        cv.drawBitmap(bitmapTitle, 0, 0, null);  
	        // draw bitmap below the title  
	        cv.drawBitmap(bitmap,0,wh, null);  
	   
	        // save   
	        cv.save(Canvas.ALL_SAVE_FLAG);  
	        // store  
	        cv.restore();  
	        return newb;  
	    }  
		
	
	/**
	 * Writes a bitmap the caller supplies as a PNG at quality 100 and creates the shared folder if
	 * needed. It recycles sharebmp after writing, so the caller must not draw that bitmap again.
	 */
	public static final String prepareSharedMap(Bitmap sharebmp,
			String savefilename) {
		
		String savefilepath = null;
		
		if (savefilename == null || savefilename.isEmpty()) {
			return savefilepath;
		}
		// prepare the share directory.
		File shareImagePath = new File(SHARE_IMAGE_FILE_PATH);
		if (!shareImagePath.exists()) {
			shareImagePath.mkdirs();
		}
		
		savefilepath = SHARE_IMAGE_FILE_PATH + savefilename;
		File sharefile = new File(savefilepath);
		if (sharefile != null && sharefile.exists()) {
			return savefilepath;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savefilepath);
			if (null != fos) {
				sharebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				
			}
		} catch (FileNotFoundException e) {
			LogUtils.e(TAG, e);
		} catch (IOException e) {
			LogUtils.e(TAG, e);
		} finally {
			
			// The finally block closes the stream on both the success and the failure path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (sharebmp != null) {
			sharebmp.recycle();
		}
		return savefilepath;
	}
	
	/**
	 * Builds an ACTION_SEND intent carrying a PNG file Uri, or returns null for a null or empty
	 * path. Both texts go under the same EXTRA_TEXT key, so a non-empty aftertext replaces
	 * beforetext.
	 */
	public static final Intent createShareImageIntent(final String sharefilepath, final String beforetext, final String aftertext){
    	Intent shareIntent = null;
 
        if (sharefilepath == null || sharefilepath.isEmpty()) {
			return shareIntent;
		}
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");  
        Uri content = null;
        content = Uri.fromFile(new File(sharefilepath));
        if(beforetext!=null&&!beforetext.isEmpty()){
            shareIntent.putExtra(Intent.EXTRA_TEXT, beforetext);
        }
        
        shareIntent.putExtra(Intent.EXTRA_STREAM, content);
        if(aftertext != null && !aftertext.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, aftertext);
        }
        
        return shareIntent;
    }
    
	/**
	 * Same as createShareImageIntent without any text: only the file Uri is attached.
	 */
	public static final Intent createShareIntent(final String sharefilepath){
    	Intent shareIntent = null;
 
        if (sharefilepath == null || sharefilepath.isEmpty()) {
			return shareIntent;
		}
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");  
        Uri content = null;
        content = Uri.fromFile(new File(sharefilepath));
      
            
        shareIntent.putExtra(Intent.EXTRA_STREAM, content);
        return shareIntent;
    }
    
    /**
     * Divides by the display density and rounds half up; for example, 75 px at density 1.5 gives
     * 50 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
 
    /**
     * Multiplies by the display density and rounds half up; for example, 18.5 dp at density 1.5
     * gives 27.75 plus 0.5, truncated to 28 px.
     */
    public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int)(dipValue * scale + 0.5f); 
    }
    
	/**
	 * Wraps the image and text intent in a system chooser; a null path shows an error toast
	 * instead.
	 */
	public static void shareContents(Context context,String fullfilepath,String shareTextString){
		if(fullfilepath!=null){
			Intent shareIntent = ShareUtils.createShareImageIntent(fullfilepath, shareTextString, null);
			
			context.startActivity(Intent.createChooser(shareIntent,context.getString(R.string.text_test_result_share)));
					
		}else{
			LogUtils.e(TAG, "create share image file failed!");
			Toast.makeText(context, R.string.text_create_image_error, Toast.LENGTH_SHORT).show();
		}
	}

}
