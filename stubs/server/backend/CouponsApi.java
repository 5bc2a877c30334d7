// Replacement for the app's backend, which is not here: the coupons, gift cards, barcode scan and
// benefits keys, computed from the state that backend/seed.json starts.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Coupons and gift cards belong to the customer whose token is in their "customerToken" (empty
 * while nobody has bound them); binding one writes the customer's token there.
 */
class CouponsApi {

    /** LoyaltyApp_GetCoupons [userToken]: the customer's coupons. */
    static JsonObject getCoupons(BackendState state, String[] p) {
        if (state.findCustomerByToken(param(p, 0)) == null) return reply("200", "OK", fail("Unknown customer"));
        JsonObject message = success();
        message.add("coupons", owned(state.getCoupons(), param(p, 0), ""));
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_BindCoupon [userToken, couponCode]: gives a free coupon to the customer. */
    static JsonObject bindCoupon(BackendState state, String[] p) {
        return bind(state.getCoupons(), state, p, "coupon");
    }

    /** LoyaltyApp_GetGiftBalance [userToken, giftCardCode or ""]: the customer's gift cards. */
    static JsonObject getGiftBalance(BackendState state, String[] p) {
        if (state.findCustomerByToken(param(p, 0)) == null) return reply("200", "OK", fail("Unknown customer"));
        JsonArray cards = owned(state.getGiftCards(), param(p, 0), param(p, 1));
        for (JsonElement card : cards) card.getAsJsonObject().remove("transactions");
        JsonObject message = success();
        message.add("giftcards", cards);
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_GetGiftAccountStatements [userToken, giftCardCode]: the card's transactions. */
    static JsonObject getGiftAccountStatements(BackendState state, String[] p) {
        JsonArray cards = owned(state.getGiftCards(), param(p, 0), param(p, 1));
        if (param(p, 1).isEmpty() || cards.size() == 0) return reply("200", "OK", fail("Unknown gift card"));
        JsonObject message = success();
        message.add("transactions", cards.get(0).getAsJsonObject().get("transactions"));
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_BindGift [userToken, giftCardCode]: gives a free gift card to the customer. */
    static JsonObject bindGift(BackendState state, String[] p) {
        return bind(state.getGiftCards(), state, p, "gift card");
    }

    /** LoyaltyApp_Scanbarcode [userToken, barcode]: the page of a known barcode, in "Page". */
    static JsonObject scanBarcode(BackendState state, String[] p) {
        if (state.findCustomerByToken(param(p, 0)) == null) return reply("200", "OK", fail("Unknown customer"));
        JsonElement page = state.getScanPages().get(param(p, 1));
        if (page == null) return reply("200", "OK", fail("Unknown code: " + param(p, 1)));
        JsonObject message = success();
        message.add("Page", page);
        message.addProperty("error", "");
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_GetBenefits [userToken, programCode]: the benefits of a program of the customer. */
    static JsonObject getBenefits(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        for (JsonElement program : record.getAsJsonObject("customer").getAsJsonArray("programs")) {
            if (program.getAsJsonObject().get("programCode").getAsString().equals(param(p, 1))) {
                JsonArray benefits = state.getBenefits().getAsJsonArray(param(p, 1));
                JsonObject message = success();
                message.add("benefits", benefits == null ? new JsonArray() : benefits.deepCopy());
                return reply("200", "OK", message);
            }
        }
        return reply("200", "OK", fail("Unknown program: " + param(p, 1)));
    }

    /** Copies of the records of the customer (only the one of that code when code is not empty). */
    static JsonArray owned(JsonArray records, String customerToken, String code) {
        JsonArray owned = new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("customerToken").getAsString().equals(customerToken)
                    && (code.isEmpty() || record.get("code").getAsString().equals(code))) {
                JsonObject copy = record.deepCopy();
                copy.remove("customerToken");
                owned.add(copy);
            }
        }
        return owned;
    }

    private static JsonObject bind(JsonArray records, BackendState state, String[] p, String what) {
        if (state.findCustomerByToken(param(p, 0)) == null) return reply("200", "OK", fail("Unknown customer"));
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            if (!record.get("code").getAsString().equalsIgnoreCase(param(p, 1))) continue;
            if (!record.get("customerToken").getAsString().isEmpty()) {
                return reply("200", "OK", fail("This " + what + " has already been added"));
            }
            record.addProperty("customerToken", param(p, 0));
            return reply("200", "OK", success());
        }
        return reply("200", "OK", fail("Unknown " + what + " code: " + param(p, 1)));
    }
}
