/*
 * Zone data for the home page: two goods lists, the limited-time zone and the display order. The
 * getters return the stored lists themselves, so changes made through them alter this model.
 */
package com.obtavan.auction.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页专区：新手专区、热门专区、限时专区，以及各专区的显示顺序和标题
 */
public class AreaModel implements Serializable {
    /**
     * The field names keep the capitalized zone keys that also appear in the areaSort entries.
     */
    private ArrayList<GoodsModel> NewHand;
    private ArrayList<GoodsModel> HotArea;
    private LimitModel LimitTime;
    /**
     * 每项一个专区：专区键（NewHand/HotArea/LimitTime）对应标题，按显示顺序排列
     */
    private ArrayList<HashMap<String, String>> areaSort;

    public ArrayList<GoodsModel> getNewHand() {
        return NewHand;
    }

    public ArrayList<GoodsModel> getHotArea() {
        return HotArea;
    }

    public LimitModel getLimitTime() {
        return LimitTime;
    }

    public ArrayList<HashMap<String, String>> getAreaSort() {
        return areaSort;
    }
}
