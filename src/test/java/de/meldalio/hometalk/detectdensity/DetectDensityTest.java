/*
 * Checks that the DetectDensity plugin names the density bucket for each dpi set on Robolectric's
 * default display, including dpi values that lie between the standard buckets.
 */
package de.meldalio.hometalk.detectdensity;

import static org.robolectric.Shadows.shadowOf;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class DetectDensityTest {

    @Test
    public void getDensityAnswersTheBucketOfTheDisplaysDpi() throws Exception {
        Page page = new Page();
        // The last pairs check the in-between cases: 213 answers tvdpi, 280 xhdpi, 420 xxhdpi and
        // 560 xxxhdpi.
        String[][] buckets = {{"160", "mdpi"}, {"240", "hdpi"}, {"320", "xhdpi"}, {"480", "xxhdpi"},
                {"640", "xxxhdpi"}, {"213", "tvdpi"}, {"120", "ldpi"}, {"280", "xhdpi"}, {"420", "xxhdpi"}, {"560", "xxxhdpi"}};
        for (String[] bucket : buckets) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setDensityDpi(Integer.parseInt(bucket[0]));
            // The expected answer ends with " s" followed by the bucket name.
            page.await("S01 " + page.exec("DetectDensity", "getDensity") + " s" + bucket[1]);
        }
    }
}
