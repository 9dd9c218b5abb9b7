/*
 * Shows a list of stations in the category row layout, putting the station name in the
 * category-name text and loading the station logo from the server. The list is kept as it was
 * given, with no filtering. A row tap hands the station to an optional listener set with
 * setOnItemClickListener; unlike the other adapters, that listener receives no position.
 */
package com.brirenia.christianmusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.models.ItemRadio;

import java.util.List;

public class AlarmAdapterCategory extends RecyclerView.Adapter<AlarmAdapterCategory.MyViewHolder> {

    private final Context context;
    /**
     * The list is held by reference, so changes the caller makes show only after the adapter is
     * notified.
     */
    private final List<ItemRadio> favRadioList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj);
    }

    public void setOnItemClickListener(final AlarmAdapterCategory.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_category;
        private final MaterialRippleLayout rippleLayout;
        private final TextView txt_category_name;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            img_category = view.findViewById(R.id.img_category);
        }
    }

    public AlarmAdapterCategory(Context context, List<ItemRadio> favList) {
        this.context = context;
        this.favRadioList = favList;
    }

    @Override
    public @NonNull
    AlarmAdapterCategory.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This reuses lsv_item_category, so the radio-count text view in that layout is left as
        // inflated and is never bound here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new AlarmAdapterCategory.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlarmAdapterCategory.MyViewHolder holder, final int position) {
        final ItemRadio radio = favRadioList.get(position);
        holder.txt_category_name.setText(radio.getRadio_name());
        // The placeholder shows while the logo loads, and no resize or rounding is applied, unlike
        // in the station list adapters.
        Picasso.with(context).load("https://www.appserver.example/christianmusicV3/upload/" + radio.getRadio_image()).placeholder(R.drawable.ic_thumbnail).into(holder.img_category);
        // The listener is checked when the row is clicked, so taps made before
        // setOnItemClickListener is called do nothing.
        holder.rippleLayout.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, radio);
            }
        });


    }

    @Override
    public int getItemCount() {
        return favRadioList.size();
    }


}
