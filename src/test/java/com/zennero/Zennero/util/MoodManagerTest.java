/*
 * Checks where MoodManager's list comes from when AppController's onCreate runs. With sample data
 * served, it must include "joyful" and that mood's colour. With the server stopped, it must be
 * exactly the list shipped with the app.
 */
package com.zennero.Zennero.util;

import android.util.Pair;

import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.unit.MoodMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoodManagerTest {

    private static String moods() {
        StringBuilder names = new StringBuilder();
        // Appends each mood's name followed by its list, so a mood with an empty list adds "[]",
        // as in "Happy[]Calm[]…".
        for (Pair<String, ArrayList<String>> mood : MoodManager.getMoodMap().getMoods()) names.append(mood.first).append(mood.second);
        return names.toString();
    }

    @Test
    public void atStartTheMoodListIsRefreshedFromTheServer() throws Exception {
        StandIn.fresh(StandIn.SAMPLE_DATA);
        AppController.getInstance().onCreate();
        StandIn.waitFor(() -> moods().contains("joyful") && MoodManager.getMoodColorPair().getColors().containsKey("joyful"));
        assertEquals("F8C25A", MoodManager.getMoodColorPair().getColors().get("joyful"));
    }

    @Test
    public void withNoServerAndNoSavedCopyTheShippedListIsUsed() throws Exception {
        StandIn.fresh(null).stop();
        AppController.getInstance().onCreate();
        assertEquals("Happy[]Calm[]Anxious[]Romantic[]Angry[]Sad[]", moods());
    }
}
