/*
 * Stand-in for the glasses' file service (part of the glasses device, see Glasses.java): answers
 * the /file/ requests of QualerixConstant on the glasses' files folder. Photos and recordings
 * are the gallery (under DCIM/), documents are under Documents/; a file's url is its path on the
 * glasses' storage ("/sdcard" + its path in the folder).
 */
package com.qualerix.glasses;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class GlassesFiles implements HttpHandler {
    public static final String STORAGE = "/sdcard";
    private final File mDir;

    public GlassesFiles(File dir) {
        mDir = dir;
    }

    /**
     * Puts a photo (a 64x48 PNG), a screen recording (an MP4 header, no frames) and a two-page
     * PDF into dir, all made here.
     */
    public static void addSamples(File dir) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
            }
        }
        File photo = new File(dir, "DCIM/Camera/IMG_0001.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(image, "png", photo);
        write(new File(dir, "DCIM/ScreenRecord/REC_0001.mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p',
                'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n");
        for (int page = 3; page <= 4; page++) {
            pdf.append(page).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >> endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        write(new File(dir, "Documents/manual.pdf"), pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        boolean document = "document".equals(query.get("type"));
        File file = new File(mDir, query.getOrDefault("url", "").replaceFirst(STORAGE, ""));
        switch (exchange.getRequestURI().getPath()) {
            case "/file/list":
                Glasses.reply(exchange, 200, list(document ? "Documents" : "DCIM"));
                break;
            case "/file/thumbs":
                send(exchange, file.getName().matches(".*\\.(png|jpg)") ? file : null);
                break;
            case "/file/download":
                send(exchange, file);
                break;
            case "/file/delete":
                Glasses.reply(exchange, 200, file.isFile() && file.delete() ? "success" : "fail");
                break;
            case "/file/upload":
                File target = new File(mDir, (document ? "Documents/" : "DCIM/Camera/") + new File(query.get("name")).getName());
                target.getParentFile().mkdirs();
                Files.copy(exchange.getRequestBody(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Glasses.reply(exchange, 200, "success");
                break;
            default:
                Glasses.reply(exchange, 404, "");
        }
    }

    /**
     * The files under folder as the phone's FileItemBean list.
     */
    private String list(String folder) throws IOException {
        JsonArray items = new JsonArray();
        Path root = new File(mDir, folder).toPath();
        if (!Files.isDirectory(root)) {
            return items.toString();
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).sorted().forEach(path -> {
                String name = path.getFileName().toString();
                String relative = "/" + mDir.toPath().relativize(path).toString().replace(File.separatorChar, '/');
                JsonObject info = new JsonObject();
                info.addProperty("url", STORAGE + relative);
                info.addProperty("fileName", name);
                JsonObject item = new JsonObject();
                item.addProperty("path", relative);
                item.addProperty("isPdf", name.endsWith(".pdf"));
                item.addProperty("isVideo", name.endsWith(".mp4"));
                item.add("info", info);
                items.add(item);
            });
        }
        return items.toString();
    }

    /**
     * The file's bytes, or 404 when there is no such file.
     */
    private static void send(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            Glasses.reply(exchange, 404, "");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
