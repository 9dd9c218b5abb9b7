/*
 * Binds stations to rows that show the name, the category and a rounded logo, reading everything
 * from arrayList. Row taps go through a Tools instance built with this adapter's
 * onItemClickListener. That listener's onClick copies arrayList into Constant.currentPlayList and
 * has the host MainActivity play the given position when a network is available; otherwise it
 * shows a short toast. The overflow button forwards to an optional listener. NameFilter can
 * replace arrayList with the name matches found in sourceArrayList.
 */
package com.brirenia.christianmusic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.Tools;

import java.util.ArrayList;

/**
 * Station list with a name filter. arrayList is what is displayed and replaced by filter results;
 * sourceArrayList keeps the unfiltered source.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.MyViewHolder> {
    private Context context;
    private ArrayList<ItemRadio> arrayList;
    private OnItemClickListener mOnItemOverflowClickListener;
    private ArrayList<ItemRadio> sourceArrayList;
    private AdapterRadio.NameFilter filter;
    private Tools tools;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    public AdapterRadio(Context context, ArrayList<ItemRadio> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // onItemClickListener is set by a field initializer, and Java runs field initializers
        // before the constructor body, so it is already assigned when it is passed to Tools here.
        tools = new Tools(context, onItemClickListener);
        // This starts as the same list object as arrayList, so changes made through the caller's
        // list show in both until a filter result replaces arrayList.
        sourceArrayList = arrayList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home;
        private TextView textView_radio;
        private TextView textView_freq;
        private ImageView imageView;
        private ImageButton imageView_fav;

        private MyViewHolder(View view) {
            super(view);
            rl_home = view.findViewById(R.id.relativeLayout);
            textView_radio = view.findViewById(R.id.row_label);
            textView_freq = view.findViewById(R.id.row_category);
            imageView = view.findViewById(R.id.row_logo);
            imageView_fav = view.findViewById(R.id.overflow);
        }
    }

    @Override
    public AdapterRadio.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
        return new AdapterRadio.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterRadio.MyViewHolder holder, final int position) {
        final ItemRadio objAllBean = arrayList.get(position);
        holder.textView_radio.setText(objAllBean.getRadio_name());
        holder.textView_freq.setText(objAllBean.getCategory_name());

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();
        // The image file name is appended to the server upload path. The image is resized to the
        // img_row_radio dimension, center-cropped and given 8 dp rounded corners.
        Picasso.with(context).load("https://www.appserver.example/christianmusicV3//upload/" + objAllBean.getRadio_image()).placeholder(R.drawable.ic_thumbnail).resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop().transform(transformation).into(holder.imageView);

        holder.imageView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(v, objAllBean, position);
                }
            }
        });

        // Unlike the overflow button, this handler reads getAdapterPosition when the row is
        // clicked instead of using the position captured at bind time.
        holder.rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is passed as the url argument, and onItemClickListener below
                // does not read it.
                tools.clickListener(holder.getAdapterPosition(), "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private Tools.onItemClickListener onItemClickListener = new Tools.onItemClickListener() {
        @Override
        public void onClick(int position, String url) {
            // Playback starts only when a network is reported; otherwise the play queue is left as
            // it was.
            if (tools.isNetworkAvailable()) {
                Constant.currentPlayList.clear();
                // The queue is rebuilt from the displayed list so the passed position still
                // matches. For example, if arrayList shows [A, C] after filtering, tapping row 1
                // queues [A, C] and plays C.
                Constant.currentPlayList.addAll(arrayList);
                ((MainActivity) context).clickPlay(position, true);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private class NameFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once here and reused as the match text for every station.
            constraint = constraint.toString().toLowerCase();
            Filter.FilterResults result = new Filter.FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<ItemRadio> filteredItems = new ArrayList<ItemRadio>();

                for (int i = 0, l = sourceArrayList.size(); i < l; i++) {
                    if (sourceArrayList.get(i).getRadio_name().toLowerCase().contains(constraint))
                        filteredItems.add(sourceArrayList.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query gives back sourceArrayList itself along with its size, so the
                // full list is shown again.
                synchronized (this) {
                    result.values = sourceArrayList;
                    result.count = sourceArrayList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            arrayList = (ArrayList<ItemRadio>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids, so an id follows the row index, not the station.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder never varies its layout.
        return 1;
    }
}
