/*
 * Loads one month thumbnail off the UI thread and then attaches it to a row. doInBackground finds
 * the drawable named by the thumbnail name for the index and decodes it against a 170 by 120
 * request. onPostExecute, on the UI thread, sets the bitmap, layout params and click handler, then
 * appends the view to the row.
 */
package org.jm.singaporecalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SetMonthlyImage extends AsyncTask<Object, Void, Bitmap>
{

    private ImageView   imageView;
    private LinearLayout    layoutRow;
    private Integer     imageIndex;
    private Context     curActivity;
    private GlobalClass objGlobal;
    private Intent      monthIntent;


    /**
     * The index is a month number, 1 to 12 from the main page loop, and picks both the thumbnail
     * and the month name passed on click.
     */
    public SetMonthlyImage(ImageView image, LinearLayout layout, Integer index, GlobalClass global, Context currentContext, Intent newIntent)
    {
        imageView = image;
        layoutRow = layout;
        imageIndex = index;
        curActivity = currentContext;
        objGlobal = global;
        monthIntent = newIntent;
    }


    @Override
    protected Bitmap doInBackground(Object... params)
    {
        // getIdentifier returns 0 when no drawable has this name.
        String thumbnailName = objGlobal.getThumbnailName(imageIndex);

        // find the resource id
        int resID = curActivity.getResources().getIdentifier(thumbnailName, "drawable", "org.jm.singaporecalendar");

        return GlobalClass.decodeSampledBitmapFromResource(curActivity.getResources(), resID, 170, 120);
    }


    @Override
    protected void onPreExecute()
    {

    }


    @Override
    protected void onPostExecute(Bitmap result)
    {

        // get the image based on the background thread
        imageView.setImageBitmap(result);

        // set the layout config for the image view
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17));

        // on click event
        imageView.setOnClickListener(new ImageOnClickListener(objGlobal.getMonthName(imageIndex), monthIntent));

        // add it
        layoutRow.addView(imageView);
    }

}
