/*
 * URL helpers that strip or append query parameters, test for an http or https scheme, and open a
 * URL with an ACTION_VIEW intent. PopularizeSource maps promotion entry points to fixed string
 * codes.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

	public static boolean enabled = true;

	public static boolean forceReload = false;

	public static enum PopularizeSource {

		FRRD_ARROW("arrow_p_01"), FEED_DETAIL_READ("main_p_02"), FEED_READ("read_p_03"), DETAIL_CONTEXT(
            "more_p_03"), MY_FEED_READ("read_my_01"), MY_FEED_RIGHT_BTN(
            "arrow_my_02"), MY_DETAIL_READ("main_my_03"), PROFILE_READ(
            "read_profile_01"), PROFILE_ARROW("arrow_profile_02"), PROFILE_DETAIL_READ(
            "main_profile_03"), DIALOG_PROMOTE_ARROW("p_vip_mobile_01");
		private final String value;

		PopularizeSource(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}


	/**
	 * Removes only the first occurrence; param goes into the pattern unescaped, so it is read as
	 * regular-expression syntax. E.g. "a?x=1&y=2" with x keeps the "?" and gives "a?y=2". With y
	 * the match runs to the end, so its "&" is dropped too, giving "a?x=1".
	 */
	public static String removeQueryParam(String url, String param) {
		if (null == url) {
			return "";
		}
		Pattern pattern = Pattern.compile("([?&])" + param + "=.*?(&|$)");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			if (("").equals(matcher.group(2))) {
				url = matcher.replaceFirst("");
			} else if ("?".equals(matcher.group(1))) {
				url = matcher.replaceFirst("?");
			} else {
				url = matcher.replaceFirst("&");
			}
		}
		return url;
	}

	/**
	 *  在URL后面追加参数
	 */
	public static String appendParams(String url, Bundle params) {
		if (params == null || params.isEmpty()) return url;

		URI uri = URI.create(url);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(uri.getScheme());
		builder.encodedAuthority(uri.getRawAuthority());
		builder.encodedPath(uri.getRawPath());
		builder.encodedQuery(uri.getRawQuery());
		builder.encodedFragment(uri.getRawFragment());

		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value == null) continue;

			builder.appendQueryParameter(key, String.valueOf(value));
		}

		url = builder.build().toString();

		return url;
	}

	/**
	 * Case-insensitive prefix check; a null argument throws NullPointerException.
	 */
	public static boolean isHttpUrl(String weatherURL) {
		if (weatherURL==null)
			throw new NullPointerException();

		return (weatherURL.toLowerCase().startsWith("http://") || weatherURL
            .toLowerCase().startsWith("https://"));
	}

	public static void openUrl(Context context, String url, Bundle args, Bundle extras) {
		openUrl(context, url, args, extras, true, false);
	}

	public static void openUrl(Context context, String url, Bundle args, Bundle extras,
                               boolean isUseSelfBrowser, boolean isShare) {
		openUrl(context, url, args, extras, isUseSelfBrowser, isShare, false);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the intent; when no app handles the
	 * URL the error is only logged.
	 */
	public static void openUrl(Context context, String url, Bundle args, Bundle extras,
                               boolean isUseSelfBrowser, boolean isShare, boolean forceUseBrowser) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.e("UrlUtils", "can not open this url");
		}
	}


}
