package com.ea.InAppWebBrowser;

import android.app.Activity;
import android.widget.FrameLayout;

// Stand-in for the engine's in-game web browser: nothing to set up here.
public class BrowserAndroid
{
	public static void Init(Activity activity, FrameLayout frameLayout)
	{
	}
}
