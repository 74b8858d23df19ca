/*
 * Builds the JSON header sent with each update request: fixed ver, type and client code fields
 * plus the two halves of a fresh random UUID as a per-request identifier. It returns an empty
 * string if the JSON cannot be built.
 */
package com.obtavan.auction.selfUpdate.device;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadBuilder {
	private static final int MOBILE_CLIENT_CODE = 103001;

	public static String buildHeadJson() {
		
		UUID uuid = UUID.randomUUID();
		
		JSONObject headObj = new JSONObject();
		try {
			headObj.put("ver", 1);
			headObj.put("type", 1);

			headObj.put("msb", uuid.getMostSignificantBits());
			headObj.put("lsb", uuid.getLeastSignificantBits());

			headObj.put("mcd", MOBILE_CLIENT_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return headObj.toString();
	}
}
