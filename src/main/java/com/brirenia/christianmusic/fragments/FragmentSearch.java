package com.brirenia.christianmusic.fragments;

import android.net.Uri;
import android.widget.TextView;

import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.adapters.AdapterRadio;
import com.brirenia.christianmusic.utils.Constant;

/**
 * Searches the server's stations for the query typed (sent by the keyboard's search action) and
 * lists them with AdapterRadio, loading and popup as in FragmentCategoryDetail.
 */
public class FragmentSearch extends FragmentCategoryDetail {

    private AdapterRadio mAdapter;

    @Override
    void setUp(TextView txt_title) {
        txt_title.setText(R.string.menu_search);
        edt_query.setHint(R.string.search_hint);
        mAdapter = new AdapterRadio(requireActivity(), radioList);
        mAdapter.setOnItemOverflowClickListener((view, obj, position) -> showPopup(view, obj));
        recyclerView.setAdapter(mAdapter);
        edt_query.setOnEditorActionListener((v, actionId, event) -> {
            fetchData();
            return true;
        });
    }

    @Override
    String url() {
        return Constant.URL_RADIO_SEARCH + Uri.encode(edt_query.getText().toString()) + Constant.SECURITY_KEY;
    }

    @Override
    void showList() {
        mAdapter.notifyDataSetChanged();
    }
}
