package com.google.android.vending.licensing;

import android.content.Context;

// Stand-in for Google Play's licensing library, which no registry serves. There is no licence
// server here: every check is answered "not licensed".
public class LicenseChecker
{
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// The check refuses at once without asking any server, unlike the real checker.
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy()
	{
	}
}
