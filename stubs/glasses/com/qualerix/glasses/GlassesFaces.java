/*
 * Stand-in for the glasses' face-ID store (part of the glasses device): answers the face
 * requests of QualerixConstant (list, add, delete, photo) on a folder of its own, keeping each
 * face as <id>.json (name and feature) and <id>.jpg (its photo), and the next id in "next".
 */
package com.qualerix.glasses;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.TreeMap;

public class GlassesFaces implements HttpHandler {
    private final File mDir;

    public GlassesFaces(File dir) {
        mDir = dir;
    }

    /**
     * Answers a face request; 404 for any other path.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String value = query == null ? "" : query.substring(query.indexOf('=') + 1);
        switch (exchange.getRequestURI().getPath()) {
            case "/faceList":
                Glasses.reply(exchange, 200, list().toJSONString());
                break;
            case "/faceAdd":
                JSONObject face = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                JSONArray feature = face.getJSONArray("feature");
                if (face.getString("name") == null || feature == null || feature.isEmpty()) {
                    Glasses.reply(exchange, 400, "");
                } else {
                    Glasses.reply(exchange, 200, add(face.getString("name"), feature.toJavaObject(float[].class),
                            Base64.getDecoder().decode(face.getString("photo"))));
                }
                break;
            case "/faceDelete":
                for (String id : value.split(",")) {
                    new File(mDir, id + ".json").delete();
                    new File(mDir, id + ".jpg").delete();
                }
                Glasses.reply(exchange, 200, "success");
                break;
            case "/facePhoto":
                File photo = new File(mDir, value + ".jpg");
                if (photo.isFile()) {
                    Glasses.reply(exchange, 200, Files.readAllBytes(photo.toPath()));
                } else {
                    Glasses.reply(exchange, 404, "");
                }
                break;
            default:
                Glasses.reply(exchange, 404, "");
        }
    }

    /**
     * Stores a face under the next id, never one given before, and returns the id.
     */
    public String add(String name, float[] feature, byte[] photo) throws IOException {
        mDir.mkdirs();
        File next = new File(mDir, "next");
        JSONArray faces = list();
        int id = next.isFile() ? Integer.parseInt(new String(Files.readAllBytes(next.toPath()), StandardCharsets.UTF_8))
                : faces.isEmpty() ? 1 : faces.getJSONObject(faces.size() - 1).getIntValue("id") + 1;
        Files.write(next.toPath(), String.valueOf(id + 1).getBytes(StandardCharsets.UTF_8));
        JSONObject face = new JSONObject();
        face.put("name", name);
        face.put("feature", feature);
        Files.write(new File(mDir, id + ".json").toPath(), face.toJSONString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mDir, id + ".jpg").toPath(), photo);
        return String.valueOf(id);
    }

    /**
     * The stored faces, {id, name, feature} each, in id order.
     */
    public JSONArray list() throws IOException {
        TreeMap<Integer, JSONObject> faces = new TreeMap<>();
        File[] files = mDir.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JSONObject face = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String id = file.getName().replace(".json", "");
            face.put("id", id);
            faces.put(Integer.valueOf(id), face);
        }
        return new JSONArray(new ArrayList<>(faces.values()));
    }
}
