/*
 * Checks how CallHistory reads a JSON list of calls and which unread count it reports. A count of
 * zero or more passed in is used as it is, a negative one makes it count the items whose isUnread
 * is true, and getItem answers null past the end.
 */
package de.meldalio.hometalk.widgetPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
    private static final String CALLS = "[{\"number\":\"1\",\"isUnread\":true},{\"number\":\"2\"},{\"number\":\"3\",\"isUnread\":true}]";

    @Test
    public void aGivenUnreadCountWinsOverTheCountedOne() {
        assertEquals(7, new CallHistory(CALLS, 7).getUnreadItemCount());
        assertEquals(0, new CallHistory(CALLS, 0).getUnreadItemCount());
        assertEquals(2, new CallHistory(CALLS, -1).getUnreadItemCount());
        assertEquals("3", new CallHistory(CALLS, -1).getItem(2).number);
        assertNull(new CallHistory(CALLS, -1).getItem(3));
    }

    @Test
    public void badJsonGivesAnEmptyHistoryWhoseUnreadCountIsCounted() {
        // Unparsable JSON gives no items, and the unread count is then 0 even though 5 was passed
        // in.
        CallHistory history = new CallHistory("{not a list", 5);
        assertEquals(0, history.getItemCount());
        assertEquals(0, history.getUnreadItemCount());
        assertNull(history.getItem(0));
    }
}
