package org.jm.singaporecalendar;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.imagezoom.ImageAttacher;

/**
 * Shows one calendar image, named by the "imageName" extra, with pinch zoom.
 */
public class MonthlyActivity extends ActionBarActivity
{

	Bitmap bitmap;
	private GlobalClass objGlobal;
	private String imageName;
	private ImageView imageView;
	private Matrix matrix = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthly);

		objGlobal = (GlobalClass) getApplicationContext();

		// The screen size is passed as the requested size for the decode.
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = getResources().getDisplayMetrics().heightPixels;

		// get image from other activity
		imageName = getIntent().getStringExtra("imageName");

		// get resource id
		final int resID = getResources().getIdentifier(imageName, "drawable",
				"org.jm.singaporecalendar");

		imageView = ((ImageView) findViewById(R.id.montlyCalendar));

		// resize the bitmap
		bitmap = GlobalClass.decodeSampledBitmapFromResource(
				getResources(), resID, width, height);

		imageView.setImageBitmap(bitmap);

		usingSimpleImage(imageView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_monthly, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Quit the application
		if (id == R.id.action_quit)
		{
			System.exit(0);
		}

		return super.onOptionsItemSelected(item);
	}

	// release the bitmap when the activity goes away
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The view is detached before recycling so it never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void usingSimpleImage(ImageView imageView)
	{
		ImageAttacher mAttacher = new ImageAttacher(imageView);
		// These are static fields, so they apply to every ImageAttacher, and they are set after
		// this one is constructed.
		ImageAttacher.MAX_ZOOM = 3.0f; // Three times the current Size
		ImageAttacher.MIN_ZOOM = 0.5f; // Half the current Size
		MatrixChangeListener mMatrixListener = new MatrixChangeListener();
		// Both listeners are empty, so taps and zoom changes have no further effect.
		mAttacher.setOnMatrixChangeListener(mMatrixListener);
		PhotoTapListener mPhotoTap = new PhotoTapListener();
		mAttacher.setOnPhotoTapListener(mPhotoTap);
	}

	public class PhotoTapListener implements
			ImageAttacher.OnPhotoTapListener
	{

		@Override
		public void onPhotoTap(View view, float x, float y)
		{
		}

	}

	public class MatrixChangeListener implements
			ImageAttacher.OnMatrixChangedListener
	{

		@Override
		public void onMatrixChanged(RectF rect)
		{
		}

	}
}
