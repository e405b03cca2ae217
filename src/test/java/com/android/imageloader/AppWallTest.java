/*
 * Builds an ad wall from a two-ad list and checks it end to end under Robolectric. It writes a
 * small PNG to a temporary file and puts the file's URI in the first ad. It passes the list to
 * MainActivity in the "ads" extra. It then checks the pages, the try-now button and the indicator,
 * waits for the first image to load, sends the page-flip message by hand, and closes the screen.
 */
package com.android.imageloader;

import static com.elritia.mobiletv.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.mis.model.AdList;
import com.android.mis.view.AdIndicator;
import com.android.mis.view.AdListLayout;
import com.android.mis.view.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest
{
    @Test
    public void showsTheAdsAsPagesLoadsTheirImagesAndFlipsOnTheTimer() throws Exception
    {
        // The loader reads the image from a real file through its file: URI.
        File png = File.createTempFile("adimage", ".png");
        png.deleteOnExit();
        FileOutputStream out = new FileOutputStream(png);
        // A 4×4 bitmap gives a width the loaded drawable can be checked against.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String imageUrl = png.toURI().toString();
        // The memory cache is emptied so the image has to come from the file and not from an
        // earlier test's cache.
        AsyncImageLoader.clearMemoryCache();
        AdList ads = new AdList("[{\"img\":\"" + imageUrl + "\",\"pkg\":\"org.example.one\",\"color\":2},"
                + "{\"img\":\"\",\"pkg\":\"org.example.two\",\"color\":3}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ads", ads);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AdListLayout pages = (AdListLayout) activity.findViewById(R.id.ImageList);
        assertEquals(2, pages.getChildCount());
        assertNotNull(pages.getChildAt(1).findViewById(R.id.TryNowBtn));
        assertEquals(2, ((AdIndicator) activity.findViewById(R.id.Indicator)).getChildCount());

        // the first ad's image arrives from the loader's thread through its handler
        ImageView image = (ImageView) pages.getChildAt(0).findViewById(R.id.Image);
        // waitFor returns false after 5 s rather than throwing, so the cast and width check on the
        // next line are what fail if no bitmap arrived.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 5000);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // the page timer's message flips to the next ad
        activity.uiHandler.sendEmptyMessage(3);
        // The message sent just before runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the second ad's page.
        assertEquals(1, pages.getDisplayedChild());

        activity.findViewById(R.id.CloseButton).performClick();
        // The close button finishes the activity rather than only hiding the wall.
        assertTrue(activity.isFinishing());
    }
}
