/*
 * Page-entry record: the full DeviceRecord profile plus the entry time under "dateIn", which
 * buildReport leaves unset.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageInRecord extends DeviceRecord {
	@Expose
	@SerializedName("dateIn")
	private String dateIn;

	public void setDateIn(String dateIn) {
		this.dateIn = dateIn;
	}

	public String getDateIn() {
		return this.dateIn;
	}
}
