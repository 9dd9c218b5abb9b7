/*
 * Tests the catalogue screens end to end under Robolectric. Each test starts the app through
 * Harness.launch, which shows the splash and then MainActivity against the stub server. It then
 * taps or types into the real views and waits on adapter counts or on visible text. The tests
 * depend on a fixed category order: position 0 is Worship with three stations, 1 is Gospel with
 * two, and 2 is Hymns with none.
 */
package com.brirenia.christianmusic;

import static com.brirenia.christianmusic.Harness.shows;
import static com.brirenia.christianmusic.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brirenia.christianmusic.activities.ActivitySplash;
import com.brirenia.christianmusic.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/**
 * Robolectric's main looper only moves on when a test idles it, so every check of loaded data goes
 * through Harness.waitFor, shows or idle.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Set by each test that launches the app; the splash test leaves it unset.
     */
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the splash test, so services, the player and the shared
        // play list from one test do not carry into the next.
        Harness.reset();
    }

    /**
     * Returns the All tab's grid once it holds the three server categories. The pushed station
     * screens use the same view id, so this is only called before a category screen opens.
     */
    private RecyclerView categories() throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor("categories", () -> grid.getAdapter().getItemCount() == 3);
        return grid;
    }

    /**
     * Waits until the fragment added under tag has a view whose list holds exactly count rows,
     * then returns that list.
     */
    private RecyclerView pushedList(String tag, int count) throws Exception {
        return Harness.pushedList(activity, tag, count);
    }

    @Test
    public void allTabShowsServerCategoriesWithCountedStations() throws Exception {
        activity = Harness.launch();
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "All"));
        assertTrue(shows(root, "Favourites"));
        // The tab titles exist at once, but the category names and station counts appear only
        // after the grid has loaded.
        categories();
        assertTrue(shows(root, "Worship"));
        // These counts match the Worship and Gospel lists that the later tests open: three rows
        // and two rows.
        assertTrue(shows(root, "3 Stations"));
        assertTrue(shows(root, "2 Stations"));
    }

    @Test
    public void aSplashClosedBeforeItsThreeSecondsOpensNothing() {
        // Sets up the splash and tears it down before its three seconds pass, then runs the looper
        // past that mark.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash's delayed start of MainActivity must not fire after destroy, so no activity
        // has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void categoryTapListsItsStationsAndTheFilterNarrowsThem() throws Exception {
        activity = Harness.launch();
        // The launch must already have set this static flag before a category is opened.
        assertTrue(MainActivity.isMobileAdsInitializeCalled);
        Harness.tap(categories(), 0); // the interstitial finds no fill, and the category opens
        // Worship, at position 0, must list its three stations before the filter is tried.
        RecyclerView stations = pushedList("Worship", 3);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("Worship").requireView();
        assertTrue(shows(screen, "Morning Praise"));
        ((EditText) screen.findViewById(R.id.edt_query)).setText("hope");
        // Typing 'hope' leaves one of the three rows, Hope FM. The wait covers filtering that is
        // applied after the text change.
        waitFor("filter", () -> stations.getAdapter().getItemCount() == 1);
        assertTrue(shows(screen, "Hope FM"));
        ((EditText) screen.findViewById(R.id.edt_query)).setText("");
        // Clearing the text must bring back all three rows, not just the last match.
        waitFor("filter cleared", () -> stations.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aCategoryWithoutStationsShowsTheEmptyLayout() throws Exception {
        activity = Harness.launch();
        // Position 2 is Hymns, which has no stations.
        Harness.tap(categories(), 2);
        // The fragment is null-checked first because it may not be added yet. The user is shown
        // the empty layout rather than a blank list.
        waitFor("empty", () -> activity.getSupportFragmentManager().findFragmentByTag("Hymns") != null
                && activity.getSupportFragmentManager().findFragmentByTag("Hymns").requireView().findViewById(R.id.lyt_empty).isShown());
    }

    @Test
    public void searchListsTheMatchingStations() throws Exception {
        activity = Harness.launch();
        // Waits for the grid first, so the main screen has finished loading before Search is
        // pushed.
        categories();
        shadowOf(activity).clickMenuItem(R.id.search_action);
        // Runs the fragment transaction so the Search screen's view exists for the next line.
        Harness.idle();
        EditText query = activity.getSupportFragmentManager().findFragmentByTag("Search").requireView().findViewById(R.id.edt_query);
        query.setText("gospel");
        // The search screen fetches on an editor action; IME_ACTION_SEARCH is what the keyboard's
        // search key sends.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query 'gospel' must give two rows; both are then checked by name.
        pushedList("Search", 2);
        View screen = activity.getSupportFragmentManager().findFragmentByTag("Search").requireView();
        assertTrue(shows(screen, "Gospel Live"));
        assertTrue(shows(screen, "Soul Gospel"));
    }

    @Test
    public void aFavouriteAddedFromThePopupShowsOnTheFavouritesTabAndIsRemovedThere() throws Exception {
        activity = Harness.launch();
        // Category 1 is Gospel; its row 1 is Soul Gospel, the station later found on the
        // Favourites tab.
        Harness.tap(categories(), 1);
        Harness.row(pushedList("Gospel", 2), 1).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's title shows the station's favourite state: 'Add' before it is saved and
        // 'Remove' after.
        assertEquals("Add to favourites", popup.getMenu().findItem(R.id.menu_context_favorite).getTitle().toString());
        // Calls the popup's listener as a tap on that menu item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_favorite));
        // Back pops the Gospel screen so the main tabs and their ViewPager are visible again.
        activity.onBackPressed();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Lets page 1, Favourites, load its list from the database.
        Harness.idle();
        RecyclerView favourites = activity.findViewById(R.id.recyclerView_fav);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertTrue(shows(activity.getWindow().getDecorView(), "Soul Gospel"));

        Harness.row(favourites, 0).findViewById(R.id.overflow).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove from favourites", popup.getMenu().findItem(R.id.menu_context_favorite).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_context_favorite));
        // Removing from the Favourites tab must empty its list at once and show the no-favourites
        // layout.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView_fav)).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.lyt_no_favorite).isShown());
    }

    @Test
    public void withoutNetworkTheFailedLayoutShowsAndRetryLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is set to null, so it can be restored for the
        // retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Harness.launch();
        // With no network, the first load fails and the failed layout is shown instead of the
        // grid.
        waitFor("failed layout", () -> activity.findViewById(R.id.lyt_no_network).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, Retry must load the categories again and hide the failed
        // layout.
        activity.findViewById(R.id.btn_failed_retry).performClick();
        categories();
        assertTrue(!activity.findViewById(R.id.lyt_no_network).isShown());
    }
}
