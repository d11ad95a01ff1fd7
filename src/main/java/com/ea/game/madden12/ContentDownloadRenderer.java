/*
 * GL callbacks for the download screen: only the first onSurfaceCreated passes its GL to the game
 * to start the download, and every frame is a bare clear to the current clear colour.
 */
package com.ea.game.madden12;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Renderer of the download screen: its first surface starts the download, and it clears each frame.
public class ContentDownloadRenderer implements GLSurfaceView.Renderer
{
	private Madden12 game;
	private boolean started = false;

	public ContentDownloadRenderer(Madden12 game)
	{
		this.game = game;
	}

	// The surface is created again after it was lost, but the download starts once.
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (!started)
		{
			// The flag is set before the call, so a start that throws is not retried on a later
			// surface.
			started = true;
			game.startDownloadActivity(gl);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
