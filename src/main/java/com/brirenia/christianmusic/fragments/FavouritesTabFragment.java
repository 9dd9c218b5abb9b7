/*
 * Lists the radio items saved in the favourites table of the local database and lets the user
 * remove or share each one. onResume rebuilds the list from the database every time the screen is
 * shown, creating a new adapter and attaching its overflow listener again. Each overflow tap opens
 * a popup whose favourite item reads set or unset, depending on whether the row is stored. That
 * title is kept in charSequence, and the click handler compares it to decide between adding and
 * removing. After either change the list is rebuilt at once.
 */
package com.brirenia.christianmusic.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.adapters.AdapterRadio;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FavouritesTabFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout linearLayout;
    View root_view;
    DatabaseHandler databaseHandler;
    AdapterRadio mAdapterFavorite;
    /**
     * Holds the title of the favourite item in the most recently opened popup. The click handler
     * compares it with the set and unset option strings.
     */
    private CharSequence charSequence = null;

    public FavouritesTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container.
        root_view = inflater.inflate(R.layout.fragment_favourites_tab, null);
        linearLayout = root_view.findViewById(R.id.lyt_no_favorite);
        recyclerView = root_view.findViewById(R.id.recyclerView_fav);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        databaseHandler = new DatabaseHandler(getActivity());
        return root_view;
    }

    /**
     * Reads the whole favourites table, builds a fresh adapter over it and reattaches the overflow
     * listener. It shows the empty-state layout when the table has no rows.
     */
    private void refreshUI() {
        List<ItemRadio> itemRadios = databaseHandler.getAllFromTable(DatabaseHandler.FAVORITES_TABLE_NAME);
        // The returned List is cast to ArrayList because that is the type the adapter's
        // constructor takes.
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) itemRadios);
        recyclerView.setAdapter(mAdapterFavorite);
        // Each new adapter starts without this fragment's listener, so it must be wired again on
        // every rebuild.
        addFavorite();

        if (itemRadios.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Reloading here picks up favourites changed on other screens whenever this tab returns.
        refreshUI();
        super.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addFavorite() {

        // Builds a popup for the tapped row's overflow view; the choices act on that row's item.
        mAdapterFavorite.setOnItemOverflowClickListener((view, obj, position) -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {

                int itemId = item.getItemId();

                if (itemId == R.id.menu_context_favorite) {
                    // The title chosen when the popup opened decides the action: the set title
                    // adds the item and the unset title removes it by radio id.
                    if (charSequence.equals(getString(R.string.option_set_favorite))) {
                        databaseHandler.addRadio(DatabaseHandler.FAVORITES_TABLE_NAME, obj);
                        Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                        databaseHandler.removeRadio(DatabaseHandler.FAVORITES_TABLE_NAME, obj.getRadio_id());
                        Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    }
                    // Rebuilds right after the change, so a removed item disappears and the empty
                    // layout may appear.
                    refreshUI();
                    return true;
                }

                if (itemId == R.id.menu_context_share) {
                    // Html.fromHtml strips markup, so the shared plain text has no tags. The
                    // message adds this app's Play Store link, built from the package name.
                    String name = Html.fromHtml(obj.getRadio_name()).toString();
                    String share_a = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n\n" + share_a + "\n\nhttps://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    return true;
                }

                // Menu items not handled above return false so other handlers can act on them.
                return false;
            });

            // The popup is shown before its title is set below; menu clicks arrive later on the
            // main thread, so the title is already in place when the user taps.
            popupMenu.show();
            databaseHandler = new DatabaseHandler(getActivity());
            // Looks the row up by radio id in the favourites table; no match means it is not a
            // favourite, so the set option is shown.
            List<ItemRadio> itemRadios = databaseHandler.getRadio(DatabaseHandler.FAVORITES_TABLE_NAME, obj.getRadio_id());
            if (itemRadios.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (itemRadios.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }
}
