/*
 * Assembles the update request payload, a JSON object with a head from HeadBuilder and a body from
 * the collected ClientInfo, then encrypts it through Crypto. It also passes Crypto's reply
 * decoding through to UpdateCheckTask.
 */
package com.obtavan.auction.selfUpdate.device;

import android.content.Context;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {

	public static RequestBody buildRequestBody(Context context) {
		
		return Crypto.encryptToRequestBody(buildPayloadJson(context));
	}
	
	private static String buildPayloadJson(Context context) {

    	JSONObject payloadJson = new JSONObject();
        DeviceInfoCollector deviceInfoCollector = 
        		DeviceInfoCollector.getInstance(context);
        ClientInfo info = deviceInfoCollector.getInfo();
        
        try {
			// Both values are put as strings, so head and body appear as escaped JSON text inside
			// the payload, not as nested objects.
			payloadJson.put("head", HeadBuilder.buildHeadJson());
			payloadJson.put("body", info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return payloadJson.toString();
	}

    public static String decodeResponse(Response response) {
        return Crypto.decodeResponse(response);
    }
}
