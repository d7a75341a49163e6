package org.jm.singaporecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

/**
 * Start page with twelve month thumbnails and country, language and year pickers. It keeps the
 * settings and the open counter in the config file through GlobalClass.
 */
public class MainPage extends ActionBarActivity
{

	// hold the global variables
	private GlobalClass objGlobal;
	private Intent monthIntent;
	private int openCount = 1;
	private boolean showInterstitialAd = false;
	private String android_id;
	InterstitialAd mInterstitialAd;
	private Handler handler;
	private Handler handlerFullScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		objGlobal = (GlobalClass) getApplicationContext();

		// Get the unique IDof the device
		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// read the conf
		String strConfigText = objGlobal.readFromFile(this);
		List<String> configFields = null;

		// default config
		String defaultConfig = "sg,cn,16,1";
		// The config is "country,language,year,count". An empty file falls back to the default
		// line. Fewer than four fields, or a non-numeric count, throws below.
		if (!strConfigText.isEmpty())
			configFields = Arrays.asList(strConfigText.split("\\s*,\\s*"));
		else
			configFields = Arrays.asList(defaultConfig.split("\\s*,\\s*"));

		// if the count reach limit. will show Ad
		openCount = Integer.parseInt(configFields.get(3));
		// The counter cycles 1, 2, 3. A stored 3 gives 3 + 1 > 3, so it resets to 1 and the full
		// screen ad is shown on this opening. A stored 1 becomes 2.
		if(openCount + 1 > 3)
		{
			openCount = 1;
			showInterstitialAd = true;
		}
		else
		{
			openCount++;
		}

