package com.zennero.Zennero.main;

import android.content.Intent;

import com.zennero.Zennero.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
    }

    private BeatListFragment start(boolean guest) {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(guest, next.getBooleanExtra("kUnAuthPreview", !guest));
        assertTrue(init.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BeatListFragment feed = (BeatListFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(guest ? 1 : 2, main.pager.getAdapter().getCount());
        return feed;
    }

    @Test
    public void withNoSavedUserInitOpensThePreviewWithTheGuestFeed() {
        assertTrue(start(true).isLoadGuestData);
    }

    @Test
    public void withASavedUserInitOpensTheSignedInMainScreen() throws Exception {
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
        assertFalse(start(false).isLoadGuestData);
    }
}
