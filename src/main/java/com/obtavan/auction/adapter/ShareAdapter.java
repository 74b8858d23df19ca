/*
 * Lists share targets in an adapter view, one row per integer type code from ShareActivity, each
 * with a name and an icon. getView reuses or inflates a row. bindItem then picks the text and a
 * light or gray icon, depending on whether the owning ShareActivity flagged the matching app as
 * installed. WeChat friends and Moments read one flag, and QQ and Qzone read another.
 */
package com.obtavan.auction.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.auction.R;
import com.obtavan.auction.activity.ShareActivity;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    private ArrayList<Integer> shareTypes;
    private Context context;

    /**
     * context must be the ShareActivity itself, because bindItem casts it to read the installed
     * flags. Any other Context throws ClassCastException on the first bind of a known type.
     */
    public ShareAdapter(Context context, ArrayList<Integer> shareTypes) {
        this.context = context;
        this.shareTypes = shareTypes;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing here.
        return shareTypes == null ? 0 : shareTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return shareTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a new row, without a parent, only when there is no recycled row to reuse.
            convertView = View.inflate(context, R.layout.auction_share_item, null);
        }
        ImageView appIcon = convertView.findViewById(R.id.auction_share_app_icon);
        TextView appName = convertView.findViewById(R.id.auction_share_app_name);

        // The Integer is unboxed into bindItem's int parameter, so a null entry throws
        // NullPointerException.
        bindItem(appIcon, appName, shareTypes.get(position));
        return convertView;
    }

    private void bindItem(ImageView appIcon, TextView appName, int type) {
        switch (type) {
            case ShareActivity.TYPE_WEIXIN://微信
                appName.setText(R.string.auction_share_weixin);
                setIcon(((ShareActivity) context).weixinInstalled, R.mipmap.auction_wx_friend_light, R.mipmap.auction_wx_friend_gray, appIcon);
                break;
            case ShareActivity.TYPE_MOMENTS://朋友圈
                appName.setText(R.string.auction_share_time_line);
                setIcon(((ShareActivity) context).weixinInstalled, R.mipmap.auction_wx_circle_light, R.mipmap.auction_wx_circle_gray, appIcon);
                break;
            case ShareActivity.TYPE_QQ://QQ
                appName.setText(R.string.auction_share_qq);
                setIcon(((ShareActivity) context).qqInstalled, R.mipmap.auction_qq_friend_light, R.mipmap.auction_qq_friend_gray, appIcon);
                break;
            case ShareActivity.TYPE_QZONE://QQ空间
                appName.setText(R.string.auction_share_qzone);
                setIcon(((ShareActivity) context).qqInstalled,R.mipmap.auction_qq_zone_light, R.mipmap.auction_qq_zone_gray, appIcon);
                break;
            case ShareActivity.TYPE_WEIBO://微博
                appName.setText(R.string.auction_share_weibo);
                setIcon(((ShareActivity) context).weiboInstalled,R.mipmap.auction_wb_light, R.mipmap.auction_wb_gray, appIcon);
                break;
            // An unknown type code sets neither text nor icon, so a reused row keeps what the
            // previous item showed.
            default:
                break;
        }
    }

    private void setIcon(boolean install, int mipmapLight, int mipmapGray, ImageView appIcon) {
        // true selects the light icon and false the gray one. For example, weiboInstalled false
        // shows auction_wb_gray.
        if (install)
            appIcon.setImageResource(mipmapLight);
        else
            appIcon.setImageResource(mipmapGray);
    }
}
