/*
 * Shows image files in a grid, loading each thumbnail with Glide from its path, and keeps a second
 * list of the items the user has ticked. setList replaces the shown files and empties that ticked
 * list, and getList hands the ticked list back. A tap toggles FileInfo.isSelected and adds the
 * item to the ticked list or removes it. From position FREE_NUM on, unless setMember(true) was
 * called, a tap goes to the OnItemClickListener instead, along with the flag from setBoolean. A
 * long press reaches the LongItemClickListener at any position.
 */
package com.belvenor.ltjlh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvenor.ltjlh.R;
import com.belvenor.ltjlh.bean.FileInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The grid twin of HomeAdapter: setList() gives the files shown, getList() answers the ticked ones.
 * A tap ticks an item; past the free ones a non-member's tap goes to the OnItemClickListener.
 */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {

    /**
     * Positions 0 to 5 are always open; with member false, position 5 can be ticked while position
     * 6 shows the VIP badge.
     */
    private static final int FREE_NUM = 6;

    private ArrayList<FileInfo> list = new ArrayList<>();
    /**
     * Holds the ticked items in the order they were ticked; getList returns this same list, so a
     * caller sees every later toggle.
     */
    private final ArrayList<FileInfo> imageTypeData = new ArrayList<>();
    private boolean member;
    private boolean isPhoto;
    private OnItemClickListener mOnItemClickListener;
    private LongItemClickListener mLongItemClickListener;

    public ArrayList<FileInfo> getList() {
        return imageTypeData;
    }

    public void setList(ArrayList<FileInfo> list) {
        this.list = list;
        // Only the adapter's ticked list is emptied; the isSelected flags on the FileInfo objects
        // keep their values.
        imageTypeData.clear();
        notifyDataSetChanged();
    }

    public boolean getMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
        // Rebinds every row so the checkbox and badge visibility follow the new membership.
        notifyDataSetChanged();
    }

    /**
     * Only forwarded as the third argument of onItemClick; no row is redrawn.
     */
    public void setBoolean(boolean data) {
        isPhoto = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileInfo item = list.get(position);
        // For example, with member false, position 7 gives locked true: checkbox hidden, VIP badge
        // shown.
        boolean locked = position >= FREE_NUM && !member;
        Glide.with(holder.itemView.getContext()).load(item.filePath).into(holder.img);
        holder.checkbox.setSelected(item.isSelected);
        holder.checkbox.setVisibility(locked ? View.GONE : View.VISIBLE);
        holder.vipImg.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, because the row may have moved since it
            // was bound.
            int pos = holder.getAdapterPosition();
            if (pos >= FREE_NUM && !member) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(pos, item, isPhoto);
                }
                return;
            }
            // The flag lives on the FileInfo itself, so the ticked state survives when the row is
            // rebound or recycled.
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                imageTypeData.add(item);
            } else {
                imageTypeData.remove(item);
            }
            // Updates only this row's checkbox instead of notifying the adapter, so nothing else
            // rebinds.
            holder.checkbox.setSelected(item.isSelected);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mLongItemClickListener != null) {
                mLongItemClickListener.onItemLongClick(holder.getAdapterPosition(), item);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface LongItemClickListener {
        void onItemLongClick(int pos, FileInfo item);
    }

    public void setLongItemClickListener(LongItemClickListener listener) {
        mLongItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final ImageView checkbox;
        final ImageView vipImg;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            checkbox = itemView.findViewById(R.id.checkbox);
            vipImg = itemView.findViewById(R.id.vip_img);
        }
    }
}
