/*
 * Holds the single operation type that Envelope nests under "Op", written as "ot".
 */
package com.obtavan.auction.statistics.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Operation {
	@Expose
	@SerializedName("ot")
	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}
}
