/*
 * Stand-in for the remote ad configuration host (the address in R.string.ad_config_url, by default
 * https://www.studio.example/app/app_config.html, which does not exist here). A small local HTTP server
 * that answers GET /app/app_config.html with the configuration JSON read by
 * RemoteConfigProvider.parseConfiguration and JsonAdConfigFetcher.parseEntry, and GET /assets/promo.txt
 * with the one remote asset that configuration names. Tests run it in-process on 127.0.0.1; from the
 * command line: java -cp target/classes configserver.ConfigServer [port] [host].
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer {

    /** Path of the configuration, the same as in the default address. */
    public static final String CONFIG_PATH = "/app/app_config.html";

    /** Path of the remote asset named by the configuration. */
    public static final String ASSET_PATH = "/assets/promo.txt";

    /** Content of the remote asset. */
    public static final byte[] ASSET_BYTES = "remote asset, version 1\n".getBytes(StandardCharsets.UTF_8);

    /** HTTP status the configuration path answers with; anything but 200 sends no configuration. */
    public volatile int configStatus = 200;

    /** Number of configuration requests served. */
    public final AtomicInteger configRequests = new AtomicInteger();

    /** Number of asset requests served. */
    public final AtomicInteger assetRequests = new AtomicInteger();

    public final HttpServer server;

    /**
     * @param host address to listen on (127.0.0.1 for tests and emulators, 0.0.0.0 for a device on the LAN).
     * @param port port to listen on; 0 picks a free one.
     */
    public ConfigServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(CONFIG_PATH, exchange -> {
            configRequests.incrementAndGet();
            if (configStatus == 200) {
                send(exchange, 200, configuration(baseUrl(exchange)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, configStatus, new byte[0]);
            }
        });
        server.createContext(ASSET_PATH, exchange -> {
            assetRequests.incrementAndGet();
            send(exchange, 200, ASSET_BYTES);
        });
    }

    /** Address of the configuration on this server, as the app's setting should name it. */
    public String configUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + CONFIG_PATH;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The configuration: a default entry (no country) with the bottom banners, an interstitial and the
     * asset, then an entry for "us" with the in-app-browser banners.
     */
    public static String configuration(String baseUrl) {
        String assets = "\"assets\":[{\"id\":\"promo.txt\",\"url\":\"" + baseUrl + ASSET_PATH + "\",\"version\":1}]";
        return "{\"entries\":["
                + "{\"adConfig\":{\"banners\":[{\"id\":\"banner_main_bottom\"},{\"id\":\"banner_setup_bottom\"},"
                + "{\"id\":\"banner_view\"}],\"interstitials\":[{\"id\":\"interstitial_view\",\"rate\":3}]},"
                + assets + "},"
                + "{\"countryCode\":\"us\",\"adConfig\":{\"banners\":[{\"id\":\"banner_main_iab\"},"
                + "{\"id\":\"banner_setup_iab\"}],\"interstitials\":[],\"native\":[]}," + assets + "}"
                + "]}";
    }

    /** The address the client used to reach this server, so asset URLs work from an emulator too. */
    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : exchange.getLocalAddress().getHostString() + ":"
                + exchange.getLocalAddress().getPort());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        ConfigServer configServer = new ConfigServer(host, port);
        configServer.start();
        System.out.println("Serving the ad configuration at " + configServer.configUrl());
    }
}
