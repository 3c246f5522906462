/*
 * One forecast day: date, day and night text and codes, high and low, precipitation and wind, with
 * every field a String that must be parsed where numbers are needed.
 */
package com.ixnera.weatherdaily.gson;

public class Daily
{

    public String date;
    public String text_day;
    public String text_night;
    public String high;
    public String low;
    public String precip;
    public String wind_direction;
    public String wind_direction_degree;
    public String wind_speed;
    public String wind_scale;
    public String code_day;
    public String code_night;

}
