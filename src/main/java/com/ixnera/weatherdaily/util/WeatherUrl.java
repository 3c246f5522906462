/*
 * Builds each request address as the server base plus a path and query, with the city id or
 * version appended as given.
 */
package com.ixnera.weatherdaily.util;

/**
 * Addresses of the weather service and of the content (ad) server. Both sit behind one address,
 * the "weatherdaily.server" setting (a system property), http://localhost:8080 when unset.
 */
public class WeatherUrl {

    /**
     * Sent as the version query of the ad requests; AddCityActivity uses it for the column
     * request.
     */
    public static final String VERSION = "1.0";

    /**
     * Read on every call, so a changed property applies to the next address built.
     */
    private static String server() {
        return System.getProperty("weatherdaily.server", "http://localhost:8080");
    }

    public static String nowUrl(String cityId) {
        return server() + "/v3/weather/now.json?location=" + cityId;
    }

    public static String dailyUrl(String cityId) {
        // Asks for 15 days from offset 0.
        return server() + "/v3/weather/daily.json?location=" + cityId + "&start=0&days=15";
    }

    public static String hourlyUrl(String cityId) {
        // Asks for 24 hours from offset 0.
        return server() + "/v3/weather/hourly.json?location=" + cityId + "&start=0&hours=24";
    }

    public static String suggestionUrl(String cityId) {
        return server() + "/v3/life/suggestion.json?location=" + cityId;
    }

    public static String airUrl(String cityId) {
        return server() + "/v3/air/now.json?location=" + cityId + "&scope=all";
    }

    public static String adBannerUrl(String version) {
        return server() + "/ad/banner?version=" + version;
    }

    public static String adColumnUrl(String version) {
        return server() + "/ad/column?version=" + version;
    }

    public static String codeBgUrl(String code) {
        return server() + "/ad/codebg?code=" + code;
    }
}
