package com.ea.blast;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

// Stand-in for the engine's base activity: it shows the engine's game view in a frame; the engine
// that draws into the view is not here.
public class MainActivity extends Activity
{
	public static MainActivity instance;
	public GLSurfaceView mGLView;
	public FrameLayout mFrameLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		mGLView = new GLSurfaceView(this);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(mGLView);
		setContentView(mFrameLayout);
	}
}
