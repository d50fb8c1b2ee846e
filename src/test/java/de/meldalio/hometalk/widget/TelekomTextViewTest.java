/*
 * Checks that TelekomTextView takes its typeface from TypeFaceCache according to its fontStyle
 * attribute: tele_head_ult gives TELEKOM_TYPEFACE_HEAD_ULT, and no attribute gives
 * TELEKOM_TYPEFACE_NOR.
 */
package de.meldalio.hometalk.widget;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import de.meldalio.hometalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelekomTextViewTest {

    @Test
    public void fontStyleChoosesTheTypefaceFromTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        TelekomTextView headline = new TelekomTextView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontStyle, "tele_head_ult").build());
        // assertSame requires the cache to hand back the same Typeface instance for the same key,
        // so it also shows that the view uses the cached face rather than a separately built one.
        assertSame(TypeFaceCache.get(app.getAssets(), TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT), headline.getTypeface());

        TelekomTextView plain = new TelekomTextView(app, Robolectric.buildAttributeSet().build());
        assertSame(TypeFaceCache.get(app.getAssets(), TelekomTextView.TELEKOM_TYPEFACE_NOR), plain.getTypeface());
        assertNotSame(headline.getTypeface(), plain.getTypeface());
    }
}
