/*
 * Shows a grid of picked image paths followed by one trailing "add" tile, which appears only while
 * there are fewer pictures than mMaxAlbum. getItemCount and getItemViewType put the add tile at
 * the position equal to the list size. Picture tiles load their path with Glide, and their second
 * image removes that entry through rem. addData, addDatas, rem and clear change the shared list
 * and then notify the RecyclerView.
 */
package com.belvenor.ltjlh.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvenor.ltjlh.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_COMMON = 1;
    private static int TYPE_ADD = 0;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The cap on picture tiles; the constructor always replaces this default.
     */
    private int mMaxAlbum = 6;//最大图片张数

    private List<String> mPicture = new ArrayList<>();

    public FeedbackAdapter(Context context, List<String> datas, int maxAlbum) {
        mContext = context;
        // Keeps the caller's list itself, so the caller and getmPicture share it, and outside
        // changes are not notified.
        mPicture = datas;
        mLayoutInflater = LayoutInflater.from(context);
        mMaxAlbum = maxAlbum;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new ItemViewHolderAdd(mLayoutInflater.inflate(R.layout.item_album_selected_add, parent, false));
        }
        return new ItemViewHolderCommon(mLayoutInflater.inflate(R.layout.picture, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v = null;
        if (holder instanceof ItemViewHolderAdd) {
            // The add tile is hidden once its position reaches the cap, and v stays null so it
            // gets no click listener.
            if (position >= mMaxAlbum) {
                ((ItemViewHolderAdd) holder).itemView.setVisibility(View.GONE);
            } else {
                ((ItemViewHolderAdd) holder).itemView.setVisibility(View.VISIBLE);
                v = ((ItemViewHolderAdd) holder).itemView;
            }

        } else if (holder instanceof ItemViewHolderCommon) {
            // Loads the path string at this position into the first image.
            RequestBuilder<Drawable> builder = Glide.with(mContext).load(mPicture.get(position));
            builder.into(((ItemViewHolderCommon) holder).imageView);
            ((ItemViewHolderCommon) holder).imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this tile was bound.
                    rem(position);
                }
            });

        }

        // Only a visible add tile sets v. The clicked position is read from getLayoutPosition when
        // the click happens.
        if (mOnItemClickListener != null && v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }


    }


    @Override
    public int getItemViewType(int position) {
        // For example, with 3 pictures, position 3 is the add tile.
        return position == mPicture.size() ? TYPE_ADD : TYPE_COMMON;
    }

    @Override
    public int getItemCount() {
        // With a cap of 6, 3 pictures give 4 items, while 6 pictures give 6 items and no add tile.
        if (mPicture.size() < mMaxAlbum) {
            return mPicture.size() + 1;
        }
        return mPicture.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }


    public static class ItemViewHolderAdd extends RecyclerView.ViewHolder {
        private ImageView tvNum;

        public ItemViewHolderAdd(View itemView) {
            super(itemView);
            tvNum = (ImageView) itemView.findViewById(R.id.tv_album_selected_num);

        }
    }

    public static class ItemViewHolderCommon extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView imageView1;

        public ItemViewHolderCommon(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView3);
            imageView1 = itemView.findViewById(R.id.imageView2);
        }
    }

    public List<String> getmPicture() {
        return mPicture;
    }

    public void addData(String bean) {
        int olderSize = mPicture.size();
        mPicture.add(bean);
        // With a cap of 6, going from 5 to 6 pictures keeps the count at 6, because slot 5 turns
        // from the add tile into a picture. Below the cap, a new item is inserted before the add
        // tile.
        if (mPicture.size() < mMaxAlbum) notifyItemInserted(olderSize); else notifyItemChanged(olderSize);
    }


    public void addDatas(List<String> beans) {
        int olderSize = mPicture.size();
        mPicture.addAll(beans);
        notifyDataSetChanged();
    }

    public void rem(int position) {
        mPicture.remove(position);
        notifyItemRemoved(position);
        // Dropping from the cap to one below it brings the add tile back at the end.
        if (mPicture.size() == mMaxAlbum - 1) notifyItemInserted(mPicture.size());
        // Rebinds from the removed position onward, so later tiles capture their new positions for
        // removal.
        notifyItemRangeChanged(position, getItemCount());
    }

    public void clear() {
        mPicture.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置item点击监听.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
