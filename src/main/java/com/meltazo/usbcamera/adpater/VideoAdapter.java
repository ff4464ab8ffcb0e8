/*
 * Binds each file of the browser's list to a grid cell with a thumbnail and a check box, and keeps
 * the selection as a set of items rather than positions. SetCheckBoxVisibility switches selection
 * mode and rebinds all cells. In that mode taps toggle an item's membership in the set, and
 * DeleteItem then removes every selected file from disk and from the list. Taps and long presses
 * are passed on, when a listener is set, with the current adapter position.
 */
package com.meltazo.usbcamera.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.meltazo.usbcamera.R;
import com.meltazo.usbcamera.utils.ListItem;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid cells of the file browser: a thumbnail and a check box that shows in selection mode.
 * While the boxes show, a tap checks the box.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private Context mContext;
    private List<ListItem> mList;
    private ItemOnClickListener mListener;
    private boolean mVisibility;
    /**
     * ListItem defines no equals or hashCode, so membership here and mList.remove in DeleteItem go
     * by object identity.
     */
    private Set<ListItem> mChecked = new HashSet<>();

    public VideoAdapter(Context context, List<ListItem> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ListItem item = mList.get(position);
        holder.mImage.setImageBitmap(thumbnail(item.getFpath()));
        // Both the box's visibility and its checked state are set on every bind, because holders
        // are reused for other items.
        holder.mCheck.setVisibility(mVisibility ? View.VISIBLE : View.GONE);
        holder.mCheck.setChecked(mChecked.contains(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisibility) {
                    // remove returns false when the item was absent, so one tap adds the item and
                    // the next removes it.
                    if (!mChecked.remove(item)) {
                        mChecked.add(item);
                    }
                    holder.mCheck.setChecked(mChecked.contains(item));
                }
                // This is reached in selection mode too, after the toggle, so the listener sees
                // the new selection.
                if (mListener != null) {
                    mListener.ItemOnClick(holder.getAdapterPosition(), mList);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.LongOnClick(holder.getAdapterPosition(), mList);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * A photo decoded at an eighth of its size; a video's frame where the platform gives one.
     */
    private Bitmap thumbnail(String path) {
        // The match is case-sensitive: only names ending in lower-case .mp4 take the video path,
        // and everything else is decoded as an image.
        if (path.endsWith(".mp4")) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each dimension is divided by 8, so a 1280x720 photo decodes to 160x90, one sixty-fourth
        // of the pixels.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        mListener = listener;
    }

    public boolean isVisibility() {
        return mVisibility;
    }

    /**
     * Showing the boxes starts a new selection; hiding them keeps it for DeleteItem.
     */
    public void SetCheckBoxVisibility(boolean visibility) {
        if (visibility) {
            mChecked.clear();
        }
        mVisibility = visibility;
        // Rebinds every cell so that each box shows or hides.
        notifyDataSetChanged();
    }

    /**
     * Deletes the checked files from disk and removes them from the list.
     */
    public void DeleteItem() {
        // Each checked entry is dropped from the list whatever File.delete returns. The list is
        // the one given to the constructor, so the caller's list changes too.
        for (ListItem item : mChecked) {
            new File(item.getFpath()).delete();
            mList.remove(item);
        }
        mChecked.clear();
        notifyDataSetChanged();
    }

    public interface ItemOnClickListener {
        void ItemOnClick(int position, List<ListItem> list);

        void LongOnClick(int position, List<ListItem> list);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        CheckBox mCheck;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_image);
            mCheck = itemView.findViewById(R.id.item_check);
        }
    }
}
