/*
 * Gates game start on a license check, then either shows a content-download screen or starts the
 * native game at once, and offers static helpers for wifi, ringer and exit. onCreate starts the
 * check, and onLicenseResultStart, when the last checkpoint passes, starts IO and optional audio.
 * If the native layer returns an external path, it builds a GL surface with a
 * ContentDownloadRenderer and a DownloadActivity for that folder. startDownloadActivity hands a GL
 * context to the download activity, and onResult either swaps in the inherited game view and calls
 * onMaddenCreate or ends the process. The static helpers dereference staticMe, which is set in
 * onCreate and cleared in onDestroy.
 */
package com.ea.game.madden12;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ea.EAAudioCore.AndroidEAAudioCore;
import com.ea.EAIO.EAIO;
import com.ea.InAppWebBrowser.BrowserAndroid;
import com.ea.blast.MainActivity;
import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.renmelor.licensing.ILicenseServerActivityCallback;
import com.renmelor.licensing.LicenseServerActivity;

import javax.microedition.khronos.opengles.GL10;

// activity to handle wifi and other misc things for game
public class Madden12 extends MainActivity implements IDownloadActivity,ILicenseServerActivityCallback
{	
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY"; 
	private static final byte[] SALT = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };	
	
	private boolean m_paused = false;
	/**
	 * Download screen controller: set only on the path in onLicenseResultStart that gets a
	 * non-null external path, and cleared at the end of onResult.
	 */
	DownloadActivity activity;
	/**
	 * Loading surface and its renderer, used only while the download screen is up; onResult nulls
	 * both 20 ms after the game view replaces them.
	 */
	private GLSurfaceView glSurfaceView;
	private static ContentDownloadRenderer renderer;
	/**
	 * Replaced in onLicenseResultStart by the native path with a leading slash, so a native path
	 * such as data/ becomes /data/ and is appended to the external storage root.
	 */
	private static String DATA_FOLDER = "madden12/";
	/**
	 * Created only on the download path; onResult posts to it, so onResult relies on that path
	 * having run.
	 */
	Handler handler;

	static
	{
	    // Runs at class load, so the native methods below are bound before onCreate can call any
	    // of them.
	    System.loadLibrary("Madden12");
	}

	public static native String getExternalPath();		
	public static native void onMaddenCreate();
	public static native boolean isAudioCoreEnabled();

    // Wake Lock
	protected boolean mBackLightEnabled = true;
    protected PowerManager.WakeLock mWakeLock;    
    
    /**
     * Set in onCreate and cleared in onDestroy; each static wifi and sound helper calls
     * getSystemService on it.
     */
    static Madden12 staticMe = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	staticMe = this;
           
        Log.i("MADDEN12.java", "onCreate");
        
        super.onCreate(savedInstanceState);

        Log.i("MADDEN12.java", "onCreate: DRM checking started");
        
        // Passes this activity as the context and both callback targets, plus the package name,
        // key, salt and the device's ANDROID_ID; the outcome comes back through
        // onLicenseResultStart or onLicenseResultEnd.
        LicenseServerActivity.getInstance().initLicenseServerActivity(this,this, this, SALT, 
			 getPackageName(), BASE64_PUBLIC_KEY, Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
        
       Log.i("MADDEN12.java", "onCreate: DRM checking stopped");

    }
    
    @Override
    protected void onPause()
    {
        Log.i("MADDEN12.java", "onPause");

    	super.onPause();
    	
    	try
    	{
	    	if(activity == null)
	    	{
		    	m_paused = true;
	    	}
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    }
    
    @Override
    protected void onResume()
    {
        Log.i("MADDEN12.java", "onResume");
    	super.onResume();
    	
    	try
    	{
	    	// Forwards the resume only while the download screen exists; any exception it throws
	    	// is swallowed.
	    	if(activity != null)
	    	{
	    		activity.onResume();
	    	}
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    }
    
    public boolean onTouchEvent(MotionEvent event) 
    {
    	return super.onTouchEvent(event);
    }
        
	public boolean onKeyDown( int keyCode, KeyEvent msg )  
    { 
		return super.onKeyDown(keyCode, msg);
   	}  
	
	
    @Override
    public void onDestroy()
    {
		Log.i("MADDEN12.java", "onDestroy");		

    	// Mirrors onLicenseResultStart, which only starts the audio core when the same native flag
    	// is true.
    	if (isAudioCoreEnabled())
    	{
    	    // shut down the audio core directly
    	       	   AndroidEAAudioCore.Shutdown();
    	}
    	staticMe = null;
        super.onDestroy();
        // Does nothing if the license check never passed, because mWakeLock is then still null.
        disableBackLight();
        EAIO.Shutdown();
    }

    @Override
    public void onResult(String assetPath,int result)
    {
    	Log.w("MADDEN12.java", "onResult");
    	
        // Only RESULT_OK counts as success. Any other code finishes the game activity and ends the
        // process, so the cleanup at the bottom runs only on success.
        if ( result == RESULT_OK )
        {
           Log.w("MADDEN12.java", "SUCCESS!");
      	
           // Runs 20 ms later on the handler: it detaches the loading surface and the game view
           // from their parents, where a failure such as a null parent is ignored. It then shows
           // the game view and starts the native game.
           Runnable showDisplay = new Runnable()
           {
        	   public void run()
        	   {
        		   try 
        		   {
        			   ((ViewGroup)glSurfaceView.getParent()).removeAllViews();	    		
        		   }
        		   catch (Exception e) 
        		   {
        		   }
        		   
        		   try 
        		   {
        			   ((ViewGroup)instance.mGLView.getParent()).removeAllViews();
        		   }
        		   catch (Exception e) 
        		   {
        		   }
        		   
        		   setContentView(instance.mGLView);
        		   
        		   try 
        		   {
        			   instance.mGLView.requestFocus();
        		   }
        		   catch (Exception e) 
        		   {
        		   }

        		   onMaddenCreate();
        		   
        		   Runnable releaseDisplay = new Runnable()
        		   {
        			   public void run()
        			   {
        		        renderer = null;
        		        glSurfaceView = null;
        			   }
        		   };
        		   // Dropping the loading renderer and surface waits a further 20 ms, so it
        		   // happens after the view swap.
        		   handler.postDelayed(releaseDisplay, 20);

        	    }
           };
           handler.postDelayed(showDisplay, 20); 
       }
       else
       {         
           Log.w("MADDEN12.java", "FAILURE.");
    	   // Finishes the inherited game instance and exits with status 0, so the teardown below
    	   // is not reached on failure.
    	   instance.finish();
           instance = null;
           System.exit(0);
       }
       
       // Runs right after showDisplay is posted, before its 20 ms have passed, so the download
       // activity is torn down before the view swap.
       activity.destroyDownloadActvity();
       activity = null;
    }
	
	@Override
	public void onLicenseResultStart()
	{
		Log.i("MADDEN12.java", "onLicenseResultStart !!");
		// Only a passed last checkpoint starts the game; any other result ends the process below.
		if( LicenseServerActivity.getInstance().LastCheckPointCheck() )
		{
     	    Log.i("MADDEN12.java", "onLicenseResultStart:DRM check ok, start the game");
    	    LicenseServerActivity.getInstance().destroyLicenseServerActvity();
     	    EAIO.Startup( this );
    	    
        	if ( isAudioCoreEnabled() == true )
        	{
     	       AndroidEAAudioCore.Startup();
        	}
    	    
    		DATA_FOLDER = getExternalPath();

    	   	// A null native path skips the download screen and starts the native game directly.
    	   	if (DATA_FOLDER != null)
    		{
    	   		DATA_FOLDER = "/" + DATA_FOLDER;

	    		// request full screen
	    		getWindow().setFlags(
	    				WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		
	    		
	    		// set landscape orientation
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    		glSurfaceView = new GLSurfaceView(this);
	    		
				renderer = new ContentDownloadRenderer(this);
				glSurfaceView.setRenderer(renderer);

				setContentView(glSurfaceView);
				
				
				activity = new DownloadActivity(this, "title.png");
	    		
	    		
				// Asset path is the external storage root plus DATA_FOLDER, so a root of /sdcard
				// and a folder of /data/ give /sdcard/data/.
				activity.setAssetPath(Environment.getExternalStorageDirectory().getAbsolutePath() + DATA_FOLDER, false);
				handler = new Handler();
    		} 
    	   	else 
    	   	{
    	   		onMaddenCreate();
    	   	}

        	// The wake lock is taken on both branches, with or without the download screen.
        	enableBackLight( true );
        	BrowserAndroid.Init( this, mFrameLayout );
		}
		else
		{
     	    Log.i("MADDEN12.java", "onLicenseResultStart: DRM check fail, quit the game");
     	    LicenseServerActivity.getInstance().destroyLicenseServerActvity();
     	    System.exit(0);
		}
	}
	
	@Override
	public void onLicenseResultEnd()
	{
		// Always exits with status 0 after tearing down the license activity.
		Log.i("MADDEN12.java", "onLicenseResultEnd: DRM check fail, quit the game");
	    LicenseServerActivity.getInstance().destroyLicenseServerActvity();
	    System.exit(0);
	}

	/**
	 * Acts only when passed true. Each such call creates and acquires a new screen-bright wake
	 * lock and stores it in mWakeLock.
	 */
	public void enableBackLight( boolean wakelock )
    {	    	
	    if ( wakelock == true )
	    {
	        mBackLightEnabled = true;
		mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MADDEN12");
		mWakeLock.acquire();
	    }
    }
    
    public void disableBackLight()
    {
    	// the wake lock only exists once the license check has passed
    	if ( mBackLightEnabled == true && mWakeLock != null )
    	{
    	    mWakeLock.release();
    	    mBackLightEnabled = false;
    	}	
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        Log.i("MADDEN12.java", "onWindowFocusChanged");
    	super.onWindowFocusChanged(hasFocus);
    	// Gaining focus also resumes the download activity, in addition to the call in onResume.
    	if(hasFocus)
    	{
    		if(activity != null)
    		{
    			activity.onResume();
    		}
    	}
    }
    
    /**
     * Ends the process directly, so the shutdown steps in onDestroy do not run.
     */
    public static void exitApp()
    {
        Log.i("MADDEN12.java", "Force Quitting Madden12...");
    	System.exit(0);
    }
    
    /**
     * True only for WIFI_STATE_ENABLED. The enabling, disabling and unknown states, or a null
     * manager, all give false.
     */
    public static boolean IsWifiEnabled()
    {
    	boolean wifiEnabled = false;
    	
	    WifiManager wfm = (WifiManager)staticMe.getSystemService(Context.WIFI_SERVICE);
	    if (wfm != null)
	    {
	    	if(wfm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
	    	{
	    		wifiEnabled = true;
	    	}
	    	else
	    	{
	    		wifiEnabled = false;
	    	}
	    }

    	return wifiEnabled;
    }
    

    /**
     * Not the negation of IsWifiEnabled: during a transitional state both return false.
     */
    public static boolean IsWifiDisabled()
    {
    	boolean wifiDisabled = false;
    	
	    WifiManager wfm = (WifiManager)staticMe.getSystemService(Context.WIFI_SERVICE);
	    if (wfm != null)
	    {
	    	if(wfm.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
	    	{
	    		wifiDisabled = true;
	    	}
	    	else
	    	{
	    		wifiDisabled = false;
	    	}
	    }

    	return wifiDisabled;
    }
    
    /**
     * Returns true at once. A background thread calls setWifiEnabled(false) up to 10 times,
     * sleeping 500 ms after each try and stopping after the first success, so it can take about 5
     * s; the outcome shows up later through IsWifiDisabled.
     */
    public static boolean DisableWifi()
    {
	    new Thread(new Runnable()
	    {
	        public void run()
	        {
	     	    boolean	success = false;
	     	    WifiManager wfm = (WifiManager)staticMe.getSystemService(Context.WIFI_SERVICE);
	     	    for (int x = 0; !success && (x < 10); ++x)
	     	    {
	     	        success = wfm.setWifiEnabled(false);
                    try {
                        Thread.sleep(500);
                    }
                    catch ( InterruptedException e ) {
                    }
	     	    }
	        }
	    }).start();
           
    	return true;
    }
    
    /**
     * Same retry scheme as DisableWifi, with up to 10 tries 500 ms apart, but it turns wifi on;
     * the return value says nothing about success.
     */
    public static boolean EnableWifi()
    {
	    new Thread(new Runnable()
	    {
	        public void run()
	        {
	     	    boolean	success = false;
	     	    WifiManager wfm = (WifiManager)staticMe.getSystemService(Context.WIFI_SERVICE);
	     	    for (int x = 0; !success && (x < 10); ++x)
	     	    {
	     	        success = wfm.setWifiEnabled(true);
	     	        try {
	     	            Thread.sleep(500);
	     	        }
	     	        catch ( InterruptedException e ) {
	     	        }
	     	    }
	        }
	    }).start();
           
    	return true;
    }
 
    /**
     * Silent and vibrate ringer modes count as sound off. Any other mode, or a null manager,
     * counts as on.
     */
    public static boolean IsSoundEnabled()
    {
	    AudioManager am = (AudioManager)staticMe.getSystemService(Context.AUDIO_SERVICE);
    	boolean isSoundEnabled = true;
	    
	    if (am != null)
	    {
	    	int ringerMode = am.getRingerMode();
	    	
	    	if(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE)
	    	{
	    		isSoundEnabled = false;
	    	}
	    	else
	    	{
	    		isSoundEnabled = true;
	    	}
	    }

    	return isSoundEnabled;
    }
    
    /**
     * Needs activity to be set, so the download path of onLicenseResultStart must have run first;
     * this activity is passed as the context and both callbacks.
     */
    public void startDownloadActivity(GL10 gl)
    {
    	activity.init(this, this, this, gl);
    }

}
