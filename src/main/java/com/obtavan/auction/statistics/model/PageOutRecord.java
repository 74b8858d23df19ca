/*
 * Page-exit record carrying only the BaseRecord identity fields plus the exit time under
 * "dateOut", with no device profile.
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageOutRecord extends BaseRecord {
	@Expose
	@SerializedName("dateOut")
	private String dateOut;

	public void setDateOut(String dateOut) {
		this.dateOut = dateOut;
	}

	public String getDateOut() {
		return this.dateOut;
	}
}
