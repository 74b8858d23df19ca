/*
 * Shows auction goods in a RecyclerView as cards with a name, an image, an optional corner badge
 * and, for one item type, a price. setGoods swaps in a copy of the data and redraws every row.
 * onBindViewHolder fills each recycled holder from the item at its position. When a listener is
 * set, it sends clicks on the name, the image and the visible price views to that listener, with
 * the position and the whole list. The itemType given to the constructor fixes the price layout
 * for every row.
 */
package com.obtavan.auction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.auction.R;
import com.obtavan.auction.model.GoodsModel;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.ImageLoadHelper;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.GoodsViewHolder> {
    private ArrayList<GoodsModel> goodsList;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Chosen once per adapter. A value of 1 shows the last-price label and the price, and 2 hides
     * both. Any other value leaves their visibility as the inflated or recycled view had it.
     */
    private int itemType;

    public HomeAdapter(Context context, int itemType) {
        this.itemType = itemType;
        this.context = context;
        goodsList = new ArrayList<>();
    }

    public void setGoods(ArrayList<GoodsModel> goods) {
        // The old list object is emptied before it is replaced, so a list passed earlier to
        // onItemClick is cleared too. The new list is a copy, so later edits to goods do not reach
        // the adapter.
        this.goodsList.clear();
        this.goodsList = new ArrayList<>(goods);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, final int position) {
        holder.goodsNameView.setText(AppUtils.toHalfWidth(goodsList.get(position).goodsName));

        ImageLoadHelper.getInstance().loadImage(goodsList.get(position).picUrl, holder.goodsImageView, R.mipmap.auction_default_goods);

        // A null or empty corner URL hides the badge. The other branch must set VISIBLE because a
        // recycled holder may have had the badge hidden.
        if (TextUtils.isEmpty(goodsList.get(position).cornerUrl)) {
            holder.cornerImageView.setVisibility(View.GONE);
        } else {
            holder.cornerImageView.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().showImage(goodsList.get(position).cornerUrl, holder.cornerImageView);
        }
        if (itemType == 1) {
            holder.lastPriceView.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            // A bidPrice of 120 shows as ￥120, because the value is concatenated as is with no
            // number formatting.
            holder.priceView.setText("￥" + goodsList.get(position).bidPrice);
        } else if (itemType == 2) {
            holder.priceView.setVisibility(View.GONE);
            holder.lastPriceView.setVisibility(View.GONE);
        }
        if (itemClickListener != null) {
            // Each lambda captures the position from this bind. setGoods refreshes the whole data
            // set, so rows are rebound with current positions.
            holder.goodsNameView.setOnClickListener(view -> itemClickListener.onItemClick(position, goodsList));
            holder.goodsImageView.setOnClickListener(view -> itemClickListener.onItemClick(position, goodsList));
            // The price views get click handlers only while both of them are visible.
            if (holder.lastPriceView.getVisibility() == View.VISIBLE && holder.priceView.getVisibility() == View.VISIBLE) {
                holder.lastPriceView.setOnClickListener(view -> itemClickListener.onItemClick(position, goodsList));
                holder.priceView.setOnClickListener(view -> itemClickListener.onItemClick(position, goodsList));
            }
        }
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.auction_recycler_item, viewGroup, false);
        return new GoodsViewHolder(view);
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private TextView goodsNameView;
        private ImageView goodsImageView;
        private ImageView cornerImageView;
        private TextView lastPriceView;
        private TextView priceView;

        GoodsViewHolder(View view) {
            super(view);
            goodsNameView = view.findViewById(R.id.auction_goods_name);
            goodsImageView = view.findViewById(R.id.auction_goods_image);
            cornerImageView = view.findViewById(R.id.auction_goods_corner);
            lastPriceView = view.findViewById(R.id.auction_last_price);
            priceView = view.findViewById(R.id.auction_goods_price);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ArrayList<GoodsModel> goodsList);
    }
}
