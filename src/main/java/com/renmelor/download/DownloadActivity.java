/*
 * init runs on the GL thread. It downloads and unpacks the archive there when forced or when the
 * marker file is absent, then hands one step to the UI thread: show a ShowBGView, or report
 * RESULT_CANCELED. Success is reported later, when the view calls setState(3). The marker is
 * deleted before any download and created only at the end, so an interrupted download is repeated
 * on the next launch. The static mainActivity lets views reach the instance until
 * destroyDownloadActvity clears it.
 */
package com.renmelor.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

// The download screen: it brings the game content, one zip archive from the content server, into
// the asset path, shows the title view and tells the game the outcome.
public class DownloadActivity
{
	// Written once the content is wholly in the asset path.
	private static final String CONTENT_PRESENT = ".content";

	/**
	 * Every constructor overwrites this, so the newest instance is the one views find.
	 */
	private static DownloadActivity mainActivity;

	/**
	 * This is package-private so that CustomView can read it.
	 */
	String titleImage;
	/**
	 * Names are joined to this with new File(parent, child), so a trailing slash makes no
	 * difference. setAssetPath must set it before init.
	 */
	private String assetPath;
	private boolean forceDownload;
	private IDownloadActivity listener;
	/**
	 * This is created on the UI thread only when init did not fail, so it stays null after a
	 * failure.
	 */
	private ShowBGView view;

	public DownloadActivity(Activity activity, String titleImage)
	{
		this.titleImage = titleImage;
		mainActivity = this;
	}

	public static DownloadActivity getMainActivity()
	{
		return mainActivity;
	}

	/**
	 * forceDownload: download even when the content is present.
	 */
	public void setAssetPath(String assetPath, boolean forceDownload)
	{
		this.assetPath = assetPath;
		this.forceDownload = forceDownload;
	}

	/**
	 * This is called on the GL thread. The title view is shown, or the failure told, on the UI thread.
	 */
	public void init(final Activity activity, IDownloadActivity listener, Context context, GL10 gl)
	{
		this.listener = listener;
		// This is the default next step; the catch below swaps it for the failure report.
		Runnable next = new Runnable()
		{
			public void run()
			{
				view = new ShowBGView(activity);
				view.init();
			}
		};
		try
		{
			// The download blocks the GL thread until it ends, because it runs inline here.
			if (forceDownload || !new File(assetPath, CONTENT_PRESENT).exists())
			{
				download(context);
			}
		}
		catch (Exception e)
		{
			// Any failure lands here, from the meta-data lookup to the unpacking. Once the marker
			// has been deleted it stays absent.
			Logging.DEBUG_OUT("download failed: " + e);
			next = new Runnable()
			{
				public void run()
				{
					DownloadActivity.this.listener.onResult(assetPath, Activity.RESULT_CANCELED);
				}
			};
		}
		// The step is posted rather than called so that view creation and the listener both run on
		// the UI thread.
		activity.runOnUiThread(next);
	}

	private void download(Context context) throws Exception
	{
		// The address is read from the manifest meta-data key content_url.
		String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("content_url");
		Logging.DEBUG_OUT("downloading " + url + " to " + assetPath);
		File present = new File(assetPath, CONTENT_PRESENT);
		File archive = new File(assetPath, "content.zip");
		// The marker is deleted first so that a failure anywhere below leaves no marker.
		present.delete();
		archive.getParentFile().mkdirs();
		// The whole archive goes to disk before unpacking, because ZipFile reads from a file.
		copy(new URL(url).openStream(), archive);
		try (ZipFile zip = new ZipFile(archive))
		{
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				// Entry names join assetPath as they stand; for example sub/more.txt lands in
				// assetPath/sub/more.txt.
				File file = new File(assetPath, entry.getName());
				// The parent is made for every entry, so a file needs no earlier directory entry.
				file.getParentFile().mkdirs();
				if (!entry.isDirectory())
				{
					copy(zip.getInputStream(entry), file);
				}
			}
		}
		archive.delete();
		// The marker is written only after every entry is out and the archive is gone.
		present.createNewFile();
	}

	private static void copy(InputStream in, File file) throws IOException
	{
		// Both streams are closed, including the one passed in, even when the copy fails.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			// The loop stops at end of stream (-1); with an 8192-byte buffer, read never returns
			// 0.
			for (int n; (n = input.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
		}
	}

	public void onResume()
	{
		// Until the title view exists, or after a failure, a resume does nothing.
		if (view != null)
		{
			view.resume();
		}
	}

	// 3 is the success state, which the title view sets once it has shown.
	public void setState(int state)
	{
		// Any other state is ignored. listener must already be set by init.
		if (state == 3)
		{
			listener.onResult(assetPath, Activity.RESULT_OK);
		}
	}

	public void destroyDownloadActvity()
	{
		if (view != null)
		{
			view.clean();
			view = null;
		}
		// The static field is cleared whichever instance it holds, even one newer than this. A
		// second call only repeats this step.
		mainActivity = null;
	}
}
