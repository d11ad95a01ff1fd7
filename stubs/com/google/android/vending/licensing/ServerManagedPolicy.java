package com.google.android.vending.licensing;

import android.content.Context;

// Stand-in for Google Play's licensing library: the policy, with the answers obfuscated.
public class ServerManagedPolicy implements Policy
{
	/**
	 * Both arguments are ignored, whereas the real policy stores answers through them.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
