/*
 * Shows the music categories from a remote JSON service in a three-column grid and opens a detail
 * screen when one is tapped. onCreateView builds the grid and wires retry and swipe-to-refresh to
 * refreshData. After a 1.5 second delay, refreshData either fetches or shows the no-network
 * layout. A successful fetch refills the list the adapter was given and then sets the click
 * listener, which opens FragmentCategoryDetail after 250 ms and also tries to show an interstitial
 * ad. The ad is preloaded into a field, cleared when dismissed or when loading fails, and reloaded
 * on demand.
 */
package com.brirenia.christianmusic.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.activities.MyApplication;
import com.brirenia.christianmusic.adapters.AdapterCategory;
import com.brirenia.christianmusic.models.ItemCategory;
import com.brirenia.christianmusic.utils.ItemOffsetDecoration;
import com.brirenia.christianmusic.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class AllTabFragment extends Fragment {

    RecyclerView recyclerView;
    View lyt_empty;
    View lyt_failed;
    /**
     * This list is passed to the adapter at creation; fetchData clears and refills this same list
     * and then notifies the adapter.
     */
    private List<ItemCategory> categoryList;
    private AdapterCategory mAdapter;
    Button btn_empty_retry;
    Button btn_failed_retry;
    RelativeLayout lyt_parent;
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Null means no ad is ready. It is set by the load callback and cleared when the ad is
     * dismissed or fails to load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read and updated only by showInterstitialAd, where a value of 1 lets a loaded ad be shown.
     */
    int counter = 1;
    Tools tools;

    public AllTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        lyt_parent = root.findViewById(R.id.lyt_parent);
        setHasOptionsMenu(true);
        tools = new Tools(getActivity());

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = root.findViewById(R.id.lyt_empty);
        lyt_failed = root.findViewById(R.id.lyt_no_network);

        btn_empty_retry = root.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root.findViewById(R.id.btn_failed_retry);

        recyclerView = root.findViewById(R.id.recyclerView);
        // Created before the adapter, so the adapter and fetchData work on the same list object.
        categoryList = new ArrayList<>();
        mAdapter = new AdapterCategory(requireContext(), categoryList);

        // This grid subclass swallows index errors during layout; see the nested class below.
        WrapperGridLayoutManager gridLayoutManager = new WrapperGridLayoutManager(requireActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(requireActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(mAdapter);

        // Only attaches the retry listeners; the first load itself starts in refreshData on the
        // next line.
        onRetry();

        refreshData();

        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        loadInterstitialAd();

        return root;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(v -> refreshData());

        btn_failed_retry.setOnClickListener(v -> refreshData());
    }

    /**
     * Turns the spinner on, then after 1500 ms checks connectivity. It fetches when the network is
     * up and otherwise stops the spinner and shows the failure layout. new Handler() binds to the
     * calling thread's looper, which here is the main thread.
     */
    private void refreshData() {
        showRefresh(true);
        new Handler().postDelayed(() -> {
            if (tools.isNetworkAvailable()) {
                fetchData();
            } else {
                showRefresh(false);
                lyt_failed.setVisibility(View.VISIBLE);
            }

        }, 1500);
    }

    /**
     * Requests the category array with Volley and parses it with Gson into ItemCategory objects. A
     * response leads to either the empty layout or a refreshed grid, while an error or null
     * response leads to the failure layout. Every path turns the spinner off.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void fetchData() {
        String URL = "https://apps.example/christianmusicV3//services/api.php?get_category_index&api_key=YOUR_API_KEY";

        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(URL, response -> {
            // A null body is treated the same as a network error: the empty layout is hidden and
            // the failure layout is shown.
            if (response == null) {
                lyt_empty.setVisibility(View.GONE);
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
                return;
            }

            Gson gson = new Gson();

            // The anonymous TypeToken subclass carries the full List<ItemCategory> type, so Gson
            // builds ItemCategory objects instead of generic maps.
            List<ItemCategory> items = gson.fromJson(response.toString(), new TypeToken<List<ItemCategory>>() {
            }.getType());

            // An empty array shows the empty layout but leaves the previous list and adapter
            // contents as they were.
            if (items.size() == 0) {
                lyt_empty.setVisibility(View.VISIBLE); // when have no category
            } else {
                categoryList.clear();
                categoryList.addAll(items);
                mAdapter.notifyDataSetChanged();
                lyt_empty.setVisibility(View.GONE);
                // The item click listener is set here, after each non-empty load, not when the
                // view is created.
                onClick();
            }
            // Both the empty and non-empty outcomes clear any earlier failure layout.
            lyt_failed.setVisibility(View.GONE);
            showRefresh(false);
        }, error -> {
            lyt_failed.setVisibility(View.VISIBLE);
            showRefresh(false);
        });

        // The request goes on the application's shared Volley queue. Volley delivers both
        // callbacks on the main thread, so they may touch views directly.
        MyApplication.getInstance().addToRequestQueue(jsonArrayReq);
    }

    /**
     * Each tap schedules the detail fragment to open 250 ms later and asks for the interstitial ad
     * right away. The delayed task uses the tapped item's id and name.
     */
    public void onClick() {
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            new Handler().postDelayed(() -> {
                FragmentManager fm = getParentFragmentManager();
                Fragment fragment = new FragmentCategoryDetail();
                Slide slideTransitionEnter = new Slide(Gravity.BOTTOM);
                fragment.setEnterTransition(slideTransitionEnter);
                Slide slideTransitionExit = new Slide(Gravity.TOP);
                fragment.setExitTransition(slideTransitionExit);
                Bundle b = new Bundle();

                // Passes the tapped category's id and name to FragmentCategoryDetail under these
                // two keys.
                b.putString("category_id", obj.getCid());
                b.putString("category_name", obj.getCategory_name());
                fragment.setArguments(b);

                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add rather than replace keeps this fragment in place underneath. The back stack
                // entry named after the category lets Back remove the detail screen again.
                ft.add(R.id.fragment_container, fragment, obj.getCategory_name());
                ft.addToBackStack(obj.getCategory_name());
                ft.commit();
            }, 250);

            // Runs at once, so any ad appears before the delayed transaction has been committed.
            showInterstitialAd();
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The search action opens FragmentSearch with the same slide transitions and back-stack
        // handling as the category detail, and returns true to consume the click. Any other item
        // returns false.
        if (item.getItemId() == R.id.search_action) {

            FragmentManager fm = getParentFragmentManager();
            Fragment fragment = new FragmentSearch();
            Slide slideTransitionEnter = new Slide(Gravity.BOTTOM);
            fragment.setEnterTransition(slideTransitionEnter);
            Slide slideTransitionExit = new Slide(Gravity.TOP);
            fragment.setExitTransition(slideTransitionExit);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            ft.addToBackStack(getString(R.string.menu_search));
            ft.commit();
            return true;
        } else {
            return false;
        }
    }

    private void loadInterstitialAd() {
        // Loading is skipped until the ads SDK has been initialised, as recorded by the flag in
        // MainActivity.
        if (!MainActivity.isMobileAdsInitializeCalled) {
            return;
        }
        // At most one ad is held, so a call made while an ad is loaded does not replace it.
        if (interstitialAd != null) {
            return;
        }
        // Any Throwable from building or starting the request is only printed, which leaves
        // interstitialAd null.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    requireContext(),
                    getResources().getString(R.string.admob_interstitial_unit_id),
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // A shown ad is spent; clearing it lets the reload start.
                                    interstitialAd = null;
                                    loadInterstitialAd();
                                    super.onAdDismissedFullScreenContent();
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // The field stays null, so the next showInterstitialAd call starts a
                            // new load.
                            interstitialAd = null;
                        }
                    }
            );
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A loaded ad is shown when counter is 1; otherwise counter is incremented. With no ad loaded,
     * a load is started instead so that a later tap can show one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (counter == 1) {
                interstitialAd.show(requireActivity());
                counter = 1;
            } else {
                counter++;
            }
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Drives the SwipeRefreshLayout spinner for both pull-to-refresh and retry-button loads.
     */
    private void showRefresh(final boolean refresh) {
        swipeRefreshLayout.setRefreshing(refresh);
    }

    /**
     * Catches IndexOutOfBoundsException thrown during child layout and prints it. That layout pass
     * is dropped instead of crashing the app.
     */
    static class WrapperGridLayoutManager extends GridLayoutManager {
        public WrapperGridLayoutManager(Context context, int columnCount) {
            super(context, columnCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
