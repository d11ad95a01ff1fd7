package com.google.android.vending.licensing;

// Stand-in for Google Play's licensing library: obfuscates the policy's answers for one device.
public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
