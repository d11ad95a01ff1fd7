package com.renmelor.licensing;

// The outcome of the licence check, on the UI thread.
public interface ILicenseServerActivityCallback
{
	// The check allowed.
	public void onLicenseResultStart();

	// The check refused, or failed.
	public void onLicenseResultEnd();
}
