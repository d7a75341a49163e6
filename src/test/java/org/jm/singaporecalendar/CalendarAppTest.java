/*
 * Robolectric tests that drive the real activities. Each test stores a config line, launches
 * MainPage from the manifest's launcher Intent, and then checks the spinners, the action bar
 * title, the saved config line and the Intents started by thumbnails, buttons and menu items.
 * Background tasks run inline and the main looper is idled by hand, so selections and posted
 * results settle before each assertion. On every opening the last field of the saved line is one
 * above the stored value and wraps to 1 after 3. The interstitial stub's log shows whether the ad
 * was shown.
 */
package org.jm.singaporecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.imagezoom.ImageAttacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CalendarAppTest
{
	/**
	 * Four rows of three thumbnails hold months 1 to 12 in reading order, so month = row * 3 +
	 * column + 1; row 3, column 2 gives 12 and row 1, column 1 gives 5.
	 */
	private static final int[] ROWS = {R.id.LinearFirstRow, R.id.LinearSecondRow, R.id.LinearThirdRow, R.id.LinearForthRow};
	private GlobalClass app;

	@Before
	public void setUp()
	{
		// AsyncTasks such as SetImageOnClick run their background step on the calling thread, so
		// only the main looper needs idling before their onPostExecute results show.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The manifest names GlobalClass as the application, so this cast holds; the tests then
		// share its config file with the activities.
		app = (GlobalClass) RuntimeEnvironment.getApplication();
	}

	// starts the launcher activity that the manifest names, with this config line stored
	private MainPage open(String config)
	{
		// The line is written before the activity is built because MainPage reads it during
		// startup.
		app.writeToFile(config);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() carries the activity through create, start, resume and becoming visible.
		MainPage page = (MainPage) Robolectric.buildActivity(MainPage.class, launch).setup().get();
		// Runs what startup posted, such as spinner selection callbacks and the thumbnail tasks'
		// onPostExecute.
		idle(Duration.ZERO);
		return page;
	}

	private static void idle(Duration duration)
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static String spinner(MainPage page, int id)
	{
		return (String) ((Spinner) page.findViewById(id)).getSelectedItem();
	}

	private static void select(MainPage page, int id, int position)
	{
		((Spinner) page.findViewById(id)).setSelection(position);
		idle(Duration.ZERO);
	}

	// taps the month thumbnail at this row and column, and gives the Intent it starts
	private static Intent tapThumbnail(MainPage page, int row, int column)
	{
		((LinearLayout) page.findViewById(ROWS[row])).getChildAt(column).performClick();
		// Returns and removes the oldest started Intent, or null when none was started, so each
		// tap is read exactly once.
		return shadowOf(page).getNextStartedActivity();
	}

	private static String month(MainPage page, int row, int column)
	{
		return tapThumbnail(page, row, column).getStringExtra("imageName");
	}

	// the status that System.exit is called with by the menu item
	@SuppressWarnings("removal")
	private static int quitStatus(Activity activity)
	{
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// -1 stays when System.exit is never reached.
		int[] status = {-1};
		// Replacing the security manager makes System.exit throw instead of ending the test JVM.
		// The empty checkPermission lets the finally block set the manager back to null.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(java.security.Permission permission)
			{
			}

			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				throw new SecurityException();
			}
		});
		try
		{
			activity.onOptionsItemSelected(menu.findItem(R.id.action_quit));
		}
		catch (SecurityException e)
		{
		}
		finally
		{
			System.setSecurityManager(null);
		}
		return status[0];
	}

	private static float scale(ImageView view)
	{
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	// two fingers on the view's middle row moving apart or together, from one span to another
	private static void pinch(ImageView view, float from, float to)
	{
		PointerProperties[] fingers = {new PointerProperties(), new PointerProperties()};
		fingers[1].id = 1;
		// Puts pointer index 1 into the action's index bits, which marks the second finger going
		// down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
		// A pinch from 200 to 400 gives spans 200, 200, 300, 400, 400. The fingers stay symmetric
		// about the middle, so the zoom focus stays at the view's centre.
		float[] spans = {from, from, (from + to) / 2, to, to};
		for (int i = 0; i < actions.length; i++)
		{
			PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
			at[0].x = (view.getWidth() - spans[i]) / 2;
			at[1].x = (view.getWidth() + spans[i]) / 2;
			at[0].y = at[1].y = view.getHeight() / 2f;
			// The first event reports one finger and the rest report two. Event times step by 10
			// ms.
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], i == 0 ? 1 : 2,
					fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void launcherOpensWithDefaultsOnAnEmptyConfigAndShowsTwelveThumbnails()
	{
		MainPage page = open("");
		for (int row : ROWS)
		{
			assertEquals(3, ((LinearLayout) page.findViewById(row)).getChildCount());
		}
		assertEquals("Singapore", spinner(page, R.id.country_spinner));
		assertEquals("Chinese", spinner(page, R.id.lang_spinner));
		assertEquals("2016", spinner(page, R.id.year_spinner));
		assertEquals("Singapore Calendar", page.getSupportActionBar().getTitle());
		assertEquals("sg,cn,16,2", app.readFromFile(app));
	}

	@Test
	public void storedConfigIsRestoredAndEachRowOpensItsMonths()
	{
		MainPage page = open("my,en,17,2");
		assertEquals("Malaysia", spinner(page, R.id.country_spinner));
		assertEquals("English", spinner(page, R.id.lang_spinner));
		assertEquals("2017", spinner(page, R.id.year_spinner));
		assertEquals("Malaysia Calendar", page.getSupportActionBar().getTitle());
		assertEquals("my,en,17,3", app.readFromFile(app));
		assertEquals("myen17_1", month(page, 0, 0));
		assertEquals("myen17_5", month(page, 1, 1));
		assertEquals("myen17_9", month(page, 2, 2));
		assertEquals("myen17_12", month(page, 3, 2));
	}

	@Test
	public void thumbnailOpensItsMonthImageWhichIsFreedOnClose()
	{
		Intent intent = tapThumbnail(open("my,cn,17,1"), 0, 2);
		assertEquals("mycn17_3", intent.getStringExtra("imageName"));
		ActivityController<MonthlyActivity> monthly = Robolectric.buildActivity(MonthlyActivity.class, intent).setup();
		ImageView view = (ImageView) monthly.get().findViewById(R.id.montlyCalendar);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The decoded bitmap is 240 wide, the width of the month image.
		assertEquals(240, bitmap.getWidth());
		monthly.destroy();
		// MonthlyActivity recycles the bitmap when it is destroyed.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void decodeTakesTheLargestPowerOfTwoSampleThatKeepsTheRequestedSize()
	{
		// the image is 240 x 340: {requested width, requested height, decoded width}
		int[][] requests = {{121, 170, 240}, {120, 170, 120}, {60, 85, 60}, {59, 170, 120}};
		for (int[] request : requests)
		{
			assertEquals(request[2], GlobalClass.decodeSampledBitmapFromResource(
					app.getResources(), R.drawable.sgcn16_1, request[0], request[1]).getWidth());
		}
	}

	@Test
	public void pinchZoomStopsAtThreeTimesAndAtHalfAndTapsAreReported()
	{
		Intent intent = new Intent(app, MonthlyActivity.class).putExtra("imageName", "sgph16");
		ImageView view = (ImageView) Robolectric.buildActivity(MonthlyActivity.class, intent).setup().get()
				.findViewById(R.id.montlyCalendar);
		// ImageAttacher installs itself as the view's touch listener, which is how the test
		// reaches it.
		ImageAttacher attacher = (ImageAttacher) shadowOf(view).getOnTouchListener();
		RectF[] shown = new RectF[1];
		attacher.setOnMatrixChangeListener(rect -> shown[0] = rect);
		float[] tap = new float[2];
		attacher.setOnPhotoTapListener((v, x, y) -> {
			tap[0] = x;
			tap[1] = y;
		});
		float start = scale(view);
		for (int i = 0; i < 4; i++)
		{
			// Each pinch doubles the span. Four doublings would reach 16 times, but the zoom is
			// clamped at 3.
			pinch(view, 200, 400);
		}
		assertEquals(3.0f, scale(view) / start, 0.01f);
		// The reported rectangle is the 240-wide image mapped through the matrix, so its width
		// follows the scale.
		assertEquals(240 * scale(view), shown[0].width(), 0.1f);
		for (int i = 0; i < 6; i++)
		{
			// Starting from 3, each halving gives 1.5, then 0.75, then 0.5 clamped, so six pinches
			// settle at the lower bound.
			pinch(view, 400, 200);
		}
		assertEquals(0.5f, scale(view) / start, 0.01f);

		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// A down and up 50 ms apart is a single tap, but onSingleTapConfirmed fires only after the
		// double-tap timeout, hence the one-second idle.
		idle(Duration.ofSeconds(1));
		// Every pinch focused on the view's middle, so the image stays centred and a tap there
		// lands at half its width and height.
		assertEquals(0.5f, tap[0], 0.01f);
		assertEquals(0.5f, tap[1], 0.01f);
	}

	@Test
	public void changingCountryRetitlesSavesAndRebindsThumbnails()
	{
		MainPage page = open("sg,cn,16,1");
		select(page, R.id.country_spinner, 1);
		assertEquals("Malaysia Calendar", page.getSupportActionBar().getTitle());
		assertEquals("my,cn,16,2", app.readFromFile(app));
		assertEquals("mycn16_10", month(page, 3, 0));
		assertEquals("mycn16_2", month(page, 0, 1));
		select(page, R.id.country_spinner, 0);
		assertEquals("Singapore Calendar", page.getSupportActionBar().getTitle());
		assertEquals("sgcn16_6", month(page, 1, 2));
	}

	@Test
	public void changingLanguageSavesAndRebindsThumbnails()
	{
		MainPage page = open("sg,cn,16,1");
		select(page, R.id.lang_spinner, 0);
		assertEquals("sg,en,16,2", app.readFromFile(app));
		assertEquals("sgen16_7", month(page, 2, 0));
	}

	@Test
	public void changingYearSavesAndRebindsThumbnails()
	{
		MainPage page = open("sg,cn,16,1");
		select(page, R.id.year_spinner, 1);
		assertEquals("sg,cn,17,2", app.readFromFile(app));
		assertEquals("sgcn17_11", month(page, 3, 1));
	}

	@Test
	public void holidayButtonsOpenTheirImageForTheYear()
	{
		MainPage page = open("sg,cn,17,1");
		int[] buttons = {R.id.btnSGPH, R.id.btnMYPH, R.id.btnSGSH, R.id.btnMYSH};
		String[] images = {"sgph17", "myph17", "sgsh17", "mysh17"};
		for (int i = 0; i < buttons.length; i++)
		{
			TextView button = (TextView) page.findViewById(buttons[i]);
			assertTrue(button.getText().toString().endsWith("Holidays"));
			button.performClick();
			assertEquals(images[i], shadowOf(page).getNextStartedActivity().getStringExtra("imageName"));
		}
	}

	@Test
	public void counterWrapsAndTheInterstitialShowsOnlyOnTheWrappingOpening()
	{
		// The interstitial request lists this ID as a test device, and the stub logs it on show(),
		// so finding it in the log proves show() ran.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		String[] saved = {"2", "3", "1"};
		for (int stored = 1; stored <= 3; stored++)
		{
			ShadowLog.clear();
			open("sg,cn,16," + stored);
			assertEquals("sg,cn,16," + saved[stored - 1], app.readFromFile(app));
			// Five seconds lets any delayed loading and showing run before the log is read.
			idle(Duration.ofSeconds(5));
			String shown = ShadowLog.getLogsForTag("InterstitialAd").toString();
			assertEquals(stored == 3, shown.contains("device42"));
		}
	}

	@Test
	public void moreAppsOpensTheStoreOrElseTheWebPage()
	{
		MainPage page = open("");
		// With checking on, starting an Intent that nothing resolves throws. In the first pass
		// only the web page resolves, so the store link fails and the web page opens; in the
		// second pass the store link resolves and is taken.
		shadowOf(app).checkActivities(true);
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		String[] pages = {"https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en",
				"market://search?q=pub:Example Studio"};
		for (String opens : pages)
		{
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(opens));
			shadowOf(page.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
			page.onOptionsItemSelected(menu.findItem(R.id.action_more_app));
			assertEquals(opens, shadowOf(page).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void quitEndsTheProcessOnBothScreens()
	{
		MainPage page = open("");
		// quitStatus gives 0 only when the quit item called System.exit(0).
		assertEquals(0, quitStatus(page));
		assertEquals(0, quitStatus(Robolectric.buildActivity(MonthlyActivity.class, tapThumbnail(page, 0, 0)).setup().get()));
	}

	@Test
	public void dialogShowsTheMessageWithOk()
	{
		// onCreateDialog here takes the message text and returns the dialog without showing it, so
		// show() is called explicitly.
		AlertDialog dialog = (AlertDialog) open("").onCreateDialog("Saved");
		dialog.show();
		assertEquals("Saved", shadowOf(dialog).getMessage());
		assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
