/*
 * Shows an AdMob banner inside its own borderless dialog window pinned to the bottom of the
 * screen, and can load and show a full-screen interstitial ad. createBanner builds the view and
 * dialog and starts loading, but the banner only appears after displayBanner(true). Showing and
 * hiding are posted to a Handler bound to the thread that built the object. The banner view,
 * dialog and interstitial are shared fields that onDestroy clears together, so creating either
 * kind of ad tears down whatever existed before. The host activity forwards its pause, resume and
 * destroy callbacks here.
 */
package com.talrevex.zihunapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMob
{
    // *************************************************
    //                    Fields
    // *************************************************
	private static final float BANNER_WIDTH = 320;
	/**
	 * Banner aspect ratio used to derive the dialog height from the screen width; only the ratio
	 * 50/320 matters.
	 */
	private static final float BANNER_HEIGHT = 50;
	/**
	 * Translucent theme without a title bar, so the dialog window shows nothing but the banner
	 * layout.
	 */
	private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	
    private final Activity mActivity;
    private final String mAdViewId;
    private final String mAdInterstitialId;
    private AdView mAdView;
    private Dialog mDialog;
    private InterstitialAd mInterstitial;
    /**
     * Created in the constructor with no Looper argument, so it posts to the constructing thread's
     * Looper; that thread must have one, and every display task runs there.
     */
    private Handler mHandler;
    
    // *************************************************
    //                  Banner Styles
    // *************************************************
	private static final AdSize BANNER_TYPE = AdSize.SMART_BANNER;
    
    // *************************************************
    //                   Constructor
    // *************************************************
    public AdMob(Activity activity, String adViewId, String adInterstitialId)
    {
        mHandler = new Handler();
        mActivity = activity;
        mAdViewId = adViewId;
        mAdInterstitialId = adInterstitialId;
        // Native setup runs last, after every final field is assigned.
        JNIInit();
    }

    // *************************************************
    //                   Banner
    // *************************************************
    public void createBanner()
    {
    	// A null or empty unit id means no banner; it returns before onDestroy, so any existing
    	// ads are left as they are.
    	if(mAdViewId == null || mAdViewId.isEmpty()) return;
    	// Clears the previous banner and dialog and also drops any interstitial, so repeated calls
    	// do not stack dialogs.
    	onDestroy();
    	
    	// Create view
        mAdView = new AdView(mActivity);
        mAdView.setAdUnitId(mAdViewId);
        mAdView.setAdSize(BANNER_TYPE);
        
        // Create layout
        LinearLayout layout = new LinearLayout(mActivity);
        layout.addView(mAdView);
        FrameLayout fl = new FrameLayout(mActivity);
        fl.addView(layout);
        fl.setBackgroundColor(Color.BLACK);
        
        // Create dialog
        mDialog = new Dialog(mActivity, DEFAULT_THEME);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set dialog size
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);                 
        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.x = 0;
        wmlp.y = 0;
        // Bottom-centred with zero offsets; setBannerPosition later swaps this for top-left
        // placement.
        wmlp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        wmlp.width = metrics.widthPixels;
        // Height keeps the 320:50 banner ratio, rounded up: a 1080 px wide screen gives
        // 1080*50/320 = 168.75, so 169 px.
        wmlp.height = (int)Math.ceil(wmlp.width*BANNER_HEIGHT/BANNER_WIDTH);
        mDialog.getWindow().setAttributes(wmlp);
        System.out.println("AdView size=("+wmlp.width+","+wmlp.height+")");

        // Append layout to dialog
        mDialog.addContentView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Touches outside the dialog pass through to the activity window instead of being blocked.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The dialog never takes focus, so key events such as Back keep going to the activity.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Hides the status bar while the dialog is shown, matching a full-screen activity.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Start loading ad
        mAdView.setAdListener(new AdListener()
        {
           @Override
           public void onAdLoaded()
           {
               System.out.println("AdMob: onAdLoaded() called.");
           }
           
           @Override
           public void onAdFailedToLoad(int errorCode)
           {
               // A failed load hides the dialog, so the black background frame is not left on
               // screen with no ad in it.
               displayBanner(false);
           }
        });
        
        // Loading ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Loading starts now even though the dialog is not yet shown; the emulator is registered
        // as a test device.
        mAdView.loadAd(adRequest);
    }

    /**
     * Moves the banner to pixel offsets from the top-left corner of the screen by changing the
     * dialog window's attributes. Returns false when no dialog exists, so it only has an effect
     * after createBanner.
     */
    public boolean setBannerPosition(int posx, int posy)
    {
    	if(mDialog == null) return false;

        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.x = posx;
        wmlp.y = posy;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        mDialog.getWindow().setAttributes(wmlp);
    	
    	return true;
    }

    // *************************************************
    //                 Interstitial
    // *************************************************
    public void createInterstitial(final boolean isAutoShow)
    {
    	// Returns at once for a null or empty id and leaves any banner in place; the main activity
    	// passes an empty id, so there this never creates an interstitial.
    	if(mAdInterstitialId == null || mAdInterstitialId.isEmpty()) return;
    	
    	// Create interstitial ad view
    	onDestroy();
        // onDestroy above has just removed any banner, since all ads share one teardown.
        mInterstitial = new InterstitialAd(mActivity);
        mInterstitial.setAdUnitId(mAdInterstitialId);
        mInterstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // With isAutoShow the ad shows as soon as it loads; otherwise displayInterstitial
                // must be called after loading.
                if(isAutoShow) mInterstitial.show();
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
            }
        });
        
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mInterstitial.loadAd(adRequest);
    }

    // *************************************************
    //                     Public
    // *************************************************
    public void displayBanner(boolean flag)
    {
        // Both branches post to the Handler instead of touching views directly, so a call from
        // another thread still has the dialog changed on the Handler's thread.
        if(flag)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                	// Fields are checked when the task runs, not when it is posted, since
                	// onDestroy may have cleared them in between.
                	if(mAdView != null && mDialog != null)
                	{
                		mAdView.setVisibility(View.VISIBLE);
                		mDialog.show();
                	}
                }
            });
        }
        else
        {
        	mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                	if(mAdView != null && mDialog != null)
                	{
                		mAdView.setVisibility(View.INVISIBLE);
                		mDialog.dismiss();
                	}
                }
            });
        }
    }

    public void displayInterstitial()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Shows only a fully loaded ad; a call made before loading finishes does nothing
                // and is not retried.
                if(mInterstitial != null && mInterstitial.isLoaded())
                {
                	mInterstitial.show();
                }
            }
        });
    }

    // *************************************************
    //                     Life cycle
    // *************************************************
    public void onDestroy()
    {
        if(mDialog != null)
        {
        	// Dismissing before dropping the reference removes the window from the screen.
        	mDialog.dismiss();
        	mDialog = null;
        }
        
        if(mAdView != null)
        {
        	// destroy releases the ad view's resources; it cannot be reused afterward, hence the
        	// null.
        	mAdView.destroy();
        	mAdView = null;
        }

        // The interstitial has no destroy step here; dropping the reference is all that happens.
        mInterstitial = null;
    }

    public void onResume()
    {
    	// Resumes the banner only while its dialog is showing, whereas onPause pauses it whenever
    	// the view exists.
    	if(mAdView != null && mDialog != null && mDialog.isShowing()) mAdView.resume();
    }

    public void onPause()
    {
    	if(mAdView != null) mAdView.pause();
    }

    // *************************************************
    //                     JNI
    // *************************************************
    private native void JNIInit();
}
