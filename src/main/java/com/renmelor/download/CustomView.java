/*
 * A full-screen view for the download screen: init reads the image name from the current
 * DownloadActivity, sets that asset as the background and lays itself over the activity's content;
 * clean takes it off again.
 */
package com.renmelor.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

// A view of the download screen: it covers the download surface with the title image from the
// app's assets.
public class CustomView extends View
{
	protected Context context;

	public CustomView(Context context)
	{
		super(context);
	}

	public void init()
	{
		// This needs a live DownloadActivity; after destroyDownloadActvity getMainActivity is null
		// and this line throws.
		String title = DownloadActivity.getMainActivity().titleImage;
		try
		{
			// A missing or unreadable asset only costs the background, and the view is still
			// added.
			setBackground(Drawable.createFromStream(context.getAssets().open(title), title));
		}
		catch (IOException e)
		{
			Logging.DEBUG_OUT("CustomView: no title image " + title + ": " + e);
		}
		((Activity) context).addContentView(this,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * This is valid only after init, because an unattached view has no parent to cast.
	 */
	public void clean()
	{
		((ViewGroup) getParent()).removeView(this);
	}
}
