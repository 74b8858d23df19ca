/*
 * Wraps a list of goods, and the list is null until assigned.
 */
package com.obtavan.auction.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReGoodsModel implements Serializable {
  public ArrayList<GoodsModel> goods;

}
