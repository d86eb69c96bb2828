/*
 * Stand-in for ShareSDK's OnekeyShare (the share panel): nothing is sent. show() keeps the fields
 * set on this share in lastShared and reports done with a short Toast "分享成功".
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
	/**
	 * Fields of the last share shown (keys notification, title, titleUrl, text, imageUrl,
	 * imagePath, url, comment, site, siteUrl, hiddenPlatforms (comma-separated)); null before any.
	 */
	public static Map<String, String> lastShared;

	private final Map<String, String> fields = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
		fields.put("notification", title);
	}

	public void setTitle(String title) {
		fields.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		fields.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		fields.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		fields.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		fields.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		fields.put("url", url);
	}

	public void setComment(String comment) {
		fields.put("comment", comment);
	}

	public void setSite(String site) {
		fields.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		fields.put("siteUrl", siteUrl);
	}

	public void addHiddenPlatform(String platform) {
		String hidden = fields.get("hiddenPlatforms");
		fields.put("hiddenPlatforms", hidden == null ? platform : hidden + "," + platform);
	}

	public void show(Context context) {
		lastShared = new HashMap<String, String>(fields);
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
