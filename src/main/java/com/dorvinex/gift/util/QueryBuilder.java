/*
 * Builds a URL query string from name/value pairs, URL-encoding each name and value with UTF-8 and
 * joining the pairs with '&'.
 */
package com.dorvinex.gift.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryBuilder {
    private String query;

    /**
     * Starting with '?' lets append skip the '&' for the first pair: appending a=1, then b=null,
     * then c="x y" gives ?a=1&c=x+y.
     */
    public QueryBuilder()
    {
        query = "?";
    }

    /**
     * Starts with the first pair and no leading '?', so every later append adds '&' before its
     * pair.
     */
    public QueryBuilder(final String firstName, final String firstValue )
    {
        try {
            query = URLEncoder.encode(firstName, "UTF-8");
            query += "=";
            query += URLEncoder.encode(firstValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void appendEncoded(final String name, final String value)
    {
        try {
            query += URLEncoder.encode(name, "UTF-8");
            query += "=";
            query += URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Broken VM does not support UTF-8");
        }
    }

    public void append(final String name, final String value)
    {
        if (value != null) {
            if (!query.equals("?")) {
                query += "&";
            }
            appendEncoded(name, value);
        }
    }

    public String getQuery()
    {
        return query;
    }

    @Override
    public String toString()
    {
        return getQuery();
    }
}
