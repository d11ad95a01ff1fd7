package com.google.android.vending.licensing;

// Stand-in for Google Play's licensing library: how a check answers.
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
