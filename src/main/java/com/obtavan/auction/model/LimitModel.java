/*
 * The limited-time zone of the home page: its goods list and the number of seconds left in the
 * current round.
 */
package com.obtavan.auction.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 限时专区：商品和本轮剩余秒数
 */
public class LimitModel implements Serializable {
    private ArrayList<GoodsModel> content_list;
    private int count;

    public ArrayList<GoodsModel> getContent_list() {
        return content_list;
    }

    public int getCount() {
        return count;
    }
}
