/*
 * Pairs a Location with its list of Daily entries and an update stamp.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class Gdaily {
    public Location location;
    public List<Daily> daily;
    public String last_update;
}
