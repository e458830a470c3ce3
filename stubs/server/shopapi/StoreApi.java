// Stand-in for the app's shop API: billing (always unpaid, the 1688 store authorisation too), online stores, news,
// the app version with its file, and the pages and pictures these open.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Fills api.routes with a handler for each path; handlers read the member on the request and the
 * catalogue on api, and answer with JSON, text or bytes.
 */
final class StoreApi {
    static final String[] EDITION_NAMES = {"慧眼识货基础版", "慧眼识货标准版", "慧眼识货精美版"};

    private StoreApi() {
    }

    static void register(ShopApi api) {
        api.routes.put("/sale/eyesight/queryBuyUrl.jhtml", r -> api.url("/page/buy?item=vip"));
        for (String e : ShopApi.EDITIONS) {
            api.routes.put("/sale/eyesight/" + e + "/isAuth.sjspx", r -> r.member.editions.contains(e) ? "Y" : "N");
            api.routes.put("/sale/eyesight/" + e + "/queryAuthUrl.sjspx", r -> api.url("/page/buy?item=" + e));
        }
        api.routes.put("/sale/eyesight/queryAuthUrl.sjspx", r -> api.url("/page/auth1688"));
        api.routes.put("/sale/eyesight/queryAuthList.sjspx", r -> {
            JsonArray rows = new JsonArray();
            ShopApi.Account a = r.member;
            rows.add(ShopApi.obj("id", "hp" + a.memberId, "authName", "嗨批慧眼识货", "authStatus", a.storeAuthorised ? "Y" : "N",
                    "resourceOwner", a.storeAuthorised ? a.username : null, "companyName", a.storeAuthorised ? a.username + "的1688店铺" : null));
            a.shops.forEach(rows::add);
            return rows;
        });
        api.routes.put("/sale/eshop/addEshop.sjspx", r -> {
            r.member.shops.add(ShopApi.obj("id", api.next(), "authName", "1688", "authStatus", "N",
                    "resourceOwner", r.need("owner", "请输入账户名"), "companyName", r.need("shopName", "请输入店铺名称")));
            return Req.Reply.ok("店铺添加成功", null);
        });
        api.routes.put("/sale/eshop/cancelAuth.sjspx", r -> {
            String id = r.need("id", "缺少参数id");
            if (id.equals("hp" + r.member.memberId)) r.member.storeAuthorised = false;
            else if (!r.member.shops.removeIf(s -> id.equals(ShopApi.str(s, "id")))) throw new Req.Fail("0", "店铺不存在");
            return Req.Reply.ok("已取消授权", null);
        });
        api.routes.put("/page/", r -> page(api, r));

        api.routes.put("/mobile/news/queryNewsList.jhtml", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement n : api.catalogue.getAsJsonArray("news")) {
                JsonObject o = n.getAsJsonObject();
                rows.add(ShopApi.obj("id", ShopApi.str(o, "id"), "title", ShopApi.str(o, "title"), "banner", art(api, ShopApi.str(o, "color"))));
            }
            return ShopApi.obj("rows", rows);
        });
        api.routes.put("/mobile/news/readNews.jhtml", r -> {
            JsonObject o = ShopApi.find(api.catalogue.getAsJsonArray("news"), "id", r.p("id"));
            if (o == null) return Req.Reply.html("消息不存在", "<p>该消息已下线。</p>");
            return Req.Reply.html(ShopApi.str(o, "title"), "<img src=\"" + art(api, ShopApi.str(o, "color"))
                    + "\" style=\"width:100%\"/><p>" + ShopApi.str(o, "content") + "</p>");
        });
        JsonObject version = api.catalogue.getAsJsonObject("version");
        api.routes.put("/mobile/member/updateSightapk.jhtml", r -> ShopApi.obj("updateFlag", ShopApi.str(version, "updateFlag"),
                "newVercode", ShopApi.str(version, "newVercode"), "apkName", ShopApi.str(version, "apkName"),
                "baseUrl", "127.0.0.1:" + api.port + "/apk", "notes", ShopApi.str(version, "notes")));
        api.routes.put("/apk/", r -> {
            if (!r.path.equals("/apk/" + ShopApi.str(version, "apkName"))) return new Req.Reply(404, "text/plain", "no such file".getBytes());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The package served is a zip with only version.txt holding the version code, so
            // unlike a real Android package it has no manifest or compiled code and cannot be
            // installed.
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("version.txt");
                entry.setTime(0); // the same bytes on every request, as a file on a server
                zip.putNextEntry(entry);
                zip.write(ShopApi.str(version, "newVercode").getBytes(StandardCharsets.UTF_8));
            }
            return new Req.Reply(200, "application/vnd.android.package-archive", out.toByteArray());
        });
        api.routes.put("/art/", r -> {
            BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(Integer.parseInt(r.path.substring(5, 11), 16));
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Req.Reply(200, "image/png", out.toByteArray());
        });
    }

    /** A plain picture of one colour, served by /art/. */
    static String art(ShopApi api, String color) {
        return api.url("/art/" + color + ".png");
    }

    private static Req.Reply page(ShopApi api, Req r) {
        switch (r.path) {
            case "/page/buy": {
                int i = Arrays.asList(ShopApi.EDITIONS).indexOf(r.p("item"));
                return Req.Reply.html("购买" + (i < 0 ? "会员" : EDITION_NAMES[i]), "<p>在线购买暂不可用，请联系客服开通。</p>");
            }
            case "/page/auth1688":
                return Req.Reply.html("1688 授权", "<p>在线授权暂不可用，请联系客服开通。</p>");
            case "/page/template": {
                JsonArray parts = new JsonArray();
                parts.add(ShopApi.obj("title", "商品展示", "images", List.of(Map.of("url", art(api, "b0b0b0")))));
                return Req.Reply.html("详情模板预览", GoodsApi.describe(api, r.p("id"), parts));
            }
            default:
                return new Req.Reply(404, "text/plain", "no such page".getBytes());
        }
    }
}
