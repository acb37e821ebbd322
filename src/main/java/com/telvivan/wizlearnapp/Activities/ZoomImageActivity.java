/*
 * Shows one image file full screen and lets the user drag it with one finger and pinch-zoom it
 * with two by editing an image matrix. onCreate reads the file path and the lesson and resource
 * ids from the intent, or shows a placeholder drawable instead. When the activity is destroyed
 * with both ids set, the whole minutes spent viewing are sent through UploadManager. onPause
 * deletes the file's plain copy through FileCipher and leaves the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.FileCipher;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import lib.http.upload.UploadCallback;
import lib.http.upload.UploadManager;

import java.io.File;
import java.io.IOException;

public class ZoomImageActivity extends AppCompatActivity implements View.OnTouchListener
{
	private boolean isLesson;
	/**
	 * currentMatrix is what the view shows, and savedMatrix is a snapshot taken at the start of a
	 * gesture. Each MOVE rebuilds currentMatrix from the snapshot, so changes within one gesture
	 * do not compound.
	 */
	Matrix currentMatrix = new Matrix ();
	Matrix savedMatrix = new Matrix ();
	// 0 = none, 1 = drag, 2 = zoom
	int touchMode = 0;

	// This is used to track the distance between two fingers.
	float oldDistance = 1.0f;
	// This is used to track the coordinate of first finger
	PointF startPoint = new PointF ();
	// This is used to track the coordinates of the pinch center
	PointF midPoint = new PointF ();
	private ImageView imageView = null;
	private ImageView unsupportedImageView = null;
	private long startTime;
	private long endTime;
	private String lessonId;
	private String resourceId;

	@Override
	@SuppressLint ("NewApi")
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.zoom_image_layout);
		imageView = (ImageView) findViewById (R.id.zoom_image);
		imageView.setOnTouchListener (this);
		unsupportedImageView = (ImageView) findViewById (R.id.zoom_unsupport_image);
		lessonId = getIntent ().getStringExtra ("les_id");
		resourceId = getIntent ().getStringExtra ("res_id");
		isLesson = getIntent ().getBooleanExtra ("is_lesson", false);

		String filePath = getIntent ().getStringExtra ("image_uri");
		// The res_id extra is read both as the string resourceId and as an int drawable id. A
		// nonzero int shows the placeholder and returns early, which skips the timer and the
		// action bar setup.
		int imagePlaceHolder = getIntent ().getIntExtra ("res_id", 0);

		if (imagePlaceHolder != 0)
		{
			unsupportedImageView.setVisibility (View.VISIBLE);
			imageView.setVisibility (View.GONE);
			unsupportedImageView.setBackground (getResources ().getDrawable (imagePlaceHolder));
			return;
		}

		final File imageFile = new File (filePath);
		// A missing file leaves the image view empty, but the timer and the action bar are still
		// set up.
		if (imageFile.exists ())
		{
			// Called from onCreate on the main thread, runOnUiThread runs the decode immediately
			// instead of later.
			runOnUiThread (new Runnable ()
			{
				@Override
				public void run ()
				{
					try
					{
						Bitmap bitmap = BitmapFactory.decodeFile (imageFile.getAbsolutePath ());
						imageView.setImageBitmap (bitmap);
					}
					catch (OutOfMemoryError ex)
					{
						// An image too large to decode shows a toast and leaves the view empty.
						Toast.makeText (ZoomImageActivity.this, R.string.no_enough_memory, Toast.LENGTH_SHORT).show ();
					}
				}
			});
		}

		startTime = System.currentTimeMillis ();
		ActionBar actionbar = getSupportActionBar ();
		actionbar.setTitle ("Image View");
		actionbar.setDisplayHomeAsUpEnabled (true);
	}

	@Override
	protected void onDestroy ()
	{
		// Duration is reported only when both ids came in the intent.
		if (lessonId != null && resourceId != null)
		{
			recordDuration ();
		}
		super.onDestroy ();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId ();
		switch (id)
		{
			case android.R.id.home:
				onBackPressed ();
				return true;
		}
		return super.onOptionsItemSelected (item);
	}

	@Override
	public void onPause ()
	{
		String fileName = getIntent ().getStringExtra ("image_uri");
		try
		{
			// The same image_uri path that was displayed is passed for deletion.
			FileCipher.deletePlainCopy(fileName);
		}
		catch (IOException e)
		{
			e.printStackTrace ();
		}
		// onBackPressed here leaves the screen whenever the activity is paused, so it never comes
		// back to a deleted copy.
		onBackPressed ();
		super.onPause ();
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();
	}

	@Override
	public boolean onTouch (View v, MotionEvent event)
	{
		final ImageView view = (ImageView) v;
		// MATRIX scale type is needed for setImageMatrix to take effect, and it is set again on
		// every touch.
		view.setScaleType (ImageView.ScaleType.MATRIX);
		String[] ACTION_STATES = {
				"DOWN",
				"UP",
				"MOVE",
				"CANCEL",
				"OUTSIDE",
				"POINTER_DOWN",
				"POINTER_UP",
				"7?",
				"8?",
				"9?"
		};
		StringBuilder builder = new StringBuilder ();
		int action = event.getAction ();
		// Masking removes the pointer index bits, so a second finger's POINTER_DOWN still yields
		// 5, an index into ACTION_STATES.
		int actionCode = action & MotionEvent.ACTION_MASK;
		builder.append ("event ACTION_").append (ACTION_STATES[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP)
		{
			builder.append ("(pid ").append (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			builder.append (")");
		}
		builder.append ("[");
		for (int i = 0; i < event.getPointerCount (); i++)
		{
			builder.append ("#").append (i);
			builder.append ("(pid ").append (event.getPointerId (i));
			builder.append (")=").append ((int) event.getX (i));
			builder.append (",").append ((int) event.getY (i));
			if (i + 1 < event.getPointerCount ()) builder.append (";");
		}
		builder.append ("]");
		switch (event.getAction () & MotionEvent.ACTION_MASK)
		{
			// The first finger down saves the matrix and the touch point and enters drag mode.
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set (currentMatrix);
				startPoint.set (event.getX (), event.getY ());
				Log.d ("Touch", "mode=DRAG");
				touchMode = 1;
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture and keeps the last matrix; a remaining finger
			// does not drag again until a new DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				Log.d ("Touch", "mode=NONE");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Calculate distance between the two fingers
				oldDistance = spacing (event);
				Log.d ("Touch", "oldDist=" + oldDistance);
				// Fingers closer than 5 pixels are ignored, so the zoom ratio never divides by a
				// near-zero distance.
				if (oldDistance > 5f)
				{
					savedMatrix.set (currentMatrix);

					// Current coordiantes of middle point
					midPoint.set ((event.getX (0) + event.getX (1)) / 2, (event.getY (0) + event.getY (1)) / 2);
					touchMode = 2;
					Log.d ("Touch", "mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1)
				{
					currentMatrix.set (savedMatrix);
					// The shift is the total offset from the DOWN point, e.g. moving from
					// (100,200) to (130,180) shifts the saved matrix by (30,-20).
					currentMatrix.postTranslate (event.getX () - startPoint.x, event.getY () - startPoint.y);
				}
				else if (touchMode == 2)
				{
					float newDistance = spacing (event);
					Log.d ("Touch", "newDist=" + newDistance);
					if (newDistance > 5f)
					{
						currentMatrix.set (savedMatrix);
						// The scale is relative to the spread at POINTER_DOWN, e.g. 200 px
						// widening to 300 px gives 1.5, applied around the midpoint fixed at that
						// moment.
						float scale = (newDistance / oldDistance);
						currentMatrix.postScale (scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
		}
		view.setImageMatrix (currentMatrix);
		// Consuming every event keeps the whole gesture coming to this listener.
		return true;
	}

	/**
	 * Activator for recording access duration of resources.
	 */
	public void recordDuration ()
	{
		endTime = System.currentTimeMillis ();
		// Whole minutes of elapsed time, e.g. 4,530,000 ms (75.5 min) gives 75.
		int duration = (int) ((endTime - startTime) / (1000 * 60));
		String path;
		// isLesson chooses between the lesson-resource and the course-resource duration URL; both
		// receive the same ids and the minute count as text.
		if (isLesson)
		{
			path = UrlBuilder.buildResourceAccessDurationUrl (this, lessonId, resourceId, "" + duration);
		}
		else
		{
			path = UrlBuilder.buildCourseResourceDurationUrl (this, lessonId, resourceId, "" + duration);
		}

		// The response is ignored, so nothing is retried if the upload fails.
		UploadManager.getInstance ().request (path, new UploadCallback ()
		{
			@Override
			public void onResponse (String response, Object info) { }
		});
	}

	/**
	 * Determine the space between the first two fingers
	 */
	@SuppressLint ("FloatMath")
	private float spacing (MotionEvent event)
	{
		// Only pointers 0 and 1 are measured, so the event must hold at least two; offsets of 3
		// and 4 give a spacing of 5.
		float x = event.getX (0) - event.getX (1);
		float y = event.getY (0) - event.getY (1);
		return (float) Math.sqrt (x * x + y * y);
	}
}
