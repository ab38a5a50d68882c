// Stand-in for the backend's ad API: the ad list (pages newest first), an ad's detail and its comments
// (list, post, delete). The seed ads come from ads.json beside this file ("time" there is minutes before
// the start, "pictures" index solid-colour pictures the backend makes and serves, large and as thumbnails).
package com.example.uhou.backend;

import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public class AdApi {

    /** The ads' official account, whose comments the app marks. */
    public static final int OFFICIAL_UID = 8;
    private static final int[] COLOURS = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1, 0x1E88E5, 0x5E35B1, 0xD81B60, 0x6D4C41};

    /** An ad as the app reads it; pictures index the backend's pictures, comments are oldest first. */
    public static class Ad {
        public int adv_id;
        public String title;
        public String text;
        public String link_url = "";
        public long time;
        public int status;
        public int reply_count;
        public int[] pictures;
        public transient List<Comment> comments = new ArrayList<>();
        private transient int lastComment;

        public Comment comment(User user, String text) {
            Comment comment = new Comment();
            comment.comment_id = ++lastComment;
            comment.adv_id = adv_id;
            comment.uid = user.uid;
            comment.text = text;
            comment.create_time = System.currentTimeMillis();
            comments.add(comment);
            return comment;
        }
    }

    public static class Comment {
        public int comment_id;
        public int uid;
        public int adv_id;
        public String text;
        public long create_time;
    }

    private interface AdHandler {
        Object handle(Call call, Ad ad);
    }

    private final Backend backend;

    AdApi(Backend backend) {
        this.backend = backend;
        try {
            Ad[] seed = backend.gson.fromJson(Files.readString(
                    Paths.get("stubs/backend/com/example/uhou/backend/ads.json"), StandardCharsets.UTF_8), Ad[].class);
            long now = System.currentTimeMillis();
            for (Ad ad : seed) {
                ad.adv_id = backend.ads.size() + 1;
                ad.time = now - ad.time * 60000;
                backend.ads.add(ad);
            }
            for (int i = 0; i < COLOURS.length; i++) {
                backend.files.put("ad" + i + ".png", png(COLOURS[i], 320));
                backend.files.put("ad" + i + "_s.png", png(COLOURS[i], 120));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        on("GET", "/advs/", (call, none) -> {
            int maxid = Integer.parseInt(call.param("maxid"));
            JsonArray list = new JsonArray();
            backend.ads.stream().filter(ad -> maxid == -1 || ad.adv_id < maxid)
                    .sorted(Comparator.comparingInt((Ad ad) -> ad.adv_id).reversed())
                    .limit(Integer.parseInt(call.param("num"))).forEach(ad -> list.add(view(ad)));
            JsonObject json = backend.ok();
            json.add("adv_list", list);
            return json;
        });
        on("GET", "/advs/(\\d+)", (call, ad) -> {
            JsonObject json = backend.ok();
            json.add("adv", view(ad));
            return json;
        });
        on("GET", "/advs/(\\d+)/getcomments", this::comments);
        on("POST", "/advs/(\\d+)/sendcomment", (call, ad) -> {
            String text = call.param("text");
            if (text == null || text.trim().isEmpty()) {
                return backend.error(3003002, "评论内容不能为空");
            }
            JsonObject json = backend.ok();
            JsonArray list = new JsonArray();
            list.add(view(ad.comment(call.user, text.trim())));
            json.add("comment_list", list);
            return json;
        });
        on("POST", "/advs/(\\d+)/delcomment", (call, ad) -> {
            int id = Integer.parseInt(call.param("comment_id"));
            Comment comment = ad.comments.stream().filter(c -> c.comment_id == id).findFirst().orElse(null);
            if (comment == null) {
                return backend.error(3003003, "评论不存在");
            }
            if (comment.uid != call.user.uid) {
                return backend.error(3003004, "只能删除自己的评论");
            }
            ad.comments.remove(comment);
            return backend.ok();
        });
    }

    /** Registers a route for users with a valid token; a path group is the ad's id. */
    private void on(String method, String regex, AdHandler handler) {
        backend.on(method, regex, call -> {
            if (call.user == null) {
                return backend.tokenError();
            }
            Ad ad = null;
            if (call.path.groupCount() > 0) {
                int id = Integer.parseInt(call.path.group(1));
                ad = backend.ads.stream().filter(a -> a.adv_id == id).findFirst().orElse(null);
                if (ad == null) {
                    return backend.error(3003001, "广告不存在");
                }
            }
            return handler.handle(call, ad);
        });
    }

    /** Comments newest first: all, or those before maxid, at most num. */
    private Object comments(Call call, Ad ad) {
        int maxid = Integer.parseInt(call.param("maxid"));
        int num = Integer.parseInt(call.param("num"));
        JsonArray list = new JsonArray();
        for (int i = ad.comments.size() - 1; i >= 0 && list.size() < num; i--) {
            if (maxid == -1 || ad.comments.get(i).comment_id < maxid) {
                list.add(view(ad.comments.get(i)));
            }
        }
        JsonObject json = backend.ok();
        json.addProperty("comment_count", ad.comments.size());
        json.add("comment_list", list);
        return json;
    }

    private JsonObject view(Ad ad) {
        JsonObject json = backend.json(ad).getAsJsonObject();
        json.remove("pictures");
        JsonArray image = new JsonArray();
        JsonArray thumbs = new JsonArray();
        for (int picture : ad.pictures) {
            image.add(backend.url() + "/files/ad" + picture + ".png");
            thumbs.add(backend.url() + "/files/ad" + picture + "_s.png");
        }
        json.add("image", image);
        json.add("image_s", thumbs);
        json.addProperty("comment_count", ad.comments.size());
        return json;
    }

    private JsonObject view(Comment comment) {
        JsonObject json = backend.json(comment).getAsJsonObject();
        User user = backend.userByUid(comment.uid);
        json.addProperty("nick_name", user == null ? "" : user.nick_name);
        json.addProperty("photo_url", user == null ? "" : user.photo_url);
        json.addProperty("act", comment.uid == OFFICIAL_UID);
        return json;
    }

    private static byte[] png(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
