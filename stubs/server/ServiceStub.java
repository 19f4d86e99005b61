/*
 * Stand-in for the app's web service, for tests and local runs; not part of the app. Port 18080 answers the
 * Service.asmx calls (BOM + compact XML as the app's parsers read it, images by no/kind/thum and poster no),
 * port 50051 serves the static files in www/ (pdf, html, newsletter pages). Every answer is made from the
 * records in data/*.txt and the request: one record a line, tab-separated, the first line that is not a
 * '#' comment names the columns, the first column is the key; columns named with a capital letter are sent
 * as XML elements (empty cells left out), lower-case ones are the server's own (updated = when the record last
 * changed). In a cell {d+N} is the date N days from today (yyyy-MM-dd), {m+N} the month N months on (yyyyMM),
 * {b+N} a day as MM-dd, and \n a line break.
 * Start it alone from the project folder: java stubs/server/ServiceStub.java   (tests call ensureStarted()).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ServiceStub {
    private static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs/server"));
    private static final String STATIC_BASE = "http://www-a.service-host.example:50051";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("\\{([dmb])([+-]\\d+)\\}");
    private static final String[][] DATASETS = {{"LastUpdateCover", "cover"}, {"LastUpdateCard", "card"},
            {"LastUpdatePfmsDetail", "pfms_detail"}, {"LastUpdatePfmsList", "pfms_list"}, {"LastUpdateMember", "member"}};

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("Service stand-in: ports 18080 and 50051, data in " + DIR.toAbsolutePath());
    }

    /**
     * Starts both ports once per JVM; later calls, from any class loader's copy of this class, do nothing. While
     * another process holds the ports (another test run), it waits up to 90 s for them.
     */
    public static void ensureStarted() {
        if (System.getProperties().putIfAbsent(ServiceStub.class.getName(), "started") != null) {
            return;
        }
        HttpServer service = null;
        HttpServer files = null;
        for (int tries = 1; ; tries++) {
            try {
                service = service != null ? service : server(18080, ServiceStub::service);
                files = server(50051, ServiceStub::files);
            } catch (BindException e) {
                if (tries == 1) {
                    System.err.println("Service stand-in: ports 18080/50051 in use, waiting up to 90 s");
                }
                if (tries < 180) {
                    try {
                        Thread.sleep(500);
                        continue;
                    } catch (InterruptedException stop) {
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (HttpServer server : new HttpServer[] {service, files}) {
                if (server != null) {
                    server.start();
                }
            }
            return;
        }
    }

    /** Push tokens registered by putToken and not dropped by unregistToken. */
    public static Set<String> tokens() {
        return shared("tokens", ConcurrentHashMap::newKeySet);
    }

    /** Marks a record as changed now, as an edit on the real service would. */
    public static void touch(String table, String key) {
        find(table, key).put("updated", LocalDateTime.now().format(DATE_TIME));
    }

    /** The next Service.asmx call gets this HTTP status and no body (e.g. 408, the timeout the parsers check for). */
    public static void failNext(int status) {
        shared("fail", AtomicInteger::new).set(status);
    }

    /** The next getServerInfo also names this as the newest Android version (the app's forced-update check). */
    public static void newestNext(String version) {
        shared("newest", AtomicReference::new).set(version);
    }

    // Robolectric's sandbox loads its own copy of this class, so the state lives where every copy finds it.
    @SuppressWarnings("unchecked")
    private static <T> T shared(String name, Supplier<T> make) {
        return (T) System.getProperties().computeIfAbsent(ServiceStub.class.getName() + "." + name, k -> make.get());
    }

    private static HttpServer server(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        return server;
    }

    private static void service(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().replaceFirst("^/Service\\.asmx/", "");
        Map<String, String> p = params(exchange);
        int fail = shared("fail", AtomicInteger::new).getAndSet(0);
        if (fail != 0) {
            reply(exchange, fail, "text/plain", new byte[0]);
            return;
        }
        String xml;
        switch (call) {
        case "getServerInfo": xml = serverInfo(); break;
        case "getPfmsList": xml = list(call, "PfmsList", since("pfms_list", p.get("datMinUpdate"))); break;
        case "getPfmsDetailList": xml = list(call, "PfmsDetail", since("pfms_detail", p.get("datMinUpdate"))); break;
        case "getCardList": xml = list(call, "Card", table("card")); break;
        case "getCoverList": xml = list(call, "Cover", table("cover")); break;
        case "getMemberList": xml = list(call, "Member", table("member")); break;
        case "getTopicBigTitleAndTopicList":
        case "getTopicList": xml = topics(call, "1".equals(p.get("intExclude"))); break;
        case "getPeriodicalList": xml = list(call, "Periodical", periodicals("standard")); break;
        case "getPeriodicalLiteList": xml = list(call, "Periodical", periodicals("lite")); break;
        case "getNewCollection": xml = newCollection(p); break;
        case "useAuthCode": xml = "<useAuthCode result=\"1\"/>"; break;   // no code is ever valid here
        case "putToken":
        case "unregistToken": xml = token(call, p.get("strToken")); break;
        case "getUserPolicy": xml = policy(); break;
        case "getCollectionImage": image(exchange, p); return;
        case "getPosterImage": poster(exchange, p.get("no")); return;
        default: file(exchange, null); return;
        }
        reply(exchange, 200, "text/xml; charset=utf-8",
                ("\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static String serverInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("ServerTime", String.valueOf(Instant.now().toEpochMilli()));
        String all = "";
        for (String[] set : DATASETS) {
            String last = table(set[1]).stream().map(r -> r.get("updated")).max(String::compareTo).orElse("");
            info.put(set[0], last);
            all = last.compareTo(all) > 0 ? last : all;
        }
        info.put("LastUpdateAll", all);
        AtomicReference<String> newest = shared("newest", AtomicReference::new);
        String version = newest.getAndSet(null);
        if (version != null) {
            info.put("NewestVerAndroid", version);
        }
        return element("getServerInfo", info);
    }

    /** Records changed after datMinUpdate; all when it is missing or no date. */
    private static List<Map<String, String>> since(String name, String min) {
        boolean all = min == null || !min.matches("\\d{4}-\\d\\d-\\d\\d.*");
        return table(name).stream().filter(r -> all || r.get("updated").compareTo(min) > 0).collect(Collectors.toList());
    }

    private static String topics(String root, boolean exclude) {
        String today = LocalDate.now().toString();
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (Map<String, String> category : table("topic_category")) {
            if (root.equals("getTopicBigTitleAndTopicList")) {
                xml.append(element("BigTitle", category));
            }
            for (Map<String, String> topic : table("topic")) {
                if (topic.get("category").equals(category.get("TopicBigTitleID"))
                        && !(exclude && topic.get("TargetDate").compareTo(today) < 0)) {
                    xml.append(element("Topic", topic));
                }
            }
        }
        return xml.append("</").append(root).append(">").toString();
    }

    private static List<Map<String, String>> periodicals(String type) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table("periodical")) {
            if (r.get("type").equals(type)) {
                List<String> pages = pages(DIR.resolve("www/periodical/" + r.get("key")));
                Map<String, String> issue = new LinkedHashMap<>(r);
                String base = STATIC_BASE + "/periodical/" + r.get("key");
                issue.put("ZipURL", base + ".zip");
                issue.put("PageBaseURL", base);
                issue.put("PageNames", String.join(",", pages));
                issue.put("PageCount", String.valueOf(pages.size()));
                out.add(issue);
            }
        }
        return out;
    }

    /** A cover the request does not own (strCoverIDs), or a card of team intTeamID, shown now; chosen at random. */
    private static String newCollection(Map<String, String> p) {
        boolean cover = p.containsKey("strCoverIDs");
        List<String> owned = cover ? Arrays.asList(p.get("strCoverIDs").split(",")) : List.of();
        String id = cover ? "CoverID" : "CardID";
        String now = LocalDateTime.now().format(DATE_TIME);
        List<Map<String, String>> eligible = table(cover ? "cover" : "card").stream()
                .filter(r -> cover ? !owned.contains(r.get(id)) : r.get("TeamID").equals(p.get("intTeamID")))
                .filter(r -> r.get("DispStartDate").compareTo(now) <= 0 && now.compareTo(r.get("DispEndDate")) <= 0)
                .collect(Collectors.toList());
        if (eligible.isEmpty()) {
            return "<getNewCollection></getNewCollection>";
        }
        Map<String, String> r = eligible.get(new Random().nextInt(eligible.size()));
        return "<getNewCollection><" + id + ">" + r.get(id) + "</" + id + "><TeamID>" + r.get("TeamID") + "</TeamID></getNewCollection>";
    }

    private static String token(String call, String token) {
        boolean ok = token != null && !token.isEmpty();
        if (ok && call.equals("putToken")) {
            tokens().add(token);
        } else if (ok) {
            tokens().remove(token);
        }
        return "<" + call + " result=\"" + (ok ? 0 : 1) + "\"/>";
    }

    private static String policy() throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("data/policy.txt"), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.startsWith("#"));
        return "<UserPolicy><PubTime>" + escape(lines.get(0)) + "</PubTime><Text>"
                + escape(String.join("\n", lines.subList(1, lines.size())).trim()) + "</Text></UserPolicy>";
    }

    private static void image(HttpExchange exchange, Map<String, String> p) throws IOException {
        String kind = "1".equals(p.get("kind")) ? "art" : "2".equals(p.get("kind")) ? "card" : null;
        Map<String, String> r = kind == null ? null : find(kind.equals("art") ? "cover" : "card", p.get("no"));
        file(exchange, r == null ? null
                : DIR.resolve("img/" + kind + "/" + r.get("FileName") + ("1".equals(p.get("thum")) ? "_thumb" : "") + ".png"));
    }

    private static void poster(HttpExchange exchange, String no) throws IOException {
        boolean known = no != null && !no.isEmpty() && table("pfms_detail").stream().anyMatch(r -> no.equals(r.get("Poster")));
        file(exchange, known ? DIR.resolve("img/poster/" + no + ".png") : null);
    }

    private static void files(HttpExchange exchange) throws IOException {
        Path root = DIR.resolve("www").toAbsolutePath().normalize();
        Path f = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        Path pages = Paths.get(f.toString().replaceFirst("\\.zip$", ""));
        if (f.startsWith(root) && f.toString().endsWith(".zip") && Files.isDirectory(pages)) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String page : pages(pages)) {
                    out.putNextEntry(new ZipEntry(page));
                    Files.copy(pages.resolve(page), out);
                }
            }
            reply(exchange, 200, "application/zip", zip.toByteArray());
            return;
        }
        file(exchange, f.startsWith(root) ? f : null);
    }

    private static List<String> pages(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private static void file(HttpExchange exchange, Path f) throws IOException {
        if (f == null || !Files.isRegularFile(f)) {
            System.err.println("Service stand-in: 404 " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = f.getFileName().toString();
        reply(exchange, 200, name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String element(String name, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<" + name + ">");
        fields.forEach((k, v) -> {
            if (Character.isUpperCase(k.charAt(0)) && !v.isEmpty()) {
                xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>');
            }
        });
        return xml.append("</").append(name).append(">").toString();
    }

    private static String list(String root, String item, List<Map<String, String>> rows) {
        return "<" + root + ">" + rows.stream().map(r -> element(item, r)).collect(Collectors.joining()) + "</" + root + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> find(String table, String key) {
        return table(table).stream().filter(r -> r.values().iterator().next().equals(key)).findFirst().orElse(null);
    }

    private static List<Map<String, String>> table(String name) {
        Map<String, List<Map<String, String>>> tables = shared("tables", ConcurrentHashMap::new);
        return tables.computeIfAbsent(name, ServiceStub::load);
    }

    private static List<Map<String, String>> load(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        try {
            for (String line : Files.readAllLines(DIR.resolve("data/" + name + ".txt"), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                Map<String, String> r = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    r.put(columns[i], i < cells.length ? relative(cells[i].replace("\\n", "\n")) : "");
                }
                if (r.containsKey("times") && r.get("PfmsDates").isEmpty()) {
                    r.put("PfmsDates", performanceDates(r));
                }
                rows.add(r);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    private static String relative(String cell) {
        Matcher m = RELATIVE.matcher(cell);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            LocalDate today = LocalDate.now();
            m.appendReplacement(out, m.group(1).equals("m") ? today.plusMonths(n).format(DateTimeFormatter.ofPattern("yyyyMM"))
                    : today.plusDays(n).format(DateTimeFormatter.ofPattern(m.group(1).equals("d") ? "yyyy-MM-dd" : "MM-dd")));
        }
        return m.appendTail(out).toString();
    }

    /** Every day of the run at the record's times, "date,time" joined by '/'; Mondays are rest days. */
    private static String performanceDates(Map<String, String> r) {
        List<String> dates = new ArrayList<>();
        LocalDate end = LocalDate.parse(r.get("EndDate"));
        for (LocalDate d = LocalDate.parse(r.get("StartDate")); !d.isAfter(end); d = d.plusDays(1)) {
            for (String time : d.getDayOfWeek() == DayOfWeek.MONDAY ? new String[] {"\u4f11\u6f14\u65e5"} : r.get("times").split(",")) {
                dates.add(d + "," + time);
            }
        }
        return String.join("/", dates);
    }
}
