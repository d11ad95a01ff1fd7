package com.ea.EAIO;

import android.content.Context;

// Stand-in for the engine's file system layer: nothing to start or stop here.
public class EAIO
{
	public static void Startup(Context context)
	{
	}

	public static void Shutdown()
	{
	}
}
