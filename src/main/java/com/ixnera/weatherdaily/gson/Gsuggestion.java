/*
 * Pairs a Location with one Suggestion set, nine of whose briefs the adapter shows.
 */
package com.ixnera.weatherdaily.gson;

public class Gsuggestion
{

    public Location location;

    public Suggestion suggestion;

    public String last_update;

}
