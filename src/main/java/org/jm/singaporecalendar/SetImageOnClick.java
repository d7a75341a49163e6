/*
 * doInBackground returns null at once, so the task only serves to run onPostExecute on the UI
 * thread after execute. There the view's click listener is replaced by an ImageOnClickListener
 * built from the name and Intent kept by the constructor.
 */
package org.jm.singaporecalendar;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Rebinds one month thumbnail's click, on the UI thread, to the month image named for the current
 * setting.
 */
public class SetImageOnClick extends AsyncTask<Object, Void, Void>
{

    private ImageView   imageView;
    private String      imageName;
    private Intent      monthIntent;


    public SetImageOnClick(ImageView image, String strImageName, Intent newIntent)
    {
        imageView = image;
        imageName = strImageName;
        monthIntent = newIntent;
    }


    @Override
    protected Void doInBackground(Object... params)
    {
        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        // on click event
        imageView.setOnClickListener(new ImageOnClickListener(imageName, monthIntent));
    }

}
