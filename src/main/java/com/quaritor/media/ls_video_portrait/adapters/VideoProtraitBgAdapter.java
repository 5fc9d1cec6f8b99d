/*
 * Fills a RecyclerView with one BgItem row per background material and reports taps to one
 * optional listener. Each holder stores itself as its view's tag. The single click listener shared
 * by all rows reads that tag to get the row's view and bound position.
 */
package com.quaritor.media.ls_video_portrait.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritor.media.ls_video_portrait.beans.BgMaterialBean;
import com.quaritor.media.ls_video_portrait.views.BgItem;
import com.quaritor.plugin.ls_tools.listeners.OnMultiClickListener;

import java.util.List;

public class VideoProtraitBgAdapter extends RecyclerView.Adapter<VideoProtraitBgAdapter.MyViewHolder> {

    private Context activity;
    private List<BgMaterialBean> list;

    public VideoProtraitBgAdapter(Context activity, List<BgMaterialBean> list) {
        this.activity = activity;
        this.list = list;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BgItem.Builder builder = new BgItem.Builder(activity);
        BgItem bgItem = builder.build();
        return new MyViewHolder(bgItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Saved at bind time because the click handler reads the position from the holder, not
        // from the adapter.
        holder.postion = position;
        BgMaterialBean item = list.get(position);
        holder.itemView.setLable(item.getName());
        //加载缩略图
        // Measured first, as a row bound before its first layout has no size yet.
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = holder.itemView.getMeasuredWidth();
        int height = holder.itemView.getMeasuredHeight();
        // Example: a 120×90 row requests the thumbnail URL followed by
        // "?imageView2/1/w/120/h/90/q/80".
        String imgUrl = item.getThumbImgUrl() + "?imageView2/1/w/" + width + "/h/" + height + "/q/80";
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setImage(imgUrl);
        holder.itemView.setLable(item.getName());
        // colorValue must be a string that Color.parseColor accepts, such as "#FF0000"; anything
        // else throws IllegalArgumentException during binding.
        holder.itemView.setbottomColor(Color.parseColor(item.getColorValue()));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty list instead of failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private BgItem itemView;
        private int postion;

        public MyViewHolder(@NonNull BgItem itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setTag(this);
            itemView.setOnClickListener(onClickListener);
        }
    }


    /**
     * One instance serves every row; it relies on the tag set in MyViewHolder's constructor.
     */
    private View.OnClickListener onClickListener = new OnMultiClickListener() {
        @Override
        public void onSingleClick(View v) {
            MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(myViewHolder.itemView, myViewHolder.postion);
            }
        }
    };


    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
