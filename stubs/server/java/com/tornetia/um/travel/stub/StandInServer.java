/*
 * Stand-in for the app's server, written for tests and local runs. It answers every path the app
 * calls from the plain-text files of its data folder and keeps uploads and usage counts in memory.
 *
 * Standalone (from the project folder):
 *     java stubs/server/java/com/tornetia/um/travel/stub/StandInServer.java [port] [dataDir]
 * In-process:
 *     StandInServer s = StandInServer.start(0, new File("stubs/server/data")); ... s.stop();
 */
package com.tornetia.um.travel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in HTTP server on 127.0.0.1 for every path the app calls. Answers are computed from the
 * request and the TSV files of the data folder, which are read again at every request. Requests
 * are served concurrently on a thread pool.
 */
public class StandInServer {

    static final String JSON = "application/json;charset=UTF-8";
    static final String TEXT = "text/plain;charset=UTF-8";
    static final String HTML = "text/html;charset=UTF-8";
    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    private final File data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Usage reports counted per "sn type". */
    private final Map<String, Integer> usage = new HashMap<String, Integer>();
    private final List<Upload> uploads = new ArrayList<Upload>();
    private int nextUploadId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer server = start(port, data);
        System.out.println("stand-in server on http://127.0.0.1:" + server.port());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    private StandInServer(int port, File dataDir) throws IOException {
        data = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    private void serve(HttpExchange ex) {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!route(ex, route, q)) {
                notFound(ex);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, bytes(e.toString()));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    /** Answers the request if its method and path are known; false otherwise. */
    private boolean route(HttpExchange ex, String route, Map<String, String> q) throws Exception {
        Matcher m;
        if (route.equals("GET /service/placename")) {
            places(ex, q);
        } else if (route.equals("GET /service/apk/travel/latest")) {
            String code = new String(Files.readAllBytes(new File(data, "apk/version.txt").toPath()), StandardCharsets.UTF_8);
            json(ex, obj("code", code.trim()));
        } else if (route.equals("GET /service/apk/travel/download")) {
            file(ex, new File(data, "apk/latest.apk"), "application/vnd.android.package-archive");
        } else if (route.equals("GET /service/app/usage")) {
            usage(ex, q);
        } else if (route.equals("GET /service/sss")) {
            sun(ex, q);
        } else if (route.equals("GET /cimiss-web/api")) {
            cimiss(ex, q);
        } else if ((m = match("GET /service/wp/(\\d+)", route)) != null) {
            forecastText(ex, m.group(1));
        } else if (route.equals("GET /service/spcc")) {
            forecast(ex, q.get("staId"));
        } else if ((m = match("GET /service/placename/image/list/(\\d+)", route)) != null) {
            imageList(ex, m.group(1));
        } else if (route.equals("GET /service/placename/image/thumb/viewer") || route.equals("GET /service/placename/image/viewer")) {
            image(ex, q.get("recId"), q.get("imageId"));
        } else if ((m = match("GET /service/wp/(dpw|zb)/list", route)) != null) {
            File[] files = new File(data, "wp/" + m.group(1)).listFiles();
            List<String> names = new ArrayList<String>();
            for (File f : files) {
                names.add(f.getName());
            }
            Collections.sort(names);
            json(ex, names);
        } else if ((m = match("GET /service/wp/(dpw|zb)/image", route)) != null) {
            warningImage(ex, m.group(1), q.get("file"));
        } else if ((m = match("GET /service/disp/(\\d+)", route)) != null) {
            hazardPage(ex, m.group(1));
        } else if ((m = match("GET /service/travguid/(\\d+)", route)) != null) {
            guidePage(ex, m.group(1));
        } else if ((m = match("GET /service/note/(\\d+)", route)) != null) {
            notePage(ex, m.group(1));
        } else if (route.equals("GET /travguid")) {
            guides(ex, q.get("sort"));
        } else if (route.equals("POST /inteupd/image/upload")) {
            upload(ex);
        } else if (route.equals("GET /service/inteupd")) {
            uploads(ex, q);
        } else if (route.equals("GET /inteupd/image/thumb") || route.equals("GET /inteupd/image")) {
            uploadImage(ex, q.get("id"));
        } else {
            return false;
        }
        return true;
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- places

    /** Places of the asked area and status. */
    private void places(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, String> r : table("places.tsv")) {
            if (r.get("areaName").equals(q.get("areaName")) && r.get("status").equals(q.get("status"))) {
                result.add(obj("id", Integer.valueOf(r.get("id")), "name", r.get("name"), "address", r.get("address"),
                        "phone", r.get("phone"), "detail", r.get("detail"),
                        "lat", Double.valueOf(r.get("lat")), "lon", Double.valueOf(r.get("lon")),
                        "type", Integer.valueOf(r.get("type")), "tag", r.get("tag"),
                        "area", obj("id", Integer.valueOf(r.get("areaId")), "staId", r.get("staId"))));
            }
        }
        json(ex, result);
    }

    private void imageList(HttpExchange ex, String placeId) throws IOException {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, String> r : table("images.tsv")) {
            if (r.get("placeId").equals(placeId)) {
                String name = r.get("file");
                items.add(obj("id", Integer.valueOf(r.get("imageId")), "name", name,
                        "size", new File(data, "images/" + name).length(), "type", extension(name)));
            }
        }
        json(ex, obj("items", items));
    }

