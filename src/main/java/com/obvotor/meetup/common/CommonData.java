/*
 * Keeps a shared category list in a static field, null until set.
 */
package com.obvotor.meetup.common;

import com.obvotor.meetup.model.CategoryListResponse;

public class CommonData {
	public static CategoryListResponse categories = null;

}
