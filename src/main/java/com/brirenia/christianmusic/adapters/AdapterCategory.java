/*
 * Binds a list of categories to RecyclerView rows that show the name, the station count and an
 * image loaded from the server, and supports a case-insensitive name search through getFilter.
 * categoryList holds the full set, while rows, item count and click positions all come from
 * categoryListFiltered; the two start as the same list object. A filter builds its result off the
 * main thread, and publishResults swaps that result in and refreshes every row. Row clicks go to
 * an optional listener set with setOnItemClickListener.
 */
package com.brirenia.christianmusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.models.ItemCategory;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> implements Filterable {
    private final Context context;
    private final List<ItemCategory> categoryList;
    /**
     * Each published filter result replaces this list, and the position passed to onBindViewHolder
     * and to the click listener indexes this list, not categoryList.
     */
    private List<ItemCategory> categoryListFiltered;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int position);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one; passing null turns row
     * clicks off because the click handler checks for null.
     */
    public void setOnItemClickListener(final AdapterCategory.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final MaterialRippleLayout rippleLayout;
        private final TextView txt_category_name, txt_radio_count;
        private final ImageView img_category;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_category = view.findViewById(R.id.img_category);
        }
    }

    public AdapterCategory(Context context, List<ItemCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.categoryListFiltered = categoryList;
    }

    @Override
    public @NonNull
    MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new AdapterCategory.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterCategory.MyViewHolder holder, final int position) {
        final ItemCategory category = categoryListFiltered.get(position);
        holder.txt_category_name.setText(category.getCategory_name());
        // The count and the localized station word are joined by a space; for example, a count of
        // 12 shows as 12, then a space, then the station string.
        holder.txt_radio_count.setText(category.getRadio_count() + " " + context.getResources().getString(R.string.station));

        // The image file name is appended to a fixed server upload path, and the placeholder
        // drawable shows while the download is in progress.
        Picasso.with(context).load("https://www.appserver.example/christianmusicV3//upload/category/"+category.getCategory_image()).placeholder(R.drawable.ic_thumbnail).into(holder.img_category);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; the position is the one captured at bind time.
        holder.rippleLayout.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, category, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's thread; the shown list changes only in publishResults.
                List<ItemCategory> result;
                // An empty query hands back the categoryList object itself rather than a copy, so
                // the full list is shown again.
                if (charString.isEmpty()) {
                    result = categoryList;
                } else {
                    List<ItemCategory> filteredList = new ArrayList<>();
                    for (ItemCategory category : categoryList) {
                        // This is a substring match after lowercasing both sides, so a query of
                        // "wor" keeps a category named "Worship".
                        if (category.getCategory_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(category);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                categoryListFiltered = (ArrayList<ItemCategory>) filterResults.values;
                // The item count changes with the filter, so refresh the whole list
                notifyDataSetChanged();
            }
        };
    }
}
