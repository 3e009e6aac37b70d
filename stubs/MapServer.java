/*
 * STAND-IN for the static map service that DYMGuiApp fetches its two maps from, which can't be
 * reached here. It answers GET <any path>?size=WxH&... with a PNG of that size in one solid
 * colour: light green for the overview map (the left one), light blue for a zoomed map (the
 * right one, asked for with zoom=).
 *   java stubs/MapServer.java [port]      (default 8089; port 0 takes a free one)
 * and start the GUI with -Delnevia.maps.url=http://localhost:<port>/staticmap
 */

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MapServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8089), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            Matcher size = Pattern.compile("size=(\\d+)x(\\d+)").matcher(query);
            boolean sized = size.find();
            int width = sized ? Integer.parseInt(size.group(1)) : 500;
            int height = sized ? Integer.parseInt(size.group(2)) : 500;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(query.contains("zoom=") ? new Color(0xA8C8F0) : new Color(0xB8E0B0));
            graphics.fillRect(0, 0, width, height);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            System.out.println("map " + width + "x" + height + (query.contains("zoom=") ? " zoomed" : ""));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        System.out.println("Map stand-in listening on port " + server.getAddress().getPort());
    }
}
