/*
 * Uses the same envelope of success flag, message and error code, here holding a list of
 * ColumnData entries.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class ADColunmData {
    public boolean success;
    public String message;
    public int errorCode;
    public List<ColumnData> data;
}
