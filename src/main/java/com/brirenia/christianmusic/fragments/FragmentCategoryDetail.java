/*
 * Lists the stations of one category. It shows a progress bar while loading, an empty view when
 * the server returns no stations, and a retry view when there is no network, the request fails or
 * the response lacks the expected array. The whole result is kept in radioList, and the adapter's
 * filter narrows what is shown as the user types. A retry button or the initial setUp starts a new
 * request, and each request replaces the list.
 */
package com.brirenia.christianmusic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.activities.MyApplication;
import com.brirenia.christianmusic.adapters.AdapterCategoryDetail;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.brirenia.christianmusic.utils.Tools;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of the category named in the arguments (category_id, category_name), fetched from
 * the server and filtered by name as the user types. FragmentSearch reuses its loading and popup.
 */
public class FragmentCategoryDetail extends Fragment {

    /**
     * Holds the unfiltered result of the last successful load. It is shared with the adapter,
     * which filters from it.
     */
    final ArrayList<ItemRadio> radioList = new ArrayList<>();
    EditText edt_query;
    RecyclerView recyclerView;
    private View lyt_empty;
    private View lyt_failed;
    private ProgressBar progressBar;
    private AdapterCategoryDetail mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_radio_list, container, false);
        edt_query = root.findViewById(R.id.edt_query);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        lyt_empty = root.findViewById(R.id.lyt_empty);
        lyt_failed = root.findViewById(R.id.lyt_no_network);
        progressBar = root.findViewById(R.id.progressBar);
        root.findViewById(R.id.btn_empty_retry).setOnClickListener(v -> fetchData());
        root.findViewById(R.id.btn_failed_retry).setOnClickListener(v -> fetchData());
        setUp(root.findViewById(R.id.txt_title));
        return root;
    }

    /**
     * Needs the category_name argument, and fetchData later reads category_id. requireArguments
     * throws when the fragment has no arguments.
     */
    void setUp(TextView txt_title) {
        txt_title.setText(requireArguments().getString("category_name"));
        edt_query.setHint(R.string.filter_hint);
        mAdapter = new AdapterCategoryDetail(requireActivity(), radioList);
        mAdapter.setOnItemOverflowClickListener((view, obj, position) -> showPopup(view, obj));
        recyclerView.setAdapter(mAdapter);
        edt_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.getFilter().filter(s);
            }
        });
        fetchData();
    }

    /**
     * The category id sits between two constants, so the URL is the category endpoint, then the
     * id, then the key suffix.
     */
    String url() {
        return Constant.URL_RADIO_BY_CATEGORY + requireArguments().getString("category_id") + Constant.SECURITY_KEY;
    }

    /** Shows radioList after a load, through the filter typed so far. */
    void showList() {
        // Reapplies the current query, so a reload keeps the list narrowed to what is already
        // typed.
        mAdapter.getFilter().filter(edt_query.getText());
    }

    void fetchData() {
        // Both state views are hidden first, so only the result of this attempt shows.
        lyt_empty.setVisibility(View.GONE);
        lyt_failed.setVisibility(View.GONE);
        if (!new Tools(requireActivity()).isNetworkAvailable()) {
            lyt_failed.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url(), null, response -> {
            progressBar.setVisibility(View.GONE);
            List<ItemRadio> items;
            try {
                // A response without the expected array throws JSONException and shows the retry
                // view. Gson maps each element to an ItemRadio.
                items = new Gson().fromJson(response.getJSONArray(Constant.JSON_ARRAY_NAME).toString(), new TypeToken<List<ItemRadio>>() {
                }.getType());
            } catch (JSONException e) {
                lyt_failed.setVisibility(View.VISIBLE);
                return;
            }
            // The list is replaced, not appended, so repeated retries never duplicate stations.
            radioList.clear();
            radioList.addAll(items);
            showList();
            lyt_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /** The favourite / share popup of a station's overflow button. */
    void showPopup(View view, ItemRadio obj) {
        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        // Favourite state is read once when the popup opens. The menu title, the action taken and
        // the toast all use that value.
        boolean isFavorite = databaseHandler.radioExists(DatabaseHandler.FAVORITES_TABLE_NAME, obj.getRadio_id());
        PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(isFavorite ? R.string.option_unset_favorite : R.string.option_set_favorite);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_context_favorite) {
                if (isFavorite) {
                    databaseHandler.removeRadio(DatabaseHandler.FAVORITES_TABLE_NAME, obj.getRadio_id());
                } else {
                    databaseHandler.addRadio(DatabaseHandler.FAVORITES_TABLE_NAME, obj);
                }
                Toast.makeText(getActivity(), isFavorite ? R.string.favorite_removed : R.string.favorite_added, Toast.LENGTH_SHORT).show();
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Html.fromHtml turns markup in the station name and share text into plain text
                // before they go into the share message.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(obj.getRadio_name()) + "\n\n" + Html.fromHtml(getString(R.string.share_content))
                        + "\n\nhttps://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
            return true;
        });
        popupMenu.show();
    }
}
