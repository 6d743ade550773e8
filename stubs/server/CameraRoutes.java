/*
 * Part of the stand-in for the app's backend (see BackendStandIn): reading photographed pages. The
 * question split (CustomCameraViewModel, CameraViewModel, PhotoRequestViewModel) and image-to-text
 * (CaptureViewModel, RectCropImageViewModel) get the picture as a base64 data URI. No model reads
 * it here: a plain stand-in reading finds the inked bands of the page (rows holding dark pixels,
 * split where blank rows run between them); each band is one question box, given in coordinates
 * relative to the picture, and the text names the bands (its lines) and their place. A page with no ink holds
 * no question; a picture with no light part (the lens covered) can't be read at all. The picture
 * is kept as an uploaded file, whose URL comes back as the page image.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import server.BackendStandIn.Call;
import server.BackendStandIn.Failure;

import static server.AccountRoutes.BAD_INPUT;
import static server.AccountRoutes.str;

final class CameraRoutes {

    private CameraRoutes() {
    }

    static void register(BackendStandIn s, Store store) {
        // The app prefixes "chatglm/" when a custom host is set (LiveCallDataSource).
        for (String prefix : new String[]{"", "chatglm/"}) {
            s.on("POST", prefix + "edu-api/study_support/question_split", c -> split(c, store));
            s.on("POST", prefix + "live-chat-api/question_split", c -> split(c, store));
            s.on("POST", prefix + "edu-api/tool/image2text", c -> {
                Page page = page(c, store);
                if (page.bands.isEmpty()) {
                    throw new Failure(BAD_INPUT, "未识别到文字");
                }
                StringBuilder text = new StringBuilder("图片 " + page.width + "×" + page.height + "，" + page.bands.size() + " 行文字");
                for (int i = 0; i < page.bands.size(); i++) {
                    int[] b = page.bands.get(i);
                    text.append("\n第").append(i + 1).append("行：").append(b[0]).append(",").append(b[1])
                            .append(" - ").append(b[2]).append(",").append(b[3]);
                }
                JsonObject data = new JsonObject();
                data.addProperty("text", text.toString());
                JsonArray urls = new JsonArray();
                urls.add(page.url);
                data.add("image_urls", urls);
                data.addProperty("marked_image_url", "");
                return data;
            });
        }
    }

    /** QuestionPositionData: one box per inked band; is_question when there is one. */
    private static JsonElement split(Call c, Store store) throws Failure {
        Page page = page(c, store);
        JsonObject data = new JsonObject();
        JsonArray boxes = new JsonArray();
        for (int[] b : page.bands) {
            JsonObject box = new JsonObject();
            String id = Store.newId();
            box.addProperty("id", id);
            box.addProperty("question_id", id);
            box.addProperty("text", "第" + (boxes.size() + 1) + "题");
            box.add("relatecoords", corners(page, b));
            boxes.add(box);
        }
        data.add("boxs", boxes);
        if (!page.bands.isEmpty()) {
            int[] all = {page.bands.get(0)[0], page.bands.get(0)[1], page.bands.get(0)[2], page.bands.get(page.bands.size() - 1)[3]};
            for (int[] b : page.bands) {
                all[0] = Math.min(all[0], b[0]);
                all[2] = Math.max(all[2], b[2]);
            }
            data.add("relatecoords", corners(page, all));
        }
        data.addProperty("width", page.width);
        data.addProperty("height", page.height);
        data.addProperty("page_id", Store.newId());
        data.addProperty("is_question", !page.bands.isEmpty());
        data.addProperty("photo_type", page.bands.size() > 1 ? "multi" : "single");
        data.addProperty("img_url", page.url);
        String conversation = str(c.json(), "conversation_id");
        data.addProperty("conversation_id", conversation.isEmpty() ? Store.newId() : conversation);
        return data;
    }

    private static JsonObject corners(Page page, int[] b) {
        JsonObject rect = new JsonObject();
        rect.add("lefttop", corner(b[0] / (float) page.width, b[1] / (float) page.height));
        rect.add("righttop", corner(b[2] / (float) page.width, b[1] / (float) page.height));
        rect.add("rightboom", corner(b[2] / (float) page.width, b[3] / (float) page.height));
        rect.add("leftboom", corner(b[0] / (float) page.width, b[3] / (float) page.height));
        return rect;
    }

    private static JsonObject corner(float x, float y) {
        JsonObject o = new JsonObject();
        o.addProperty("x", x);
        o.addProperty("y", y);
        return o;
    }

    /** The sent picture, kept as an uploaded file, and its inked bands {left, top, right, bottom} in pixels. */
    private static final class Page {
        int width;
        int height;
        String url;
        final List<int[]> bands = new ArrayList<>();
    }

    private static Page page(Call c, Store store) throws Failure {
        String uri = str(c.json(), "img_base64");
        BufferedImage image;
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(uri.substring(uri.indexOf(',') + 1).trim());
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
            bytes = null;
        }
        if (image == null) {
            throw new Failure(BAD_INPUT, "图片无法读取");
        }
        Page page = new Page();
        page.width = image.getWidth();
        page.height = image.getHeight();
        Store.StoredFile file = new Store.StoredFile(c.user().id, "page.jpg", "image/jpeg", bytes);
        store.files.put(file.id, file);
        page.url = "http://" + c.header("Host") + "/files/" + file.id + "/" + URLEncoder.encode(file.name, StandardCharsets.UTF_8);
        boolean light = false;
        int gap = Math.max(2, page.height / 50);
        int[] band = null;
        int blank = 0;
        for (int y = 0; y < page.height; y++) {
            int left = -1;
            int right = -1;
            for (int x = 0; x < page.width; x++) {
                int rgb = image.getRGB(x, y);
                int luminance = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                if (luminance < 96) {
                    if (left < 0) {
                        left = x;
                    }
                    right = x + 1;
                } else {
                    light = true;
                }
            }
            if (left >= 0) {
                if (band == null) {
                    band = new int[]{left, y, right, y + 1};
                    page.bands.add(band);
                }
                band[0] = Math.min(band[0], left);
                band[2] = Math.max(band[2], right);
                band[3] = y + 1;
                blank = 0;
            } else if (band != null && ++blank >= gap) {
                band = null;
            }
        }
        if (!light) {
            throw new Failure(BAD_INPUT, "画面过暗，无法识别");
        }
        return page;
    }
}
