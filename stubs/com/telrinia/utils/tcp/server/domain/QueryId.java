/*
 * Stand-in for the maker's TCP library, which is not available here: the kinds of query that
 * the listing lookup server answers.
 */
package com.telrinia.utils.tcp.server.domain;

public enum QueryId {
	HC, LISTINGS, LISTINGS_FORMAT
}
