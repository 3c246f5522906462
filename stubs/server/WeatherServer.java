/*
 * Stand-in for the two servers the app talks to, neither of which can be had here: the weather
 * service (now, 15-day daily, 24-hour hourly, life suggestions and air quality of a city) and the
 * app's own content (ad) server (ad banner, ad column, background image of a weather code), with
 * the placeholder images and pages their links point at. Weather values are computed from the
 * city and the day, so a request answers the same all day and cities differ.
 * JDK only. From the repository root: java stubs/server/WeatherServer.java [port]  (8080 by
 * default); it reads the city list the app ships, src/main/assets/citylist.json.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Unlike the weather service it stands in for, this server never reads a key parameter, so it
 * answers any request without an API key. It also never reads language or unit, so it always gives
 * Chinese text and Celsius-style values. A location is recognised only as a cid from the shipped
 * city list, not as a city name or coordinates.
 */
public class WeatherServer {

    /** Condition text of weather codes 0 to 38; 99 is unknown. */
    private static final String[] TEXTS = {"晴", "晴", "晴", "晴", "多云", "晴间多云", "晴间多云", "大部多云", "大部多云", "阴",
            "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "冻雨",
            "雨夹雪", "阵雪", "小雪", "中雪", "大雪", "暴雪", "浮尘", "扬沙", "沙尘暴", "强沙尘暴",
            "雾", "霾", "风", "大风", "飓风", "热带风暴", "龙卷风", "冷", "热"};
    /** The codes a day is drawn from, common weather more often. */
    private static final int[] DAY_CODES = {0, 0, 1, 4, 4, 5, 7, 9, 9, 10, 11, 13, 13, 14, 15, 20, 22, 23, 26, 30, 31, 32, 99};
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static final String[] SUGGESTIONS = {"ac", "air_pollution", "airing", "allergy", "beer", "boating",
            "car_washing", "chill", "comfort", "dating", "dressing", "fishing", "flu", "hair_dressing", "kiteflying",
            "makeup", "morning_sport", "night_life", "road_condition", "sport", "travel", "traffic", "mood",
            "shopping", "sunscreen", "uv", "umbrella"};
    private static final String[] BRIEFS = {"适宜", "较适宜", "较不宜", "不宜"};
    private static final String[] STATIONS = {"市监测站", "开发区", "高新区"};

    /** cid to city name. */
    private final Map<String, String> cities = new HashMap<>();

    private WeatherServer(Path cityList) throws IOException {
        String json = new String(Files.readAllBytes(cityList), StandardCharsets.UTF_8);
        Matcher item = Pattern.compile("\\{[^}]*\\}").matcher(json);
        while (item.find()) {
            cities.put(field(item.group(), "cid"), field(item.group(), "city"));
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get("src/main/assets/citylist.json"));
        System.out.println("WeatherServer on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path cityList) throws IOException {
        final WeatherServer weatherServer = new WeatherServer(cityList);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                weatherServer.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

        if (path.startsWith("/img/") && path.endsWith(".png")) {
            reply(exchange, 200, "image/png", image(path.substring(5, path.length() - 4)));
        } else if (path.startsWith("/page/")) {
            String name = path.substring(6).replace(".html", "");
            reply(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h1>" + name + "</h1><p>每日天气内容页</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ad/")) {
            String data = content(path.substring(4), query, base);
            if (data == null) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, 200, obj("success", true, "message", "", "errorCode", 0, "data", raw(data)));
            }
        } else {
            // Any location not in the city list, including a name or coordinates the real service
            // would accept, gets the 404 body below.
            String cid = query.get("location");
            String result = cities.containsKey(cid) ? weather(path, cid, query) : null;
            if (result == null) {
                json(exchange, 404, obj("status", "The location or path is not known.", "status_code", "404"));
            } else {
                json(exchange, 200, obj("results", raw("[" + result + "]")));
            }
        }
    }

