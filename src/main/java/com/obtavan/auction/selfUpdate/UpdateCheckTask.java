/*
 * Runs one update query off the main thread and hands the parsed SelfUpdateInfo, or null on any
 * failure, to a listener on the main thread. doInBackground builds an encrypted device payload,
 * posts it and decodes the reply, and onPostExecute forwards the result through deliverResult.
 */
package com.obtavan.auction.selfUpdate;

import android.os.AsyncTask;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.selfUpdate.device.PayloadBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<String, Void, SelfUpdateInfo>{

	private UpdateListener listener = null;
	public UpdateCheckTask(UpdateListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected SelfUpdateInfo doInBackground(String... params) {
		return fetchUpdateInfo(params);
	}

	@Override
	protected void onPostExecute(SelfUpdateInfo result) {
		deliverResult(result);
	}

	protected SelfUpdateInfo fetchUpdateInfo(String... params) {
		OkHttpClient client = new OkHttpClient();
		
		// The body is the encrypted device payload from PayloadBuilder, sent as a POST to
		// AppConfig.selfUpdateUrl.
		RequestBody body = PayloadBuilder.buildRequestBody(CustomApplication.getContext());
		
		Request request = new Request.Builder()
        	.url(AppConfig.selfUpdateUrl)
        	.post(body)
        	.build();
		
		SelfUpdateInfo selfUpdate = null;
		try {
			// A blocking call, which is why it runs inside doInBackground.
			Response response = client.newCall(request).execute();

			String responseStr = PayloadBuilder.decodeResponse(response);
			
			AppLogger.e("result = " + responseStr);
			JSONObject res = new JSONObject(responseStr);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
			// The decoded reply must be a JSON object whose body field is a string holding the
			// update info JSON. A missing field, or a body that parses to null and then fails at
			// toString, throws into the catch, and the method returns null.
			String jsonStr = res.getString("body");
			selfUpdate = gson.fromJson(jsonStr, SelfUpdateInfo.class);
			AppLogger.e("info = " + selfUpdate.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null means no usable answer; both callers in SelfUpdateHelper treat it the same as no
		// update.
		return selfUpdate;
	}
	
	protected void deliverResult(SelfUpdateInfo result) {
		// A null listener simply drops the result.
		if (listener != null) {
			listener.onResult(result);
		}
	}
	
	public interface UpdateListener {
		  public void onResult(SelfUpdateInfo info);
	}
}
