// Stand-in for the app's shop API: recognition, the product form and its catalogue look-ups, pictures,
// drafts and products on sale.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static shopapi.ShopApi.arr;
import static shopapi.ShopApi.find;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.str;

final class GoodsApi {
    private GoodsApi() {
    }

    static void register(ShopApi api) {
        Map<String, Req.Handler> routes = api.routes;
        Req.Handler upload = r -> {
            byte[] data = r.files.get("image");
            if (data == null) throw new Req.Fail("0", "请选择图片");
            return obj("errorCode", "0", "image", obj("url", api.savePicture(data)));
        };
        for (String e : ShopApi.EDITIONS) {
            String at = "/sale/eyesight/" + e + "/";
            routes.put(at + "queryCategory.sjspx", r -> {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : categories(api, e)) rows.add(obj("categoryID", str(c, "categoryID"), "categoryName", str(c, "categoryName")));
                return page(r, rows);
            });
            routes.put(at + "simpleTemplateCreate.sjspx", r -> recognise(api, r, e));
            routes.put(at + "templateCreate.sjspx", r -> template(api, r));
            routes.put(at + "uploadImage.sjspx", upload);
            routes.put(at + "toolAdd.sjspx", r -> toolAdd(api, r));
            if (!e.equals("basic")) routes.put(at + "descriptionTemplateList.sjspx", r -> {
                JsonArray rows = new JsonArray();
                for (JsonElement t : arr(api.catalogue.getAsJsonObject("descriptionTemplates"), e)) {
                    String id = str(t.getAsJsonObject(), "id");
                    rows.add(obj("id", id, "title", str(t.getAsJsonObject(), "title"), "previewImageUrl", api.url("/page/template?id=" + id)));
                }
                return rows;
            });
        }
        routes.put("/sale/eyesight/elegant/queryModels.sjspx", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement m : api.catalogue.getAsJsonArray("models")) {
                rows.add(obj("id", str(m.getAsJsonObject(), "id"), "url", StoreApi.art(api, str(m.getAsJsonObject(), "color"))));
            }
            return rows;
        });
        routes.put("/sale/eyesight/categoryIdTransfer.jhtml", r -> str(category(api, r.p("categoryID")), "aliCategoryID"));
        routes.put("/sale/goods/queryAlibabaCategorySkuAttrs.sjspx", r -> arr(ali(api, r.p("categoryId")), "skuAttrs"));
        routes.put("/sale/eyesight/querySkuAttr.sjspx", r -> arr(ali(api, r.p("categoryID")), "skuAttrs"));
        routes.put("/sale/eyesight/queryAttrDetail.sjspx", r -> {
            JsonObject ali = ali(api, r.p("categoryID"));
            JsonArray all = arr(ali, "show").deepCopy();
            all.addAll(arr(ali, "hide"));
            return obj("all", all, "show", arr(ali, "show"), "hide", arr(ali, "hide"), "levelAttrRelList", arr(ali, "levelAttrRelList"));
        });
        routes.put("/sale/eyesight/queryCascadeAttr.sjspx", r -> {
            String[] path = r.need("pathValues", "缺少参数pathValues").split(">");
            return arr(ali(api, r.p("categoryID")).getAsJsonObject("cascades"), path[path.length - 1]);
        });
        routes.put("/sale/eyesight/queryFreightTemplateList.sjspx", r -> api.catalogue.getAsJsonArray("freightTemplates"));
        routes.put("/sale/eyesight/querySendGoodsAddressList.sjspx", r -> r.member.addresses != null ? r.member.addresses : api.catalogue.getAsJsonArray("addresses"));
        routes.put("/sale/eyesight/uploadImage.sjspx", upload);
        routes.put("/sale/goods/uploadGoodsDetailImage.sjspx", upload);

        routes.put("/sale/eyesight/recognise/queryForPage.sjspx", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (ShopApi.Recognition rec : api.recognitions.values()) {
                if (!rec.memberId.equals(r.member.memberId)) continue;
                rows.add(0, obj("recogniseID", rec.recogniseID, "imagePath", rec.image != null ? rec.image : rec.tagImage,
                        "sightType", Arrays.asList(ShopApi.EDITIONS).indexOf(rec.edition) + 1, "recogniseTime", rec.time,
                        "subject", subjectOf(api, rec.recogniseID), "amount", 0));
            }
            return page(r, rows);
        });
        routes.put("/sale/eyesight/productDraft/commit.sjspx", r -> {
            JsonObject info = r.jsonObject("jsonStr");
            String id = recognition(api, r, str(info, "recogniseID")).recogniseID;
            put(api.drafts, id, r.member, info);
            return Req.Reply.ok("已保存至草稿箱", id);
        });
        routes.put("/sale/eyesight/productDraft/queryForPage.sjspx", r -> list(api, r, api.drafts, "recogniseID"));
        routes.put("/sale/eyesight/productDraft/queryDetail.sjspx", r -> entity(api, draft(api, r), null));
        routes.put("/sale/eyesight/productDraft/delete.sjspx", r -> {
            api.drafts.remove(draft(api, r).id);
            return Req.Reply.ok("草稿已删除", null);
        });
        routes.put("/sale/eyesight/productDraft/publish.sjspx", r -> {
            ShopApi.Goods d = draft(api, r);
            JsonObject info = r.p("jsonStr") == null ? d.info : r.jsonObject("jsonStr");
            info.addProperty("recogniseID", d.id);
            ShopApi.Goods g = publish(api, r, null, info);
            api.drafts.remove(d.id);
            if (r.p("jsonStr") != null) return Req.Reply.ok("发布成功", g.id);
            JsonArray rows = new JsonArray();
            rows.add(row(api, g, "aliProductId"));
            return Req.Reply.ok("发布成功", rows);
        });
        routes.put("/sale/eyesight/product/queryForPage.sjspx", r -> list(api, r, api.products, "aliProductId"));
        routes.put("/sale/eyesight/product/queryDetail.sjspx", r -> {
            ShopApi.Goods g = product(api, r);
            return obj("approvedTime", g.createTime, "createTime", g.createTime, "lastUpdateTime", g.modifyTime, "productInfo", entity(api, g, g.id));
        });
        routes.put("/sale/eyesight/product/edit.sjspx", r -> {
            ShopApi.Goods g = product(api, r);
            JsonObject info = r.jsonObject("jsonStr");
            info.add("recogniseID", g.info.get("recogniseID"));
            return Req.Reply.ok("编辑成功", publish(api, r, g.id, info).id);
        });
    }

    private static List<JsonObject> categories(ShopApi api, String edition) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : api.catalogue.getAsJsonArray("categories")) {
            if (arr(c.getAsJsonObject(), "editions").contains(new com.google.gson.JsonPrimitive(edition))) out.add(c.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject category(ShopApi api, String id) {
        JsonObject c = find(api.catalogue.getAsJsonArray("categories"), "categoryID", id);
        if (c == null) throw new Req.Fail("0", "类目不存在");
        return c;
    }

    /** A 1688 category: its SKU attributes, product attributes and cascades. */
    private static JsonObject ali(ShopApi api, String id) {
        JsonObject ali = id == null ? null : api.catalogue.getAsJsonObject("aliCategories").getAsJsonObject(id);
        if (ali == null) throw new Req.Fail("0", "类目不存在");
        return ali;
    }

    private static JsonArray page(Req r, List<JsonObject> rows) {
        int size = Math.max(1, r.num("pageSize", 20));
        int from = Math.max(0, (r.num("pageNo", 1) - 1) * size);
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(rows.get(i));
        return out;
    }

    /** Keeps the pictures and answers what the stand-in "sees": the article number from the tag, the category's attributes. */
    private static Object recognise(ShopApi api, Req r, String edition) throws Exception {
        int i = Arrays.asList(ShopApi.EDITIONS).indexOf(edition);
        if (!r.member.editions.contains(edition)) throw new Req.Fail("0", "您尚未开通" + StoreApi.EDITION_NAMES[i] + "，请先购买");
        JsonObject cat = r.p("categoryID") == null ? categories(api, edition).get(0) : category(api, r.p("categoryID"));
        ShopApi.Recognition rec = new ShopApi.Recognition();
        byte[] image = r.files.get("image");
        byte[] tag = r.files.get("tagImage");
        if (r.p("id") != null) {
            JsonObject m = find(api.catalogue.getAsJsonArray("models"), "id", r.p("id"));
            if (m == null) throw new Req.Fail("0", "3D模型不存在");
            rec.image = StoreApi.art(api, str(m, "color"));
        }
        if (image != null) rec.image = api.savePicture(image);
        if (tag != null) rec.tagImage = api.savePicture(tag);
        if (rec.image == null && rec.tagImage == null) throw new Req.Fail("0", "请上传商品图片或吊牌图片");
        rec.recogniseID = api.next();
        rec.memberId = r.member.memberId;
        rec.edition = edition;
        rec.categoryID = str(cat, "categoryID");
        rec.time = ShopApi.now();
        byte[] seen = tag != null ? tag : image != null ? image : (r.p("id") + rec.recogniseID).getBytes();
        rec.articleNumber = "HY" + String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(seen))).substring(0, 8).toUpperCase();
        rec.attributes = new JsonArray();
        rec.attributes.add(obj("attributeID", "1398", "attributeName", "货号", "value", rec.articleNumber, "valueID", "", "isCustom", true));
        for (JsonElement a : arr(cat, "attributes")) {
            JsonObject copy = a.getAsJsonObject().deepCopy();
            copy.addProperty("isCustom", false);
            rec.attributes.add(copy);
        }
        api.recognitions.put(rec.recogniseID, rec);
        return obj("recogniseID", rec.recogniseID, "categoryID", rec.categoryID, "articleNumber", rec.articleNumber, "attributes", rec.attributes);
    }

    private static ShopApi.Recognition recognition(ShopApi api, Req r, String id) {
        ShopApi.Recognition rec = id == null ? null : api.recognitions.get(id);
        if (rec == null || !rec.memberId.equals(r.member.memberId)) throw new Req.Fail("0", "识别记录不存在");
        return rec;
    }

    /** The product form filled from a recognition, the freight template left for the seller to choose; with description parts, the description built from them. */
    private static Object template(ShopApi api, Req r) {
        ShopApi.Recognition rec = recognition(api, r, r.p("recogniseID"));
        String aliId = str(category(api, rec.categoryID), "aliCategoryID");
        JsonObject ali = ali(api, aliId);
        JsonElement attributes = r.p("jsonStr") == null ? rec.attributes : r.json("jsonStr");
        String description = r.p("jsonDescriptionMultiImageParts") == null ? ""
                : describe(api, r.p("descriptionTemplateId"), r.json("jsonDescriptionMultiImageParts").getAsJsonArray());
        // No pictures: the seller adds them, uploaded here and kept as paths on the picture host (this server).
        JsonArray images = new JsonArray();
        JsonObject address = api.catalogue.getAsJsonArray("addresses").get(0).getAsJsonObject();
        String article = r.p("articleNumber") == null ? rec.articleNumber : r.p("articleNumber");
        return obj("categoryID", aliId, "categoryName", str(ali, "name"), "subject", str(ali, "name") + " " + article,
                "description", description, "webSite", "1688", "image", obj("images", images), "attributes", attributes,
                "pictureAuth", ali.has("pictureAuth"), "qualityLevel", 0, "skuInfos", new JsonArray(),
                "saleInfo", obj("amountOnSale", 0, "minOrderQuantity", 1, "mixWholeSale", false, "priceAuth", false,
                        "priceRanges", new JsonArray(), "quoteType", 1, "saleType", "normal", "supportOnlineTrade", true, "unit", str(ali, "unit")),
                "shippingInfo", obj("sendGoodsAddressId", str(address, "id"),
                        "sendGoodsAddressText", str(address, "fullAddress").replace("^", ""), "unitWeight", ""));
    }

    /** Description HTML: each part's title and pictures inside the chosen description template. */
    static String describe(ShopApi api, String templateId, JsonArray parts) {
        JsonObject t = null;
        for (Map.Entry<String, JsonElement> e : api.catalogue.getAsJsonObject("descriptionTemplates").entrySet()) {
            if (t == null) t = find(e.getValue().getAsJsonArray(), "id", templateId);
        }
        if (templateId != null && t == null) throw new Req.Fail("0", "详情模板不存在");
        StringBuilder html = new StringBuilder("<div style=\"" + (t == null ? "" : str(t, "style")) + "\">");
        for (JsonElement p : parts) {
            String title = str(p.getAsJsonObject(), "title");
            if (title != null) html.append("<h3 style=\"").append(t == null ? "" : str(t, "titleStyle")).append("\">").append(esc(title)).append("</h3>");
            for (JsonElement image : arr(p.getAsJsonObject(), "images")) {
                html.append("<p><img src=\"").append(esc(str(image.getAsJsonObject(), "url"))).append("\" style=\"width:100%\"/></p>");
            }
        }
        return html.append("</div>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object toolAdd(ShopApi api, Req r) {
        JsonObject info = obj("categoryID", r.need("categoryID", "请选择类目"), "categoryName", r.p("categoryName"),
                "recogniseID", r.p("recogniseID"), "subject", r.p("subject"), "webSite", r.p("webSite"),
                "pictureAuth", "true".equals(r.p("pictureAuth")), "image", r.json("image"), "attributes", r.json("jsonAttributes"),
                "skuInfos", r.json("jsonSkuInfos"), "saleInfo", r.json("jsonSaleInfo"), "shippingInfo", r.json("jsonShippingInfo"),
                "description", r.p("jsonDescription"));
        return "https://m.1688.com/offer/" + publish(api, r, null, info).id + ".html";
    }

    /** Puts a product on sale in the member's 1688 store, which takes the store's authorisation. */
    private static ShopApi.Goods publish(ShopApi api, Req r, String productID, JsonObject info) {
        if (!r.member.storeAuthorised) throw new Req.Fail("0", "请先授权1688店铺");
        if (str(info, "subject") == null) throw new Req.Fail("0", "请输入商品名称");
        return put(api.products, productID == null ? String.valueOf(++api.productSeq) : productID, r.member, info);
    }

    private static ShopApi.Goods put(Map<String, ShopApi.Goods> to, String id, ShopApi.Account member, JsonObject info) {
        ShopApi.Goods g = to.get(id);
        if (g == null) {
            g = new ShopApi.Goods();
            g.id = id;
            g.memberId = member.memberId;
            g.createTime = ShopApi.now();
            to.put(id, g);
        }
        g.info = info;
        g.modifyTime = ShopApi.now();
        g.stamp = System.nanoTime();
        return g;
    }

    private static ShopApi.Goods draft(ShopApi api, Req r) {
        ShopApi.Goods g = api.drafts.get(String.valueOf(r.p("recogniseID")));
        if (g == null || !g.memberId.equals(r.member.memberId)) throw new Req.Fail("0", "草稿不存在");
        return g;
    }

    private static ShopApi.Goods product(ShopApi api, Req r) {
        ShopApi.Goods g = api.products.get(String.valueOf(r.p("productID")));
        if (g == null || !g.memberId.equals(r.member.memberId)) throw new Req.Fail("0", "商品不存在");
        return g;
    }

    private static String subjectOf(ShopApi api, String recogniseID) {
        if (api.drafts.containsKey(recogniseID)) return str(api.drafts.get(recogniseID).info, "subject");
        for (ShopApi.Goods g : api.products.values()) if (recogniseID.equals(str(g.info, "recogniseID"))) return str(g.info, "subject");
        return null;
    }

    private static JsonArray list(ShopApi api, Req r, Map<String, ShopApi.Goods> from, String idKey) {
        List<JsonObject> rows = new ArrayList<>();
        for (ShopApi.Goods g : api.goods(from, r.member)) {
            String subject = str(g.info, "subject");
            if (r.p("subjectKey") == null || subject != null && subject.contains(r.p("subjectKey"))) rows.add(row(api, g, idKey));
        }
        return page(r, rows);
    }

    private static JsonObject row(ShopApi api, ShopApi.Goods g, String idKey) {
        JsonObject info = g.info;
        JsonArray images = arr(sub(info, "image"), "images");
        String image = images.size() == 0 ? null : images.get(0).getAsString();
        JsonObject sale = sub(info, "saleInfo");
        Double price = null;
        if (num(sale, "quoteType") == 2 && arr(sale, "priceRanges").size() > 0) price = num(arr(sale, "priceRanges").get(0).getAsJsonObject(), "price");
        double stock = 0;
        for (JsonElement s : arr(info, "skuInfos")) {
            double p = num(s.getAsJsonObject(), "price");
            if (num(sale, "quoteType") != 2 && (price == null || p < price)) price = p;
            stock += num(s.getAsJsonObject(), "amountOnSale");
        }
        if (arr(info, "skuInfos").size() == 0) stock = num(sale, "amountOnSale");
        return obj(idKey, g.id, "imagePath", image == null || image.startsWith("http") ? image : api.url("/") + image,
                "subject", str(info, "subject"), "price", price == null ? null : BigDecimal.valueOf(price).stripTrailingZeros().toPlainString(),
                "stock", (int) stock, "qualityLevel", quality(info), "createTime", g.createTime, "modifyTime", g.modifyTime);
    }

    /** Stars for how complete the listing is: name, pictures, description, attributes, prices. */
    private static int quality(JsonObject info) {
        boolean[] parts = {str(info, "subject") != null, arr(sub(info, "image"), "images").size() > 0, str(info, "description") != null
                && !str(info, "description").isEmpty(), arr(info, "attributes").size() > 0,
                arr(info, "skuInfos").size() > 0 || arr(sub(info, "saleInfo"), "priceRanges").size() > 0};
        int n = 0;
        for (boolean b : parts) if (b) n++;
        return n;
    }

    /** A draft or product in the shape the app reads: SKUs with consignPrice and attribute names, lists always present. */
    private static JsonObject entity(ShopApi api, ShopApi.Goods g, String productID) {
        JsonObject e = g.info.deepCopy();
        e.addProperty("productID", productID);
        e.addProperty("qualityLevel", quality(g.info));
        JsonObject ali = api.catalogue.getAsJsonObject("aliCategories").getAsJsonObject(str(g.info, "categoryID"));
        Map<String, String> names = new HashMap<>();
        for (JsonElement p : arr(ali, "skuAttrs")) names.put(str(p.getAsJsonObject(), "attrID"), str(p.getAsJsonObject(), "name"));
        JsonArray skus = new JsonArray();
        for (JsonElement s : arr(g.info, "skuInfos")) {
            JsonArray attrs = new JsonArray();
            for (JsonElement a : arr(s.getAsJsonObject(), "attributes")) {
                String id = str(a.getAsJsonObject(), "attributeID");
                attrs.add(obj("attributeID", id, "attributeName", names.getOrDefault(id, "常规规格"), "attributeValue", str(a.getAsJsonObject(), "attributeValue")));
            }
            skus.add(obj("amountOnSale", num(s.getAsJsonObject(), "amountOnSale"), "consignPrice", num(s.getAsJsonObject(), "price"),
                    "specId", g.id + "-" + skus.size(), "attributes", attrs));
        }
        e.add("skuInfos", skus);
        JsonObject sale = sub(e, "saleInfo") == null ? new JsonObject() : sub(e, "saleInfo");
        if (!sale.has("priceRanges")) sale.add("priceRanges", new JsonArray());
        e.add("saleInfo", sale);
        if (sub(e, "image") == null) e.add("image", obj("images", new JsonArray()));
        if (!e.has("attributes")) e.add("attributes", new JsonArray());
        if (sub(e, "shippingInfo") == null) e.add("shippingInfo", new JsonObject());
        return e;
    }

    private static JsonObject sub(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : null;
    }

    private static double num(JsonObject o, String name) {
        try {
            return o.get(name).getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
