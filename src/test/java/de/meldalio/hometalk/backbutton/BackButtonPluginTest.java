/*
 * Checks BackButtonPlugin through Page. goHome must start an ACTION_MAIN intent in the home
 * category, goBack must move the activity's task to the back, and an unknown action gets a failure
 * answer.
 */
package de.meldalio.hometalk.backbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackButtonPluginTest {

    @Test
    public void goHomeStartsTheHomeScreen() throws Exception {
        Page page = new Page();
        // Each await gets the whole expected answer: a status prefix joined with what exec
        // returned.
        page.await("S01 " + page.exec("BackButtonPlugin", "goHome"));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void goBackMovesTheTaskBackAndAnUnknownActionIsInvalid() throws Exception {
        Page page = new Page();
        page.await("S01 " + page.exec("BackButtonPlugin", "goBack"));
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
        // goSideways is not an action the plugin knows, so the expected answer carries the F07
        // prefix instead of S01.
        page.await("F07 " + page.exec("BackButtonPlugin", "goSideways"));
    }
}
