/*
 * One hourly entry: text, temperature, humidity and wind, all stored as strings.
 */
package com.ixnera.weatherdaily.gson;

public class Hourly
{

    public String text;

    public String temperature;

    public String humidity;

    public String wind_direction;

    public String wind_speed;

}