    /** The first result of a weather response, or null for an unknown path. */
    private String weather(String path, String cid, Map<String, String> query) {
        LocalDate today = LocalDate.now();
        String location = obj("id", cid, "name", cities.get(cid), "country", "CN",
                "timezone", "Asia/Shanghai", "timezone_offset", "+08:00");
        // last_update is fixed at 08:00 of the current day rather than the time the data last
        // changed.
        String lastUpdate = today + "T08:00:00+08:00";
        Random random = random(cid, today);
        int[] day = day(cid, today);
        int temperature = day[1] + random.nextInt(day[0] - day[1] + 1);
        switch (path) {
            case "/v3/weather/now.json":
                int direction = random.nextInt(8);
                return obj("location", raw(location), "now", raw(obj("text", text(day[2]), "code", "" + day[2],
                        "temperature", "" + temperature, "feels_like", "" + (temperature - random.nextInt(4)),
                        "pressure", "" + (1000 + random.nextInt(30)), "humidity", "" + (30 + random.nextInt(60)),
                        "clouds", "" + random.nextInt(100), "dew_point", "" + (temperature - 5 - random.nextInt(5)),
                        "visibility", "" + (5 + random.nextInt(25)), "wind_direction", DIRECTIONS[direction],
                        "wind_direction_degree", "" + direction * 45, "wind_speed", "" + random.nextInt(30),
                        "wind_scale", "" + (1 + random.nextInt(6)))), "last_update", lastUpdate);
            case "/v3/weather/daily.json":
                List<String> daily = new ArrayList<>();
                int start = Integer.parseInt(query.getOrDefault("start", "0"));
                for (int i = start; i < start + Integer.parseInt(query.getOrDefault("days", "15")); i++) {
                    LocalDate date = today.plusDays(i);
                    int[] d = day(cid, date);
                    Random r = random(cid, date);
                    int dir = r.nextInt(8);
                    daily.add(obj("date", date.toString(), "text_day", text(d[2]), "text_night", text(d[3]),
                            "high", "" + d[0], "low", "" + d[1], "precip", "" + (d[2] >= 10 && d[2] <= 25 ? 60 + r.nextInt(40) : r.nextInt(20)),
                            "wind_direction", DIRECTIONS[dir], "wind_direction_degree", "" + dir * 45,
                            "wind_speed", "" + r.nextInt(30), "wind_scale", "" + (1 + r.nextInt(6)),
                            "code_day", "" + d[2], "code_night", "" + d[3]));
                }
                return obj("location", raw(location), "daily", raw(daily.toString()), "last_update", lastUpdate);
            case "/v3/weather/hourly.json":
                List<String> hourly = new ArrayList<>();
                for (int h = 0; h < Integer.parseInt(query.getOrDefault("hours", "24")); h++) {
                    // coolest at dawn, warmest in the afternoon
                    double warmth = (1 - Math.cos(Math.PI * 2 * ((h + 19) % 24) / 24)) / 2;
                    hourly.add(obj("text", text(day[2]), "temperature", "" + Math.round(day[1] + warmth * (day[0] - day[1])),
                            "humidity", "" + (30 + random.nextInt(60)), "wind_direction", DIRECTIONS[random.nextInt(8)],
                            "wind_speed", "" + random.nextInt(30)));
                }
                return obj("location", raw(location), "hourly", raw(hourly.toString()));
            case "/v3/life/suggestion.json":
                StringBuilder suggestion = new StringBuilder();
                for (String name : SUGGESTIONS) {
                    String brief = BRIEFS[random.nextInt(BRIEFS.length)];
                    suggestion.append(suggestion.length() == 0 ? "{" : ",").append('"').append(name).append("\":")
                            .append(obj("brief", brief, "details", "今天" + text(day[2]) + "，" + day[1] + "到" + day[0] + "℃，" + brief + "。"));
                }
                return obj("location", raw(location), "suggestion", raw(suggestion + "}"), "last_update", lastUpdate);
            case "/v3/air/now.json":
                List<String> stations = new ArrayList<>();
                for (String station : STATIONS) {
                    stations.add(air(random, cities.get(cid) + station, lastUpdate));
                }
                return obj("location", raw(location), "air", raw(obj("city", raw(air(random, null, lastUpdate)),
                        "stations", raw(stations.toString()))), "last_update", lastUpdate);
            default:
                return null;
        }
    }

