/*
 * Uses the same success, message and error-code envelope as ADBanner, but holds a list of
 * BannerSearch entries.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class ADBannerSearch {
    public boolean success;
    public String message;
    public int errorCode;
    public List<BannerSearch> data;
}
