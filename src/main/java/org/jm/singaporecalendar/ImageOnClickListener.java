/*
 * Click handler that sets a fixed image name as the "imageName" extra on a given intent and
 * launches it.
 */
package org.jm.singaporecalendar;

import android.content.Intent;
import android.view.View;

public class ImageOnClickListener implements View.OnClickListener
{

    private String	imageName;
    private Intent	monthIntent;


    public ImageOnClickListener(String strImageName, Intent newIntent)
    {
        this.imageName = strImageName;
        monthIntent = newIntent;

    }


    @Override
    public void onClick(View v)
    {

        // go to next monthly activity
        monthIntent.putExtra("imageName", imageName);
        // Launches through the clicked view's context, so no activity is stored.
        v.getContext()
            .startActivity(monthIntent);
    }

}
