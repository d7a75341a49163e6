/*
 * Country, language and year live in this one Application object, so every screen sees the same
 * choice. The setters change memory only; saving takes a separate writeToFile call with a line the
 * caller builds. Image names are built from the fields at call time, so a setter must run before
 * getMonthName for a new choice to show. Reading swallows file errors, while writing throws them.
 */
package org.jm.singaporecalendar;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The application: holds the chosen country, language and year, keeps the config line
 * "country,language,year,count" in a private file, and names and decodes the calendar images.
 */
public class GlobalClass extends Application
{

	private static final String CONFIG_FILE = "config.txt";

	// the defaults of the config line "sg,cn,16,1"
	private String country = "sg";
	private String language = "cn";
	private String year = "16";

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getYear()
	{
		return year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	// read the config line, or "" when none is stored
	public String readFromFile(Context context)
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.openFileInput(CONFIG_FILE))))
		{
			String line = reader.readLine();
			// An empty file gives a null line and so also gives "". Only the first line is ever
			// read.
			return line == null ? "" : line;
		}
		catch (IOException e)
		{
			// A missing file, as on first launch, throws FileNotFoundException, which is an
			// IOException and ends up here.
			return "";
		}
	}

	// replace the config line
	public void writeToFile(String data)
	{
		// MODE_PRIVATE truncates rather than appends, so the file only ever holds the last line
		// written.
		try (OutputStreamWriter writer = new OutputStreamWriter(
				openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)))
		{
			writer.write(data);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// the thumbnail of one month, the same for every setting
	public String getThumbnailName(int month)
	{
		return "thumb" + month;
	}

	// the calendar of one month for the current setting, for example "sgcn16_1"
	public String getMonthName(int month)
	{
		return country + language + year + "_" + month;
	}

	// decode at the largest power-of-two sample size that keeps at least the requested size
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decodeResource fills only outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		// For a 240 x 340 image and a 120 x 170 request, 240/2 and 340/2 still meet it, so the
		// sample becomes 2. Then 240/4 is 60, below 120, so the loop stops and the result is 120
		// wide.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
		{
			inSampleSize *= 2;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
