/*
 * Gson model for a user action, adding a date, an ident, a name and a nested ActionExtra to the
 * common identity fields from BaseRecord. Only fields marked @Expose are written when Gson is set
 * to exclude unannotated fields, and each @SerializedName fixes the JSON key.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActionRecord extends BaseRecord {
	@Expose
	@SerializedName("date")
	private String date;
	@Expose
	@SerializedName("ident")
	private String ident;
	@Expose
	@SerializedName("name")
	private String name;

	public void setDate(String date) {
		this.date = date;
	}

	public void setIdent(String ident) {
		this.ident = ident;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return this.date;
	}

	public String getIdent() {
		return this.ident;
	}

	public String getName() {
		return this.name;
	}

	@Expose
	@SerializedName("extra")
	private ActionExtra extra;

	public ActionExtra getExtra() {
		return extra;
	}

	public void setExtra(ActionExtra extra) {
		this.extra = extra;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing ActionRecord; it is
	 * written as the nested "extra" object holding goods, position, category and button fields.
	 */
	public class ActionExtra {
		@Expose
		@SerializedName("goodsName")
		private String goodsName;
		@Expose
		@SerializedName("position")
		private String position;
		@Expose
		@SerializedName("goodsId")
		private String goodsId;
		@Expose
		@SerializedName("catId")
		private String catId;
		@Expose
		@SerializedName("btnName")
		private String btnName;

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public String getCatId() {
			return catId;
		}

		public void setCatId(String catId) {
			this.catId = catId;
		}

		public String getBtnName() {
			return btnName;
		}

		public void setBtnName(String btnName) {
			this.btnName = btnName;
		}

	}

}
