/*
 * Envelope whose data is a single ImageUrl; because ImageUrl is non-static, each instance belongs
 * to an enclosing CodeBg.
 */
package com.ixnera.weatherdaily.gson;

public class CodeBg {
    public boolean success;
    public String message;
    public int errorCode;
    public ImageUrl data;


    public class ImageUrl {
        public String bgimg;
    }

}