    private void image(HttpExchange ex, String placeId, String imageId) throws IOException {
        for (Map<String, String> r : table("images.tsv")) {
            if (r.get("placeId").equals(placeId) && r.get("imageId").equals(imageId)) {
                file(ex, new File(data, "images/" + r.get("file")), "image/" + extension(r.get("file")));
                return;
            }
        }
        notFound(ex);
    }

    private void warningImage(HttpExchange ex, String tag, String name) throws IOException {
        if (name == null || name.contains("/") || name.contains("\\")) {
            send(ex, 400, TEXT, bytes("bad file name"));
        } else {
            file(ex, new File(data, "wp/" + tag + "/" + name), "image/" + extension(name));
        }
    }

    // ---------------------------------------------------------------- app version and usage

    private void usage(HttpExchange ex, Map<String, String> q) throws IOException {
        String key = q.get("sn") + " " + q.get("type");
        int count;
        synchronized (usage) {
            Integer old = usage.get(key);
            count = old == null ? 1 : old + 1;
            usage.put(key, count);
        }
        send(ex, 200, TEXT, bytes(String.valueOf(count)));
    }

    // ---------------------------------------------------------------- sunrise and sunset

    private void sun(HttpExchange ex, Map<String, String> q) throws IOException {
        LocalDate date = LocalDate.parse(q.get("date"), DateTimeFormatter.BASIC_ISO_DATE);
        double[] times = sunriseSunset(date, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
        json(ex, obj("sunrise", chinaTime(times == null ? Double.NaN : times[0]),
                "sunset", chinaTime(times == null ? Double.NaN : times[1])));
    }

    /**
     * Sunrise and sunset of that day and place as Julian dates, by the sunrise equation with the
     * sun's centre at zenith 90.833° (refraction and the sun's radius). Null on polar day or night.
     */
    static double[] sunriseSunset(LocalDate date, double lat, double lng) {
        double n = date.toEpochDay() - 10957;                 // days from 2000-01-01 12:00 UTC
        double mean = n - lng / 360;                          // mean solar noon
        double m = (357.5291 + 0.98560028 * mean) % 360;      // solar mean anomaly
        double c = 1.9148 * sin(m) + 0.02 * sin(2 * m) + 0.0003 * sin(3 * m);
        double lambda = (m + c + 180 + 102.9372) % 360;       // ecliptic longitude
        double transit = 2451545.0 + mean + 0.0053 * sin(m) - 0.0069 * sin(2 * lambda);
        double sinDec = sin(lambda) * sin(23.4397);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosHour = (cos(90.833) - sin(lat) * sinDec) / (cos(lat) * cosDec);
        if (Math.abs(cosHour) > 1) {
            return null;
        }
        double hour = Math.toDegrees(Math.acos(cosHour)) / 360;
        return new double[]{transit - hour, transit + hour};
    }

    /** "HH:mm" in China Standard Time (UTC+8) of a Julian date, rounded to the minute. */
    static String chinaTime(double julian) {
        if (Double.isNaN(julian)) {
            return "--:--";
        }
        long millis = Math.round((julian - 2440587.5) * 86400000d) + 30000;
        return Instant.ofEpochMilli(millis).atOffset(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    // ---------------------------------------------------------------- observations (CIMISS)

    /**
     * getSurfEleInRectByTime: the observations of the hour of "times" (UTC) for the stations in
     * the rectangle, each with the requested elements in the requested order, all as strings.
     */
    private void cimiss(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"getSurfEleInRectByTime".equals(q.get("interfaceId"))) {
            notFound(ex);
            return;
        }
        String hour = String.valueOf(Integer.parseInt(q.get("times").substring(8, 10)));
        double minLat = Double.parseDouble(q.get("minLat"));
        double maxLat = Double.parseDouble(q.get("maxLat"));
        double minLon = Double.parseDouble(q.get("minLon"));
        double maxLon = Double.parseDouble(q.get("maxLon"));
        Map<String, Map<String, String>> observations = new HashMap<String, Map<String, String>>();
        for (Map<String, String> r : table("observations.tsv")) {
            if (r.get("hour").equals(hour)) {
                observations.put(r.get("Station_Id_C"), r);
            }
        }
        String[] elements = q.get("elements").split(",");
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, String> station : table("stations.tsv")) {
            double lat = Double.parseDouble(station.get("Lat"));
            double lon = Double.parseDouble(station.get("Lon"));
            if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
                continue;
            }
            Map<String, String> observation = observations.get(station.get("Station_Id_C"));
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String element : elements) {
                String value = station.get(element);
                if (value == null && observation != null) {
                    value = observation.get(element);
                }
                row.put(element, value == null ? "999999" : value);
            }
            rows.add(row);
        }
        json(ex, obj("returnCode", "0", "returnMessage", "Query Succeed", "rowCount", String.valueOf(rows.size()), "DS", rows));
    }

    // ---------------------------------------------------------------- forecasts

    private void forecastText(HttpExchange ex, String areaId) throws IOException {
        Map<String, String> r = find(table("wp.tsv"), "areaId", areaId);
        if (r == null) {
            json(ex, obj("result", 0));
        } else {
            json(ex, obj("result", 1, "time", r.get("time") + "发布", "phen", r.get("phen"), "tem", r.get("tem"), "win", r.get("win")));
        }
    }

    /**
     * The 12-hourly forecast of a station, issued yesterday at 20:00 China time: an item at today
     * 08:00 has validtime 12, today 20:00 has 24, and so on. preWep and preWP come from the item
     * 12 h earlier.
     */
    private void forecast(HttpExchange ex, String staId) throws IOException {
        LocalDate today = LocalDate.now(CHINA);
        LocalDateTime issued = today.minusDays(1).atTime(20, 0);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table("spcc.tsv")) {
            if (r.get("staId").equals(staId)) {
                rows.add(r);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Integer.compare(Integer.parseInt(a.get("day")) * 24 + Integer.parseInt(a.get("hour")),
                        Integer.parseInt(b.get("day")) * 24 + Integer.parseInt(b.get("hour")));
            }
        });
        List<Object> items = new ArrayList<Object>();
        Map<String, Object> previous = null;
        for (Map<String, String> r : rows) {
            LocalDateTime time = today.plusDays(Integer.parseInt(r.get("day"))).atTime(Integer.parseInt(r.get("hour")), 0);
            Map<String, Object> period = obj("year", time.getYear(), "month", time.getMonthValue() - 1,
                    "day", time.getDayOfMonth(), "hour", time.getHour(), "validtime", (int) Duration.between(issued, time).toHours(),
                    "wep", r.get("wep"), "temMin", r.get("temMin"), "temMax", r.get("temMax"), "wind", r.get("wind"), "wins", r.get("wins"));
            Map<String, Object> item = new LinkedHashMap<String, Object>(period);
            item.put("preWep", previous == null ? r.get("wep") : previous.get("wep"));
            item.put("reverse", false);
            if (previous != null) {
                item.put("preWP", previous);
            }
            items.add(item);
            previous = period;
        }
        json(ex, items);
    }

    // ---------------------------------------------------------------- pages

    private void hazardPage(HttpExchange ex, String id) throws IOException {
        Map<String, String> r = find(table("disp.tsv"), "id", id);
        if (r == null) {
            notFound(ex);
            return;
        }
        String[] paragraphs = r.get("text").split("\\|");
        StringBuilder body = new StringBuilder("<p><b>" + html(paragraphs[0]) + "</b></p><h2>防御指南</h2><ol>");
        for (int i = 1; i < paragraphs.length; i++) {
            body.append("<li>").append(html(paragraphs[i])).append("</li>");
        }
        page(ex, r.get("title"), body.append("</ol>").toString());
    }

    private void guidePage(HttpExchange ex, String id) throws IOException {
        Map<String, String> r = find(table("guides.tsv"), "id", id);
        if (r == null) {
            notFound(ex);
            return;
        }
        page(ex, r.get("name"), "<p>" + html(r.get("description")) + "</p>"
                + "<script>function info() { android.showInfo(" + json(r.get("name")) + ", " + json(r.get("description")) + "); }</script>"
                + "<button onclick=\"info()\">查看提示</button>");
    }

    private void notePage(HttpExchange ex, String id) throws IOException {
        Map<String, String> r = find(table("places.tsv"), "id", id);
        if (r == null) {
            notFound(ex);
            return;
        }
        page(ex, r.get("name"), "<p>" + html(r.get("address")) + "</p><p>" + html(r.get("detail")) + "</p>");
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, HTML, bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>"));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- travel guides

    /** Guides sorted by id ("asc@id" or "desc@id"), sliced by the Range header. */
    private void guides(HttpExchange ex, String sort) throws IOException {
        List<Map<String, String>> rows = table("guides.tsv");
        final boolean descending = "desc@id".equals(sort);
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                int c = Integer.compare(Integer.parseInt(a.get("id")), Integer.parseInt(b.get("id")));
                return descending ? -c : c;
            }
        });
        List<Object> guides = new ArrayList<Object>();
        for (Map<String, String> r : rows) {
            guides.add(obj("id", Integer.valueOf(r.get("id")), "name", r.get("name"), "description", r.get("description")));
        }
        slice(ex, guides);
    }

    /**
     * Sends the items that the Range (or X-Range) header "items=a-b" asks for, all when there is
     * none, with Content-Range "items a-b/total" clipped to what exists.
     */
    private static void slice(HttpExchange ex, List<Object> all) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            range = ex.getRequestHeaders().getFirst("X-Range");
        }
        int from = 0;
        int to = all.size() - 1;
        Matcher m = Pattern.compile("items=(\\d+)-(\\d+)").matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = Math.min(Integer.parseInt(m.group(2)), all.size() - 1);
        }
        List<Object> part = from <= to ? all.subList(from, to + 1) : Collections.emptyList();
        ex.getResponseHeaders().set("Content-Range", (part.isEmpty() ? "items */" : "items " + from + "-" + to + "/") + all.size());
        json(ex, part);
    }

    // ---------------------------------------------------------------- uploads

    /** A photo uploaded by a device, kept in memory. */
    static class Upload {
        int id;
        String sn;
        String address;
        String lat;
        String lon;
        String note;
        String time;
        byte[] image;
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        Part image = parts.get("image");
        if (image == null || image.bytes.length == 0) {
            json(ex, obj("result", 0, "message", "没有图片"));
            return;
        }
        Upload u = new Upload();
        u.sn = text(parts.get("sn"));
        u.address = text(parts.get("address"));
        u.lat = text(parts.get("lat"));
        u.lon = text(parts.get("lon"));
        u.note = text(parts.get("note"));
        u.time = LocalDateTime.now(CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        u.image = image.bytes;
        synchronized (uploads) {
            u.id = nextUploadId++;
            uploads.add(u);
        }
        json(ex, obj("result", 1, "message", "上传成功"));
    }

    private static String text(Part part) {
        return part == null ? "" : part.text();
    }

    /** A device's uploads, newest first ("desc@time") or oldest first, sliced by the Range header. */
    private void uploads(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Upload> mine = new ArrayList<Upload>();
        synchronized (uploads) {
            for (Upload u : uploads) {
                if (u.sn.equals(q.get("sn"))) {
                    mine.add(u);
                }
            }
        }
        final boolean descending = !"asc@time".equals(q.get("sort"));
        Collections.sort(mine, new Comparator<Upload>() {
            @Override
            public int compare(Upload a, Upload b) {
                int c = a.time.compareTo(b.time);
                c = c != 0 ? c : Integer.compare(a.id, b.id);
                return descending ? -c : c;
            }
        });
        List<Object> items = new ArrayList<Object>();
        for (Upload u : mine) {
            items.add(obj("id", u.id, "address", u.address, "time", u.time, "note", u.note));
        }
        slice(ex, items);
    }

    private void uploadImage(HttpExchange ex, String id) throws IOException {
        synchronized (uploads) {
            for (Upload u : uploads) {
                if (String.valueOf(u.id).equals(id)) {
                    send(ex, 200, "image/jpeg", u.image);
                    return;
                }
            }
        }
        notFound(ex);
    }

    /** The parts of a multipart/form-data body by field name; the boundary comes from the Content-Type. */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Matcher type = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!type.find()) {
            throw new IOException("not multipart/form-data");
        }
        byte[] delimiter = ("\r\n--" + type.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = ex.getRequestBody().readAllBytes();
        // A CRLF in front lets the first delimiter match like the others.
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);

        Map<String, Part> parts = new HashMap<String, Part>();
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Pattern filename = Pattern.compile("filename=\"([^\"]*)\"");
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int end = indexOf(body, headersEnd, start);
            String headers = new String(body, start, end - start, StandardCharsets.UTF_8);
            Matcher n = name.matcher(headers);
            if (n.find()) {
                Part part = new Part();
                Matcher f = filename.matcher(headers);
                part.filename = f.find() ? f.group(1) : null;
                part.bytes = Arrays.copyOfRange(body, end + headersEnd.length, next);
                parts.put(n.group(1), part);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data files

    /**
     * Rows of a tab-separated file of the data folder, as column → value. The first line that is
     * not a comment (#) names the columns.
     */
    private List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] head = null;
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> r : rows) {
            if (Objects.equals(r.get(column), value)) {
                return r;
            }
        }
        return null;
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void file(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            notFound(ex);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, TEXT, bytes("not found: " + ex.getRequestURI()));
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, JSON, bytes(json(value)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- JSON output

    /** An ordered JSON object from key, value, key, value … */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text of maps, collections, strings, numbers, booleans and null. */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            String separator = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(separator);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                separator = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            String separator = "";
            for (Object item : (Collection<?>) value) {
                sb.append(separator);
                write(sb, item);
                separator = ",";
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            quote(sb, value.toString());
        }
    }

    /** A JSON string; &lt;, &gt; and &amp; are escaped too so that it can stand inside a script element. */
    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
