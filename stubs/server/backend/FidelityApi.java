// Replacement for the app's backend, which is not here: the loyalty card, points, statements,
// benefits and purchases keys, computed from the customer records of backend/seed.json.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Each customer record may hold "movements" (programCode, daysAgo, operationToken, store,
 * storeAddress, operationType, operationDescription, points) and "purchases" (product, daysAgo,
 * productDetails, productRecipe, image); the dates are counted back from the day of the request.
 * The benefit catalogue is the top-level "benefits" of the seed, by programCode.
 */
final class FidelityApi {

    private FidelityApi() {
    }

    /** LoyaltyApp_RefreshPoints [userToken]: the customer's programs. */
    static JsonObject refreshPoints(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        JsonObject message = success();
        message.add("programs", programs(record));
        return reply("200", "OK", message);
    }

    /**
     * The customer's programs, each with its progress to the next benefit computed from its
     * pointsBalance and nextBenefitPoints: nextBenefitPerc, the percent of those points the balance
     * reaches (at most 100), and nextBenefitMessage, the points still missing.
     */
    static JsonArray programs(JsonObject record) {
        JsonArray programs = new JsonArray();
        for (JsonElement element : record.getAsJsonObject("customer").getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject().deepCopy();
            int balance = program.get("pointsBalance").getAsInt();
            int next = program.get("nextBenefitPoints").getAsInt();
            int perc = next > 0 ? Math.min(100, balance * 100 / next) : 100;
            program.addProperty("nextBenefitPerc", String.valueOf(Math.max(0, perc)));
            program.addProperty("nextBenefitMessage", Math.max(0, next - balance) + " points to your next reward");
            programs.add(program);
        }
        return programs;
    }

    /**
     * LoyaltyApp_GetAccountStatement [userToken, dateFrom, dateTo, programCode] (yyyy-MM-dd): the
     * movements of that program from dateFrom to dateTo included.
     */
    static JsonObject getAccountStatement(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("404", "Unknown customer", fail("Unknown customer"));
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(param(p, 1));
            to = LocalDate.parse(param(p, 2));
        } catch (DateTimeParseException e) {
            return reply("400", "Bad date range", fail("Bad date range"));
        }
        JsonArray statements = new JsonArray();
        for (JsonElement element : array(record, "movements")) {
            JsonObject movement = element.getAsJsonObject();
            LocalDate when = LocalDate.now().minusDays(movement.get("daysAgo").getAsInt());
            if (!movement.get("programCode").getAsString().equals(param(p, 3)) || when.isBefore(from) || when.isAfter(to)) {
                continue;
            }
            JsonObject statement = movement.deepCopy();
            statement.remove("daysAgo");
            statement.remove("programCode");
            statement.addProperty("when", when.toString());
            statements.add(statement);
        }
        JsonObject message = success();
        message.add("statements", statements);
        return reply("200", "OK", message);
    }

    /** LoyaltyApp_GetAccountProductStatement [userToken]: the customer's purchases. */
    static JsonObject getAccountProductStatement(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        JsonArray statements = new JsonArray();
        for (JsonElement element : array(record, "purchases")) {
            JsonObject purchase = element.getAsJsonObject().deepCopy();
            purchase.addProperty("when", LocalDate.now().minusDays(purchase.remove("daysAgo").getAsInt()).toString());
            statements.add(purchase);
        }
        JsonObject message = success();
        message.add("statements", statements);
        return reply("200", "OK", message);
    }

    /**
     * LoyaltyApp_BlockFidelityCard [userToken]: blocks the customer's card, which from then on
     * makes the customer's setup validity fail. A card already blocked is not blocked again.
     */
    static JsonObject blockFidelityCard(BackendState state, String[] p) {
        JsonObject record = state.findCustomerByToken(param(p, 0));
        if (record == null) return reply("200", "OK", fail("Unknown customer"));
        if (!record.get("cardActive").getAsBoolean()) return reply("200", "OK", fail("Your loyalty card is already blocked"));
        record.addProperty("cardActive", false);
        return reply("200", "OK", success());
    }

    private static JsonArray array(JsonObject record, String key) {
        return record.has(key) ? record.getAsJsonArray(key) : new JsonArray();
    }
}
