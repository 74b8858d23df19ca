/*
 * Holds the text, link and image used by the share helpers. The constructor fills title and body
 * from string resources and leaves link and image URL empty. loadFromJson overwrites them from the
 * keys title, content, actionUrl and imgUrl, then restores resource defaults for empty text and a
 * default link for an empty actionUrl. setImage and the downloaded flag tell the WeChat helper
 * whether the image is a fetched picture or the launcher icon.
 */
package com.obtavan.auction.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obtavan.auction.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContent {
	private Context context;
	private String title;
	private String content;
	private Bitmap image;
	private String actionUrl;
	private String imageUrl;
	private boolean imageDownloaded = false;

	public ShareContent(Context context) {
		this.context = context;
		initDefaults();
	}

	private void initDefaults() {
		this.title = context.getResources().getString(R.string.app_name);
		this.content = context.getResources().getString(R.string.auction_share_content);
		this.actionUrl = "";
		this.imageUrl = "";
	}

	/**
	 * Null input changes nothing; a malformed string throws in the JSONObject constructor, so
	 * every field keeps its earlier value.
	 */
	public void loadFromJson(String json) {
		if (json != null) {
			try {
				final JSONObject object = new JSONObject(json);
				title = object.has("title") ? object.getString("title") : "";
				this.content = object.has("content") ? object.getString("content") : "";
				actionUrl = object.has("actionUrl") ? object.getString("actionUrl") : "";
				// Missing keys become empty strings here so the fallbacks below can replace them.
				imageUrl = object.has("imgUrl") ? object.getString("imgUrl") : "";

				// fill empty
				fillEmptyFields();

				defaultActionUrl(actionUrl);

				setImageUrl(imageUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isImageDownloaded() {
		return imageDownloaded;
	}

	public void setImageDownloaded(boolean flag) {
		imageDownloaded = flag;
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * A downloaded image turns on the downloaded flag, so it is later passed as compressed
	 * thumbnail bytes. A null image is replaced with the launcher icon and turns the flag off, so
	 * that icon is passed whole.
	 */
	public void setImage(Bitmap image) {
		if (image != null) {
			imageDownloaded = true;
			this.image = image;
		} else {
			imageDownloaded = false;
			this.image = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.ic_launcher);
		}
	}

	private void fillEmptyFields() {
		if (TextUtils.isEmpty(title)) {
			title = context.getResources().getString(R.string.app_name);
		}

		if (TextUtils.isEmpty(content)) {
			content = context.getResources().getString(R.string.auction_share_content);
		}
	}

	/**
	 * Trims surrounding whitespace; an empty or null url leaves the current value untouched.
	 */
	public void setImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			imageUrl = url.trim();
		}
	}

	/**
	 * Checks only its argument: a non-empty url is not stored, and an empty one replaces actionUrl
	 * with the built-in default link.
	 */
	public void defaultActionUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			actionUrl = "http://www.sharehome.example";
		}
	}
}
