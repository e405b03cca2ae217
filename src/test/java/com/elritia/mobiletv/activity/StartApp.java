package com.elritia.mobiletv.activity;

import static com.elritia.mobiletv.activity.AppDriver.launch;
import static com.elritia.mobiletv.activity.AppDriver.texts;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as Android would, against the backend stand-in with its
 * data file, and shows each of the five pages in turn: what it lists on the console, and a PNG of it
 * under target/start/; tab hosts run their own code (RealTabHost), as on Android. Run alone:
 * mvn -q test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabActivities.class })
public class StartApp
{
    // In bottom-bar order. The index plus one is the page number in the PNG name and on the
    // console.
    private static final int[] TABS = { R.id.tab_television, R.id.tab_hotplay, R.id.tab_movie, R.id.tab_teleplay, R.id.tab_more };

    private static BackendServer server;

    /** Up before the application starts, as on a device. */
    @BeforeClass
    public static void startServer() throws Exception
    {
	// The data file path is relative, so the test must run from the project root, like
	// target/start below.
	server = new BackendServer(BackendServer.DEFAULT_PORT,
	    new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), "UTF-8"));
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
	server.stop();
    }

    @Test
    public void start() throws Exception
    {
	BottomNavigationActivity main = launch();
	ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
	File dir = new File("target/start");
	dir.mkdirs();
	for (int tab = 0; tab < TABS.length; tab++)
	{
	    main.findViewById(TABS[tab]).performClick();
	    // 40 rounds of 100 ms give each page about 4 seconds of both real time and looper time.
	    for (int i = 0; i < 40; i++)
	    {
		// the pages load on worker threads and post back; the pager scrolls on the clock
		Thread.sleep(100);
		// idleFor also advances the looper's clock, so delayed posts such as the pager's scrolling
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	    }
	    View screen = main.getWindow().getDecorView();
	    // The decor view is laid out by setup. A zero width or height would make createBitmap
	    // throw.
	    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
	    screen.draw(new Canvas(shot));
	    FileOutputStream out = new FileOutputStream(new File(dir, "page" + (tab + 1) + ".png"));
	    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
	    out.close();
	    View page = null;
	    for (int i = 0; i < pager.getChildCount(); i++)
	    {
		// The page shown is the child whose left edge is at the pager's scroll offset. It stays
		// null if none lines up, and the last match wins.
		if (pager.getChildAt(i).getLeft() == pager.getScrollX())
		{
		    page = pager.getChildAt(i);
		}
	    }
	    System.out.println("page " + (tab + 1) + " (" + texts(main.findViewById(TABS[tab])) + "): " + texts(page));
	}
    }
}
