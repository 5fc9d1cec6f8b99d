/*
 * Feeds thumbnail bitmaps to a RecyclerView, with one gap view at each end of the list. The item
 * count comes from setSize, not from the bitmap list. Positions 1 to size show listThumbs entries
 * shifted by one, while positions 0 and size + 1 use the gap layout. Thumbnail width and height
 * are applied when a holder is created, so they must be set before the list lays out its items.
 */
package com.quaritor.media.ls_video_cut.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritor.media.ls_video_cut.R;

import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    private final int TYPE_OTHER_VIEW = 0;
    private final int TYPE_FRIST_VIEW = 1;
    private final int TYPE_END_VIEW = 2;

    /**
     * Number of thumbnail slots, independent of listThumbs.size(); getItemCount adds the two gap
     * views to it.
     */
    private int size = 0;


    private LayoutInflater layoutInflater;
    private List<Bitmap> listThumbs;

    private int thumbWidth = 0, thumbHeight = 0;

    /**
     * Changing the slot count refreshes the whole list, because both getItemCount and the position
     * of the end gap depend on it.
     */
    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }

    /**
     * These setters do not notify the adapter, so only holders created afterwards pick up the new
     * width or height.
     */
    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    private Context context;

    public ThumbAdapter(Context context, List<Bitmap> listThumbs) {
        this.context = context;
        this.listThumbs = listThumbs;
        layoutInflater = LayoutInflater.from(context);

    }


    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FRIST_VIEW) {
            View view = layoutInflater.inflate(R.layout.item_ls_video_cut_thumb_gap_view, null);
            return new ThumbViewHolder(view, viewType);
        } else if (viewType == TYPE_END_VIEW) {
            View view = layoutInflater.inflate(R.layout.item_ls_video_cut_thumb_gap_view, null);
            return new ThumbViewHolder(view, viewType);
        } else {
            View view = layoutInflater.inflate(R.layout.item_ls_video_cut_thumb, null);
            return new ThumbViewHolder(view, viewType);
        }

    }


    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, int position) {
        // Shifts past the leading gap: with size 10, position 5 shows listThumbs index 4. Gap
        // holders have no imageView, so the clamp to 0 and the lookup below only matter for
        // thumbnail slots.
        int targetPosition = position - 1;
        if (targetPosition < 0) {
            targetPosition = 0;
        }


        if (holder.imageView != null) {
            if (targetPosition < listThumbs.size()) {
                holder.imageView.setImageBitmap(listThumbs.get(targetPosition));
            } else {
                // Slots beyond the bitmaps in the list are cleared, so a recycled view does not
                // keep an earlier frame.
                holder.imageView.setImageBitmap(null);
            }

        }
    }


    @Override
    public int getItemCount() {
        return size + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FRIST_VIEW;
        } else if (position == (size + 1)) {
            return TYPE_END_VIEW;
        } else {
            return TYPE_OTHER_VIEW;
        }
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ThumbViewHolder(View view, int viewType) {
            super(view);
            // Only thumbnail holders look up the ImageView, so it stays null for gap holders. Its
            // size is fixed here from the adapter's current width and height.
            if (viewType == TYPE_OTHER_VIEW) {
                imageView = view.findViewById(R.id.imageView);
                Log.d("dddd", "---------------------------thumbWidth:" + thumbWidth + "     thumbHeight:" + thumbHeight);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
                imageView.setLayoutParams(layoutParams);
            }

        }
    }
}
