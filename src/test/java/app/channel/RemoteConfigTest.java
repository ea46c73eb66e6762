package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote config as the app's start sets it up: its server can't be reached, so the keys read res/xml/default_values.xml. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void keysReadTheirXmlDefaults() {
        // The fetch never succeeds here, so these values must match the XML defaults. A key
        // missing from the XML would read as 0, false or "" and would not throw.
        assertEquals(10800000L, AppContext.remoteConfig.getLong("new_scan_interval_time"));
        assertTrue(AppContext.remoteConfig.getBoolean("clean_notify_enable"));
        assertEquals("feedback@example.com", AppContext.remoteConfig.getString("feed_back_email"));
    }
}
