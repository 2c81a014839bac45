package com.obvotor.meetup.webview;

import android.content.Intent;

import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.util.PointUtils;

/**
 * A highlight ("twitter") of the find page: its page ("webview_url") under its title
 * ("webview_name"). It can be shared with its image ("twitter_image") and description
 * ("twitter_desc") by its author ("username"; the author's portrait "imagePath" when the image is not at hand); a completed share earns share points for the
 * highlight ("ID").
 */
public class TwitterDetailWebview extends BaseWebview {

	private String twitterId;
	private String username;
	private String imagePath;
	private String twitterImage;
	private String twitterDesc;

	@Override
	protected void readExtras(Intent intent) {
		Object id = intent.getExtras() == null ? null : intent.getExtras().get("ID");
		twitterId = id == null ? null : String.valueOf(id);
		username = intent.getStringExtra("username");
		imagePath = intent.getStringExtra("imagePath");
		twitterImage = intent.getStringExtra("twitter_image");
		twitterDesc = intent.getStringExtra("twitter_desc");
	}

	@Override
	protected boolean canShare() {
		return true;
	}

	@Override
	protected void share() {
		String text = twitterDesc;
		if (username != null && username.length() > 0) {
			text = username + ": " + (text == null ? "" : text);
		}
		String image = cachedImagePath(twitterImage);
		if (image == null) {
			image = cachedImagePath(Utils.getPotriatURL(imagePath));
		}
		showShareDialog(webviewName, text, image, webviewUrl, new Runnable() {
			@Override
			public void run() {
				if (twitterId != null) {
					PointUtils.sharePointTips(TwitterDetailWebview.this, "twitter", twitterId);
				}
			}
		});
	}
}
