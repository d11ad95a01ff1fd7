/*
 * Implemented by the game to learn whether the content under assetPath is ready.
 */
package com.renmelor.download;

// Told the outcome of the download screen, on the UI thread: -1 (Activity.RESULT_OK) is success.
public interface IDownloadActivity
{
	public void onResult(String assetPath, int result);
}
