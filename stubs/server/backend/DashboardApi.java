// Replacement for the app's backend, which is not here: the dashboard's API keys.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * LoyaltyApp_RefreshTile: the tiles of the setup in use, with the counts of the customer; and the
 * images under /img/ that tiles, badges and pages name.
 */
class DashboardApi {

    private DashboardApi() {
    }

    /**
     * LoyaltyApp_RefreshTile [userToken]: the tiles, sliderTiles and showSlider of the setup the
     * app last loaded; a tile with showNumberOfItems gets numberOfItems computed from the state
     * (points of the customer's programs, its coupons, the news and promotions of the tile's
     * group). Fails for an unknown customer.
     */
    static JsonObject refreshTile(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(BackendServer.param(p, 0));
        if (record == null) return BackendServer.reply("200", "OK", BackendServer.fail("Unknown customer"));
        JsonObject setup = state.getSetup(state.getSetupInUse());
        JsonObject message = new JsonObject();
        message.add("tiles", counted(state, record, setup.getAsJsonArray("tiles")));
        message.add("sliderTiles", counted(state, record, setup.getAsJsonArray("sliderTiles")));
        message.addProperty("showSlider", BackendServer.string(setup, "showSlider"));
        return BackendServer.reply("200", "OK", message);
    }

    private static JsonArray counted(BackendState state, JsonObject record, JsonArray tiles) {
        JsonArray result = new JsonArray();
        if (tiles == null) return result;
        for (JsonElement element : tiles) {
            JsonObject tile = element.getAsJsonObject().deepCopy();
            if (tile.has("showNumberOfItems") && tile.get("showNumberOfItems").getAsBoolean()) {
                tile.addProperty("numberOfItems", String.valueOf(count(state, record, tile)));
            }
            result.add(tile);
        }
        return result;
    }

    private static int count(BackendState state, JsonObject record, JsonObject tile) {
        String value = BackendServer.string(tile, "value");
        switch (BackendServer.string(tile, "commandType")) {
            case "Points":
                int points = 0;
                for (JsonElement program : record.getAsJsonObject("customer").getAsJsonArray("programs"))
                    points += program.getAsJsonObject().get("pointsBalance").getAsInt();
                return points;
            case "CouponsList":
                return CouponsApi.owned(state.getCoupons(), record.getAsJsonObject("customer").get("token").getAsString(), "").size();
            case "NewsList":
                return size(state.getPages("News", value));
            case "PromotionsList":
                return size(state.getPages("Promotion", value));
            case "CustomPages":
                return size(state.getPages("CustomPages", value));
            default:
                return 0;
        }
    }

    private static int size(JsonArray pages) {
        return pages == null ? 0 : pages.size();
    }

    /**
     * GET /img/NAME.png: a 16x16 PNG of one colour computed from the path.
     */
    static void image(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        png.writeTo(out);
        out.close();
    }
}
