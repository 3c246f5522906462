/*
 * Place id, name, country and timezone text, used by Gdaily, Ghourly, Gnow, Gstations and
 * Gsuggestion.
 */
package com.ixnera.weatherdaily.gson;

public class Location {
    public String id;
    public String name;
    public String country;
    public String timezone;
    public String timezone_offset;
}
