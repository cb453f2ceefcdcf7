/*
 * Contract for fetching a list by key, selection and count.
 */
package com.velvovik.library.query;

import java.util.List;

public interface ListQuery {
    List<?> query2(String key, String selection, long count);
}
