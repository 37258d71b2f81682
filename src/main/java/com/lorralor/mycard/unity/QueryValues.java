/*
 * Builds a URL query string from name/value pairs: each name and value is encoded as UTF-8, with
 * "=" inside a pair and "&" between pairs.
 */
package com.lorralor.mycard.unity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryValues {
	private final StringBuilder query = new StringBuilder();

	public void append(String name, String value) {
		try {
			if (query.length() > 0)
				query.append('&');
			// Encoding keeps a value's own "&" from splitting it: "a&b" becomes a%26b, and "Gem
			// pack" becomes Gem+pack.
			query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