    /** Readings of the city (station null), with its quality, or of one of its stations. */
    private static String air(Random random, String station, String lastUpdate) {
        int aqi = 20 + random.nextInt(180);
        List<Object> fields = new ArrayList<>(Arrays.asList("aqi", "" + aqi, "pm25", "" + aqi * 2 / 3,
                "pm10", "" + (aqi + random.nextInt(40)), "so2", "" + random.nextInt(20), "no2", "" + random.nextInt(60),
                "co", "" + (random.nextInt(20) / 10.0), "o3", "" + random.nextInt(120),
                "primary_pollutant", aqi > 50 ? "PM2.5" : "", "last_update", lastUpdate));
        if (station == null) {
            fields.addAll(Arrays.asList("quality", aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染"));
        } else {
            fields.addAll(Arrays.asList("station", station, "latitude", "" + (20 + random.nextInt(25)),
                    "longitude", "" + (100 + random.nextInt(25))));
        }
        return obj(fields.toArray());
    }

    /** The data of a content response, or null for an unknown path. */
    private static String content(String name, Map<String, String> query, String base) {
        switch (name) {
            case "banner":
                return "[" + obj("title", "冬季出行指南", "imgurl", base + "/img/banner1.png", "linkurl", base + "/page/banner1.html",
                        "isapp", "2", "isshare", "2", "weibo", raw(obj("wburl", "", "wbdesc", "", "wbpic", "")),
                        "weixin", raw(obj("wxurl", "", "wxtitle", "", "wxdesc", "", "wximg", "", "wxfriend", "")),
                        "summery", "出行前看天气") + "]";
            case "column":
                List<String> columns = new ArrayList<>();
                String[] titles = {"寒潮来袭注意保暖", "一周天气展望", "雾霾天出行提示"};
                String[] types = {"天气资讯", "天气预报", "生活指南"};
                for (int i = 0; i < titles.length; i++) {
                    columns.add(obj("id", "" + (i + 1), "title", titles[i], "summery", titles[i], "imgurl", base + "/img/column" + (i + 1) + ".png",
                            "linkurl", base + "/page/column" + (i + 1) + ".html", "adstype", "NA0000",
                            "time", LocalDate.now().toString().substring(5), "typename", types[i],
                            "weixin", raw(obj("wxurl", "", "wxtitle", "", "wxdesc", "", "wximg", "", "wxfriend", "")),
                            "weibo", raw(obj("wburl", "", "wbdesc", "", "wbpic", "")), "isapp", "2", "isshare", "2"));
                }
                return columns.toString();
            case "codebg":
                return obj("bgimg", base + "/img/bg" + query.get("code") + ".png");
            default:
                return null;
        }
    }

    /** High, low, day code and night code of a city's day. */
    private static int[] day(String cid, LocalDate date) {
        Random random = random(cid, date);
        int low = new Random(cid.hashCode()).nextInt(25) - 5 + random.nextInt(5);
        return new int[]{low + 4 + random.nextInt(8), low, DAY_CODES[random.nextInt(DAY_CODES.length)],
                DAY_CODES[random.nextInt(DAY_CODES.length)]};
    }

    private static Random random(String cid, LocalDate date) {
        return new Random(cid.hashCode() * 31L + date.toEpochDay());
    }

    private static String text(int code) {
        return code < TEXTS.length ? TEXTS[code] : "未知";
    }

    /** A plain placeholder image, one colour per name. */
    private static byte[] image(String name) throws IOException {
        boolean background = name.startsWith("bg");
        BufferedImage image = new BufferedImage(background ? 360 : 720, background ? 640 : 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, background ? 0.5f : 0.75f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String field(String object, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Raw JSON, written into an object as it is. */
    private static StringBuilder raw(String json) {
        return new StringBuilder(json);
    }

    /** A JSON object of key, value pairs: strings are quoted, other values written as they are. */
    private static String obj(Object... keyValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            json.append(i == 0 ? "\"" : ",\"").append(keyValues[i]).append("\":").append(value instanceof String
                    ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value);
        }
        return json.append('}').toString();
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
