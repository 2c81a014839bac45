package com.obvotor.meetup.webview;

import android.content.Intent;

import com.obvotor.meetup.common.Utils;

/**
 * The shop page linked from a collection ("webview_url"), opened after the ticket-site login,
 * so the web session cookies are handed to it. It can be shared with the collection's first
 * image ("webview_image_url"), comment ("webview_desc") and tags ("webview_role", '#'-separated).
 */
public class EbayWebview extends BaseWebview {

	private String imageUrl;
	private String desc;
	private String role;

	@Override
	protected void readExtras(Intent intent) {
		imageUrl = intent.getStringExtra("webview_image_url");
		desc = intent.getStringExtra("webview_desc");
		role = intent.getStringExtra("webview_role");
	}

	@Override
	protected boolean needCookie() {
		return true;
	}

	@Override
	protected boolean canShare() {
		return true;
	}

	@Override
	protected void share() {
		StringBuilder text = new StringBuilder(desc == null ? "" : desc);
		if (role != null) {
			for (String tag : role.split("#")) {
				if (tag.trim().length() > 0) {
					text.append(" #").append(tag.trim());
				}
			}
		}
		showShareDialog(webviewName, text.toString().trim(), cachedImagePath(Utils.getPotriatURL(imageUrl)),
				webviewUrl, null);
	}
}
