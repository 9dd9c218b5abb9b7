package com.brirenia.christianmusic;

import static com.brirenia.christianmusic.Harness.shows;
import static com.brirenia.christianmusic.Harness.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brirenia.christianmusic.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @After
    public void tearDown() throws Exception {
        Harness.reset();
    }

    @Test
    public void allTabShowsServerCategoriesWithCountedStations() throws Exception {
        MainActivity activity = Harness.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "All"));
        assertTrue(shows(root, "Favourites"));
        waitFor("categories", () -> shows(root, "Worship"));
        assertTrue(shows(root, "3 Stations"));
        assertTrue(shows(root, "2 Stations"));
    }
}
