/*
 * Converts response texts into model objects with Gson. The five weather handlers unwrap the first
 * entry of the results array, and the three content handlers map the whole text. Any failure is
 * logged and returns null, so callers get either a parsed object or null.
 */
package com.ixnera.weatherdaily.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixnera.weatherdaily.gson.ADBanner;
import com.ixnera.weatherdaily.gson.ADColunmData;
import com.ixnera.weatherdaily.gson.CodeBg;
import com.ixnera.weatherdaily.gson.Gdaily;
import com.ixnera.weatherdaily.gson.Ghourly;
import com.ixnera.weatherdaily.gson.Gnow;
import com.ixnera.weatherdaily.gson.Gstations;
import com.ixnera.weatherdaily.gson.Gsuggestion;

/**
 * Parses the server's JSON. Each weather response is {"results":[…]} and its first result is the
 * object; the content responses are the envelope itself. A response that does not parse gives null.
 */
public class Utility {

    public static Gnow handleGnowResponse(String response) {
        return handleWeatherResponse(response, Gnow.class);
    }

    public static Gdaily handleGdailyResponse(String response) {
        return handleWeatherResponse(response, Gdaily.class);
    }

    public static Ghourly handleGhourlyResponse(String response) {
        return handleWeatherResponse(response, Ghourly.class);
    }

    public static Gsuggestion handleGsuggestionResponse(String response) {
        return handleWeatherResponse(response, Gsuggestion.class);
    }

    public static Gstations handleGstationsResponse(String response) {
        return handleWeatherResponse(response, Gstations.class);
    }

    public static ADBanner handleBannerResponse(String response) {
        return handleContentResponse(response, ADBanner.class);
    }

    public static ADColunmData handleADColumnResponse(String response) {
        return handleContentResponse(response, ADColunmData.class);
    }

    public static CodeBg handleCodeBgResponse(String response) {
        return handleContentResponse(response, CodeBg.class);
    }

    private static <T> T handleWeatherResponse(String response, Class<T> resultClass) {
        try {
            // Parses the text, takes the results array, then its first element; e.g.
            // {"results":[{…}]} maps that inner object. An empty array makes get(0) throw, which
            // ends in null.
            return new Gson().fromJson(new JsonParser().parse(response).getAsJsonObject()
                    .getAsJsonArray("results").get(0), resultClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static <T> T handleContentResponse(String response, Class<T> envelopeClass) {
        try {
            // No unwrapping here: the class mirrors the whole response.
            return new Gson().fromJson(response, envelopeClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
