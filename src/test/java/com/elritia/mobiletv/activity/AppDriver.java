package com.elritia.mobiletv.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elritia.mobiletv.sqlite.LiveListService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as the system would: the launcher intent, the main looper, the next screen. */
public class AppDriver
{
    /**
     * Ends the test as the process would end: the store is a process-wide singleton that keeps the
     * first test's database, and Robolectric keeps statics from one test to the next.
     */
    public static void endProcess() throws Exception
    {
	// Looked up by name, so renaming the field in LiveListService breaks this at run time with
	// NoSuchFieldException.
	Field store = LiveListService.class.getDeclaredField("mDBService");
	store.setAccessible(true);
	// The null target works only because the field is static.
	store.set(null, null);
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
    {
	// A wall-clock deadline, since worker threads run in real time while the looper is idled by
	// hand.
	long end = System.currentTimeMillis() + millis;
	while (true)
	{
	    // Idling first runs what the workers posted, so the condition sees it.
	    shadowOf(Looper.getMainLooper()).idle();
	    if (condition.call())
	    {
		return true;
	    }
	    // The condition is always checked at least once, even with a zero timeout.
	    if (System.currentTimeMillis() > end)
	    {
		return false;
	    }
	    // Gives background threads time to post before the next idle.
	    Thread.sleep(50);
	}
    }

    /** Launches SplashActivity from the launcher intent and follows it to the main screen. */
    public static BottomNavigationActivity launch() throws Exception
    {
	Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
	    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	final Intent[] next = new Intent[1];
	// Polls the splash for its next started activity for up to 20 seconds.
	waitFor(new Callable<Boolean>() {
	    public Boolean call()
	    {
		next[0] = shadowOf(splash).getNextStartedActivity();
		return next[0] != null;
	    }
	}, 20000);
	// A null result means the timeout passed. Any other started screen also fails.
	if (next[0] == null || !BottomNavigationActivity.class.getName().equals(next[0].getComponent().getClassName()))
	{
	    throw new AssertionError("the splash did not open the main screen: " + next[0]);
	}
	// Robolectric only records the started intent, so the main screen is built here from it.
	return Robolectric.buildActivity(BottomNavigationActivity.class, next[0]).setup().get();
    }

    /** Clicks the TextView under the view that shows the text. */
    public static void click(View view, String text)
    {
	// Every matching TextView is clicked, not only the first.
	if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
	{
	    view.performClick();
	}
	else if (view instanceof ViewGroup)
	{
	    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	    {
		click(((ViewGroup) view).getChildAt(i), text);
	    }
	}
    }

    /** Every view under the root with that id. */
    public static List<View> all(View root, int id)
    {
	List<View> out = new ArrayList<View>();
	// The root itself counts. Results come in depth-first order.
	if (root.getId() == id)
	{
	    out.add(root);
	}
	if (root instanceof ViewGroup)
	{
	    for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
	    {
		out.addAll(all(((ViewGroup) root).getChildAt(i), id));
	    }
	}
	return out;
    }

    /** The texts of every TextView under the view, in layout order. */
    public static List<String> texts(View view)
    {
	List<String> out = new ArrayList<String>();
	// A TextView subclass such as a Button counts as one text.
	if (view instanceof TextView)
	{
	    out.add(((TextView) view).getText().toString());
	}
	else if (view instanceof ViewGroup)
	{
	    ViewGroup group = (ViewGroup) view;
	    for (int i = 0; i < group.getChildCount(); i++)
	    {
		out.addAll(texts(group.getChildAt(i)));
	    }
	}
	return out;
    }
}
