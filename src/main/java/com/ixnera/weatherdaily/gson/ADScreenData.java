/*
 * Holds ScreenData entries; unlike the other envelopes, success is a boxed Boolean and may be
 * null.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class ADScreenData {
    public Boolean success;
    public String message;
    public int errorCode;
    public List<ScreenData> data;
}
