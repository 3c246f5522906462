/*
 * Current conditions, all held as strings; the adapter shows text and temperature and opens the
 * asset named code plus ".png", so code must match an asset file name.
 */
package com.ixnera.weatherdaily.gson;

public class Now {
    public String text;
    public String code;  //图片
    public String temperature;
    public String feels_like;
    public String pressure;
    public String humidity;
    public String clouds;
    public String dew_point;
    public String visibility;
    public String wind_direction;
    public String wind_direction_degree;
    public String wind_speed;
    public String wind_scale;

}
