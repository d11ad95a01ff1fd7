/*
 * Shows a background for a fixed count of handler messages, then moves the download activity to
 * state 3. init and resume start a thread that sends decrement messages to the handler until count
 * reaches zero, and then sends one success message. The handler lowers count, or calls setState(3)
 * on the main download activity. With count at 5000, the thread stops and sends the switch message
 * after 5000 decrements have been handled.
 */
package com.renmelor.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ShowBGView extends CustomView
{
	int count = 0;
	boolean showBG = false;
	protected static final int MSG_DECREASE_COUNTER = 0;
	protected static final int MSG_CHANGE_TO_SUCCESS_STATE = 1;

	public ShowBGView( Context context )
	{
		super(context);
		this.context = context;	
		
		count  = 5000; 
		showBG = true;
	}

	public void init()
	{
		super.init();
		
		showBG = true;		
		// Reset here so that re-initialising the view waits the full 5000 decrements again.
		count  = 5000; 
		
		showContent(this);
	}
	
	public void clean()
	{
		super.clean();
	}
	
	public void resume()
	{
		// Starts a new thread with the current count; if showBG is already false, that thread
		// exits at once.
		showContent(this);
	}
	
    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the view.
     */
    public Handler handler = new Handler()
    {

		public void handleMessage(Message msg) 
		{
			if( msg.what == MSG_CHANGE_TO_SUCCESS_STATE )
			{
				Logging.DEBUG_OUT("DownloadActivity.getMainActivity():" + DownloadActivity.getMainActivity() );
				
				try 
				{
					// A failure here, such as a null main activity, is only logged.
					DownloadActivity.getMainActivity().setState(3);
				} 
				catch (Exception e) 
				{
					Logging.DEBUG_OUT("Exception Looper Thread:" + e);
				}				
			}
			else
			{
				count--;
			}
		}
    };	
	
	private void showContent( View viewParent )
	{		
		Thread background = new Thread(new Runnable()
		{
		    public void run()
		    {
		    	try
		    	{
			        // Only the handler lowers count. Each pass sends one message without waiting,
			        // so many decrements can be queued before count reaches zero.
			        while( showBG == true )
			        {
			        	if( count <= 0 )
			        	{
			        		showBG = false;
			        		
			        		handler.sendEmptyMessage( MSG_CHANGE_TO_SUCCESS_STATE );
			        	}
			        	else
			        	{
			        		handler.sendEmptyMessage( MSG_DECREASE_COUNTER );
			        	}
			        }
		    	}
		    	catch( Exception e )
		    	{
		    		Logging.DEBUG_OUT("ShowBGView bg thread Exception:" + e);
		    	}
		    }
		});
		
		// -- and start it
		background.start();
	}




}
