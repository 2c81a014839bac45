package com.obvotor.meetup.webview;

/**
 * The page of an ad tapped in the start-up ad dialog ("webview_name" = ad title,
 * "webview_url" = ad url). Ads may lead to the ticket site, so the web session cookies that
 * RestApiManager.insertCookieSucess obtained are handed to the page.
 */
public class ADWebview extends BaseWebview {

	@Override
	protected boolean needCookie() {
		return true;
	}
}
