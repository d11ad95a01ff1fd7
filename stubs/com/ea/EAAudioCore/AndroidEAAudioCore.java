package com.ea.EAAudioCore;

// Stand-in for the engine's audio core: nothing to start or stop here.
public class AndroidEAAudioCore
{
	public static void Startup()
	{
	}

	public static void Shutdown()
	{
	}
}