		Spinner spinnerCountry = (Spinner) findViewById(R.id.country_spinner);
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.lang_spinner);
		Spinner spinnerYear = (Spinner) findViewById(R.id.year_spinner);
		// These calls set GlobalClass values from the stored config, so they must run before the
		// save below.
		initCountryDropDown(spinnerCountry, configFields.get(0));
		initLanguageDropDown(spinnerLanguage, configFields.get(1));
		initYearDropDown(spinnerYear, configFields.get(2));

		// save the default to file
		objGlobal.writeToFile(objGlobal.getCountry() + ","
				+ objGlobal.getLanguage() + "," + objGlobal.getYear()+ ","
						+ openCount);

		// the monthly activity
		monthIntent = new Intent(this, MonthlyActivity.class);

		// get the container
		LinearLayout layoutRows;
		layoutRows = (LinearLayout) findViewById(R.id.LinearFirstRow);

		// initialize each imageview with each layout
		for (int i = 1; i <= 12; i++)
		{
			// make it either this row should render or second row
			if (i == 4)
			{
				layoutRows = (LinearLayout) findViewById(R.id.LinearSecondRow);
			}
			else if (i == 7)
			{
				layoutRows = (LinearLayout) findViewById(R.id.LinearThirdRow);
			}
			else if (i == 10)
			{
				layoutRows = (LinearLayout) findViewById(R.id.LinearForthRow);
			}

			ImageView image = new ImageView(this);
			// The task adds the ImageView to the row only once its bitmap is decoded, not here.
			new SetMonthlyImage(image, layoutRows, i, objGlobal, this, monthIntent).execute();
		}

		// admob banner
		handler = new Handler();
		// Ads load after a one second delay. The interstitial object is created only inside this
		// runnable.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Ads
				// Look up the AdView as a resource and load a request.
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);

				// full screen ad
				mInterstitialAd = new InterstitialAd(MainPage.this);
				mInterstitialAd.setAdUnitId(getString(R.string.strInterstitialAd));
				requestNewInterstitial();
			}
		}, 1000);
		
		handlerFullScreen = new Handler();
		// This runs four seconds after the runnable above and reads mInterstitialAd without a null
		// check. It relies on that runnable having already run.
		handlerFullScreen.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The ad shows only on the opening where the counter wrapped, and only if it
				// finished loading within the delay.
				if (mInterstitialAd.isLoaded() && showInterstitialAd)
				{
					mInterstitialAd.show();
				}
			}
		}, 5000);

	}

	@Override
	protected void onDestroy()
	{
		// drop the pending ad callbacks so they don't run once the page is gone
		handler.removeCallbacksAndMessages(null);
		handlerFullScreen.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main_page, menu);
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
			// This ends the whole process, not just this activity.
			System.exit(0);
		}
		else if (id == R.id.action_more_app)
		{
			// The market: scheme needs a store app. When nothing handles it, the web page is
			// opened instead.
			try
			{
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Example Studio")));
			}
			catch (ActivityNotFoundException e)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en")));
			}
		}

		return super.onOptionsItemSelected(item);
	}

	// populate the Country drop down
	public void initCountryDropDown(Spinner spinner, String defaultCountry)
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.country_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// set the default value for the drop down
		if (defaultCountry.compareTo("my") == 0)
		{
			spinner.setSelection(adapter.getPosition("Malaysia"));
			objGlobal.setCountry("my");
		}
		else
		{
			spinner.setSelection(adapter.getPosition("Singapore"));
		}


		// check if there is any changes
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id)
			{
				String strcountry = "";

				// get the selected country value
				if (((String) parentView.getItemAtPosition(position))
						.compareTo("Malaysia") == 0)
				{
					getSupportActionBar().setTitle("Malaysia Calendar");
					strcountry = "my";
				}
				else
				{
					getSupportActionBar().setTitle("Singapore Calendar");
					strcountry = "sg";
				}

				objGlobal.setCountry(strcountry);
				// Each change rewrites the whole config line, keeping the current counter so the
				// ad cycle is not reset.
				objGlobal.writeToFile(objGlobal.getCountry() + ","
						+ objGlobal.getLanguage() + "," + objGlobal.getYear()
						+ "," + openCount);
				
				resetImageFunction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}

		});
	}

	// populate the language drop down
	private void initLanguageDropDown(Spinner spinner, String defaultLang)
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.lang_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// set the default value for the drop down
		if (defaultLang.compareTo("en") == 0)
		{
			spinner.setSelection(adapter.getPosition("English"));
			objGlobal.setLanguage("en");
		}
		else
			spinner.setSelection(adapter.getPosition("Chinese"));

		// check if there is any changes
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id)
			{
				String strLanguage = "";

				// get the selected language value
				if (((String) parentView.getItemAtPosition(position))
						.compareTo("Chinese") == 0)
				{
					strLanguage = "cn";
				}
				else
				{
					strLanguage = "en";
				}

				objGlobal.setLanguage(strLanguage);
				objGlobal.writeToFile(objGlobal.getCountry() + ","
						+ objGlobal.getLanguage() + "," + objGlobal.getYear()
						+ "," + openCount);
				resetImageFunction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}

		});

	}

	// populate the year drop down
	private void initYearDropDown(Spinner spinner, String defaultYear)
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.year_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// set the default value for the drop down
		if (defaultYear.compareTo("16") == 0)
		{
			spinner.setSelection(adapter.getPosition("2016"));
			objGlobal.setYear("16");
		}
		else
		{
			spinner.setSelection(adapter.getPosition("2017"));
			objGlobal.setYear("17");
		}

		// check if there is any changes
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id)
			{
				String strYear = "";

				// get the selected year value
				if (((String) parentView.getItemAtPosition(position))
						.compareTo("2017") == 0)
				{
					strYear = "17";
				}
				else
				{
					strYear = "16";
				}

				objGlobal.setYear(strYear);

				// save the config to file
				objGlobal.writeToFile(objGlobal.getCountry() + ","
						+ objGlobal.getLanguage() + "," + objGlobal.getYear()
						+ "," + openCount);

				resetImageFunction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}

		});

	}

	/**
	 * This is an overload taking the message text, not the framework's int-id callback. The Ok
	 * button only closes the dialog.
	 */
	public Dialog onCreateDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Set the AlertDialog Message
		builder.setMessage(message).setPositiveButton("Ok",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Rebinds each month thumbnail's click target after a setting changes. Child indices 0-2 of
	 * each row map to months row offset + 1 to + 3, for example fourth row child 0 is month 10.
	 */
	public void resetImageFunction()
	{
		ImageView imageview;
		LinearLayout layoutRows;
		layoutRows = (LinearLayout) findViewById(R.id.LinearForthRow);

		// Nothing is rebound while the fourth row is still empty, such as before the startup tasks
		// have added their images.
		if (layoutRows.getChildCount() > 0)
		{
			for (int i = 0; i < 3; i++)
			{

				imageview = (ImageView) layoutRows.getChildAt(i);

				new SetImageOnClick(imageview, objGlobal.getMonthName(i + 10),
						monthIntent).execute();

			}

			layoutRows = (LinearLayout) findViewById(R.id.LinearFirstRow);

			for (int i = 0; i < 3; i++)
			{

				imageview = (ImageView) layoutRows.getChildAt(i);

				new SetImageOnClick(imageview, objGlobal.getMonthName(i + 1),
						monthIntent).execute();

			}

			layoutRows = (LinearLayout) findViewById(R.id.LinearSecondRow);

			for (int i = 0; i < 3; i++)
			{

				imageview = (ImageView) layoutRows.getChildAt(i);

				new SetImageOnClick(imageview, objGlobal.getMonthName(i + 4),
						monthIntent).execute();

			}

			layoutRows = (LinearLayout) findViewById(R.id.LinearThirdRow);

			for (int i = 0; i < 3; i++)
			{

				imageview = (ImageView) layoutRows.getChildAt(i);

				new SetImageOnClick(imageview, objGlobal.getMonthName(i + 7),
						monthIntent).execute();

			}

		}
	}

	/**
	 * Click handler for the holiday buttons. The image name is prefix plus the two digit year, for
	 * example "sgph" + "16" = "sgph16". An unmatched id keeps "sgph16".
	 */
	public void openHoliday(View v)
	{
		// make it default to sg public holiday

		String strImageName = "sgph16";

		switch (v.getId())
		{
			case R.id.btnSGPH:
				strImageName = "sgph" + objGlobal.getYear();
				break;
			case R.id.btnMYPH:
				strImageName = "myph" + objGlobal.getYear();
				break;
			case R.id.btnSGSH:
				strImageName = "sgsh" + objGlobal.getYear();
				break;
			case R.id.btnMYSH:
				strImageName = "mysh" + objGlobal.getYear();
				break;
		}

		// Reuses the listener so the holiday image opens through the same shared month Intent.
		new ImageOnClickListener(strImageName, monthIntent).onClick(v);
	}
	
	/**
	 * The device's ANDROID_ID is registered as a test device for interstitial requests.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(android_id)
	        .build();

	    mInterstitialAd.loadAd(adRequest);
	}

}
