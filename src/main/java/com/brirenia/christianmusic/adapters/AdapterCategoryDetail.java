/*
 * Binds radio stations to rows that show the station name, the category name and a rounded,
 * resized logo fetched from the server. Tapping a row copies the stations now shown into the
 * shared Constant.currentPlayList and asks the hosting MainActivity to play the tapped index, so
 * the context passed in must be a MainActivity. The overflow button forwards the station to an
 * optional listener. Searching builds a new list in performFiltering, and publishResults swaps
 * radioListFiltered and refreshes all rows.
 */
package com.brirenia.christianmusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stations of one category with search by station name. Rows, play queue and count all use
 * radioListFiltered.
 */
public class AdapterCategoryDetail extends RecyclerView.Adapter<AdapterCategoryDetail.MyViewHolder> implements Filterable {
    private Context context;
    private List<ItemRadio> radioList;
    /**
     * Each published filter result replaces this list; an empty query puts back the radioList
     * object itself.
     */
    private List<ItemRadio> radioListFiltered;
    private OnItemClickListener mOnItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    /**
     * There is a single listener slot, so a new call replaces the old listener and null disables
     * overflow clicks.
     */
    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    public AdapterCategoryDetail(Context context, List<ItemRadio> radioList) {
        this.context = context;
        this.radioList = radioList;
        // Both fields start as the same list object until a filter replaces radioListFiltered.
        this.radioListFiltered = radioList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home;
        private TextView textView_radio;
        private TextView textView_freq;
        private ImageView imageView;
        private ImageButton imageView_fav;
        MaterialRippleLayout ripple;

        public MyViewHolder(View view) {
            super(view);
            rl_home = view.findViewById(R.id.relativeLayout);
            textView_radio = view.findViewById(R.id.row_label);
            textView_freq = view.findViewById(R.id.row_category);
            imageView = view.findViewById(R.id.row_logo);
            imageView_fav = view.findViewById(R.id.overflow);
            ripple = view.findViewById(R.id.ripple);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AdapterCategoryDetail.MyViewHolder holder, final int position) {
        final ItemRadio radio = radioListFiltered.get(position);
        holder.textView_radio.setText(radio.getRadio_name());
        holder.textView_freq.setText(radio.getCategory_name());

        // A new transformation is built on each bind with 8 dp corners and no oval. It is applied
        // after the logo is resized to the img_row_radio dimension and center-cropped.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        Picasso.with(context).load("https://www.appserver.example/christianmusicV3/upload/" + radio.getRadio_image()).placeholder(R.drawable.ic_thumbnail).resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop().transform(transformation).into(holder.imageView);

        holder.ripple.setOnClickListener(view -> {
            // Clearing the queue and then adding every shown station makes the play queue match
            // the visible, possibly filtered, list, so the position points to the same station in
            // both. For example, with filter results [B, D], tapping row 1 queues [B, D] and plays
            // D.
            Constant.currentPlayList.clear();
            Constant.currentPlayList.addAll(radioListFiltered);
            ((MainActivity) context).clickPlay(position, true);
        });

        // The overflow button does nothing unless a listener was set, and the listener is looked
        // up when the button is clicked.
        holder.imageView_fav.setOnClickListener(view -> {
            if (mOnItemOverflowClickListener != null) {
                mOnItemOverflowClickListener.onItemClick(view, radio, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return radioListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's thread; the shown list changes only in publishResults.
                List<ItemRadio> result;
                // An empty query returns the full list unchanged; otherwise a new list keeps, in
                // source order, the stations whose lowercased name contains the lowercased query.
                if (charString.isEmpty()) {
                    result = radioList;
                } else {
                    List<ItemRadio> filteredList = new ArrayList<>();
                    for (ItemRadio radio : radioList) {
                        if (radio.getRadio_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(radio);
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
                // The result is assigned on the main thread and every row is refreshed, because
                // the row count can change with each query.
                radioListFiltered = (ArrayList<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
