// Small replacement for the com.imagezoom pinch-zoom library, not the real one, written from its
// callers: pinch scales the image within MIN_ZOOM and MAX_ZOOM of its starting size, and a single
// tap is reported as fractions of the image.
package com.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageAttacher implements View.OnTouchListener
{
	public static float MAX_ZOOM = 3.0f;
	public static float MIN_ZOOM = 1.0f;

	public interface OnMatrixChangedListener
	{
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener
	{
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;
	// scale against the starting size
	private float zoom = 1.0f;
	private OnMatrixChangedListener matrixListener;
	private OnPhotoTapListener tapListener;

	public ImageAttacher(ImageView view)
	{
		imageView = view;
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
					@Override
					public boolean onScale(ScaleGestureDetector detector)
					{
						float target = Math.max(MIN_ZOOM,
								Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
						matrix.postScale(target / zoom, target / zoom,
								detector.getFocusX(), detector.getFocusY());
						zoom = target;
						imageView.setImageMatrix(matrix);
						if (matrixListener != null)
						{
							matrixListener.onMatrixChanged(getDisplayRect());
						}
						return true;
					}
				});
		tapDetector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						RectF rect = getDisplayRect();
						if (tapListener != null && rect != null && rect.contains(e.getX(), e.getY()))
						{
							tapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
									(e.getY() - rect.top) / rect.height());
						}
						return true;
					}
				});
		view.setOnTouchListener(this);
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener)
	{
		matrixListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener)
	{
		tapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// the first touch takes over the view's own fitting as the starting matrix
		if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
		{
			matrix.set(imageView.getImageMatrix());
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageMatrix(matrix);
		}
		// Only pinch zoom and single tap are handled in this stub, whereas the library also pans
		// the image on drag and zooms on double tap.
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	// the image's rectangle on the view, or null with no image
	private RectF getDisplayRect()
	{
		Drawable drawable = imageView.getDrawable();
		if (drawable == null)
		{
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}
}
