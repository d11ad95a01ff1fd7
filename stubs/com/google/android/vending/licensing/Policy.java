package com.google.android.vending.licensing;

// Stand-in for Google Play's licensing library: the policy that keeps the answers.
public interface Policy
{
	/**
	 * The real Policy also declares allowAccess and processServerResponse.
	 */
	int NOT_LICENSED = 0x0231;
}
