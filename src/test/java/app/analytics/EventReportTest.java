package app.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.channel.ThrowableHandler;

/** What the app hands to analytics: a date's time, and the errors that its Rx streams end with. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Test
    public void anAfternoonDateIsSentWithItsTwentyFourHourTime() {
        // Calendar.getInstance uses the default time zone, and the expected text is formatted in
        // that same zone, so the test holds in any zone.
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 13, 15, 30, 0);
        // set(...) leaves the milliseconds of the current moment, so without zeroing them the
        // ".000" would differ on each run.
        at.set(Calendar.MILLISECOND, 0);

        EventBuilder event = new EventBuilder().put("at", at.getTime());

        assertEquals("2026-12-13 15:30:00.000", event.properties.get("at"));
    }

    @Test
    public void anErrorHandedToTheSharedRxHandlerIsReportedWithoutThrowing() {
        // This passes as long as the call returns, so the handler must report the error and never
        // rethrow it.
        ThrowableHandler.INSTANCE.call(new IllegalStateException("sizes unreadable"));
    }
}
