/*
 * Manages up to three picked photos for an order form as a RecyclerView grid. A shared
 * add-placeholder bitmap stays as the last cell until three photos are in. replaceImage puts a
 * photo where the placeholder was and appends the placeholder again while there is room, and
 * removeImage restores the placeholder when the grid was full. onBindViewHolder draws photo cells
 * with a delete button and the placeholder cell as an add prompt, and reports taps through
 * OnImageActionListener.
 */
package com.obtavan.auction.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.auction.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WriteOrderAdapter extends RecyclerView.Adapter<WriteOrderAdapter.ImageViewHolder> {
    private ArrayList<Bitmap> bitmaps;
    /**
     * Maps each added photo bitmap to its file path for the delete callback. The placeholder is
     * never a key.
     */
    private HashMap<Bitmap, String> pathMap;
    private Bitmap addPlaceholder;
    private Context context;
    /**
     * True once three photos fill the list with no placeholder. getPhotoCount and onBindViewHolder
     * read it to tell whether the last entry is a photo.
     */
    private boolean full = false;
    private OnImageActionListener actionListener;

    public WriteOrderAdapter(Context context) {
        this.context = context;
        bitmaps = new ArrayList<>();
        pathMap = new HashMap<>();
        // Decoded once from the launcher icon and reused each time a placeholder is appended.
        addPlaceholder = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);
        bitmaps.add(addPlaceholder);
    }

    /**
     * position is expected to be the placeholder slot. Trace from [P]: replaceImage(0) gives [b1],
     * then [b1, P]. Calling it again at 1 gives [b1, b2, P]. Calling it at 2 gives [b1, b2, b3],
     * size 3, so full becomes true and no placeholder is added.
     */
    public void replaceImage(int position, String path, Bitmap bitmap) {
        bitmaps.set(position, bitmap);
        pathMap.put(bitmap, path);
        if (bitmaps.size() < 3) {
            full = false;
            bitmaps.add(addPlaceholder);
        } else {
            full = true;
        }
        notifyDataSetChanged();
    }

    /**
     * When full, removing one of three photos leaves two, so the placeholder goes back at the end:
     * removing position 1 from [b1, b2, b3] gives [b1, b3, P]. Otherwise the placeholder is
     * already last and only the photo is removed. pathMap is not touched here.
     */
    public void removeImage(int position) {
        if (full) {
            full = false;
            bitmaps.remove(position);
            bitmaps.add(addPlaceholder);
        } else {
            full = false;
            bitmaps.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Subtracts the placeholder when it is present: [b1, P] gives 1, [b1, b2, b3] with full set
     * gives 3, and the initial [P] gives 0.
     */
    public int getPhotoCount() {
        if (full) {
            return bitmaps.size();
        } else {
            return bitmaps.size() - 1;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.auction_write_order_item, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (full) {
            holder.frameLayout.setVisibility(View.VISIBLE);
            holder.defaultLayout.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            // Only the placeholder is present, so this single cell is the empty add prompt.
            if (bitmaps.size() == 1) {
                holder.frameLayout.setVisibility(View.GONE);
                holder.defaultLayout.setVisibility(View.VISIBLE);
                holder.defaultText.setText("添加图片");
            } else {
                if (position == bitmaps.size() - 1) {
                    holder.frameLayout.setVisibility(View.GONE);
                    holder.defaultLayout.setVisibility(View.VISIBLE);
                    // The label counts list entries including the placeholder, so [b1, P] shows
                    // 2/3.
                    holder.defaultText.setText(bitmaps.size() + "/3");
                } else {
                    holder.frameLayout.setVisibility(View.VISIBLE);
                    holder.defaultLayout.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Set for every cell, including the placeholder, even when the image frame is hidden.
        holder.imageView.setImageBitmap(bitmaps.get(position));

        // position is fixed at bind time, and every list change calls notifyDataSetChanged, which
        // rebinds cells with fresh positions. This handler only looks up the path, drops it from
        // pathMap and forwards it. The bitmap stays in the list until removeImage is called.
        holder.deleteView.setOnClickListener(view -> {
            if (actionListener != null) {
                Bitmap bitmap = bitmaps.get(position);
                String path = pathMap.get(bitmap);
                pathMap.remove(bitmap);
                actionListener.onDeleteClick(position, path);
            }
        });
        holder.defaultLayout.setOnClickListener(view -> {
            // Only the last cell reacts, which is the placeholder while the grid is not full.
            // There is no null check, so setActionListener must be called before the add cell is
            // tapped.
            if (position == bitmaps.size() - 1) {
                actionListener.onAddClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public interface OnImageActionListener {
        void onAddClick(int position);

        void onDeleteClick(int position, String path);
    }

    public void setActionListener(OnImageActionListener listener) {
        this.actionListener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frameLayout;
        private ImageView imageView;
        private ImageView deleteView;
        //默认的视图
        private LinearLayout defaultLayout;
        private TextView defaultText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.auction_write_order_layout);
            imageView = itemView.findViewById(R.id.auction_write_order_img);
            deleteView = itemView.findViewById(R.id.auction_delete_image);
            defaultLayout = itemView.findViewById(R.id.auction_default_layout);
            defaultText = itemView.findViewById(R.id.auction_default_text);
        }
    }
}
