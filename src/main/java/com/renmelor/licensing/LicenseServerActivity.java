/*
 * A single shared instance runs the check. initLicenseServerActivity builds a LicenseChecker
 * around a ServerManagedPolicy and passes itself as the callback. Whichever of allow, dontAllow or
 * applicationError answers records the result and posts it to the game's callback on the UI
 * thread. LastCheckPointCheck lets the game read the recorded result again later.
 */
package com.renmelor.licensing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

// Runs the licence check through the licensing library and hands its outcome to the game.
public class LicenseServerActivity implements LicenseCheckerCallback
{
	/**
	 * The instance is created eagerly, so all callers share one checker, callback and result; a
	 * second init replaces the first callback.
	 */
	private static final LicenseServerActivity instance = new LicenseServerActivity();

	private LicenseChecker checker;
	private ILicenseServerActivityCallback callback;
	private Handler handler;
	private boolean allowed = false;

	public static LicenseServerActivity getInstance()
	{
		return instance;
	}

	/**
	 * Starts the check and returns; the outcome is posted to the UI thread later.
	 */
	public void initLicenseServerActivity(Activity activity, Context context, ILicenseServerActivityCallback callback,
			byte[] salt, String packageName, String publicKey, String deviceId)
	{
		this.callback = callback;
		// The handler is tied to the main looper, so the outcome reaches the UI thread whichever
		// thread the library answers on.
		handler = new Handler(activity.getMainLooper());
		// The result is reset so that an earlier allow does not outlast a new check.
		allowed = false;
		checker = new LicenseChecker(context,
				new ServerManagedPolicy(context, new AESObfuscator(salt, packageName, deviceId)), publicKey);
		// Callback and handler are set before this call because the answer may arrive during it.
		checker.checkAccess(this);
	}

	// True only once the check has allowed.
	public boolean LastCheckPointCheck()
	{
		return allowed;
	}

	public void destroyLicenseServerActvity()
	{
		// Only the checker is released; callback, handler and result stay. A repeated call does
		// nothing.
		if (checker != null)
		{
			checker.onDestroy();
			checker = null;
		}
	}

	public void allow(int reason)
	{
		// The reason is ignored, so every allow counts.
		post(true);
	}

	public void dontAllow(int reason)
	{
		post(false);
	}

	public void applicationError(int errorCode)
	{
		// An error is handled exactly like a refusal.
		post(false);
	}

	private void post(final boolean licensed)
	{
		// The result is recorded before posting, so LastCheckPointCheck sees it even before the UI
		// thread runs the callback.
		allowed = licensed;
		handler.post(new Runnable()
		{
			public void run()
			{
				if (licensed)
				{
					callback.onLicenseResultStart();
				}
				else
				{
					callback.onLicenseResultEnd();
				}
			}
		});
	}
}
