/*
 * Pairs a list of Banner entries with a success flag, a message and an error code.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

//广告Banner
public class ADBanner {
    public boolean success;
    public String message;
    public int errorCode;
    public List<Banner> data;
}
