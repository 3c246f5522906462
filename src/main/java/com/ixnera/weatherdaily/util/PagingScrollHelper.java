/*
 * Holds only the callback interface that reports a newly shown page index.
 */
package com.ixnera.weatherdaily.util;

public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }
}
