// Replacement for the app's backend, which is not here: the keys of push notifications, the
// background location and the analytics, recorded in the state and in the log.
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.param;
import static backend.BackendServer.reply;
import static backend.BackendServer.success;

class NotificationApi {

    /**
     * LoyaltyApp_PushNotificationRead [deviceId, newDeviceId]: records that the notifications of
     * the device were read.
     */
    static JsonObject pushNotificationRead(BackendState state, String[] p) {
        JsonObject read = new JsonObject();
        read.addProperty("deviceId", param(p, 0));
        read.addProperty("newDeviceId", param(p, 1));
        state.record("notificationReads", read);
        return reply("200", "OK", success());
    }

    /**
     * LoyaltyApp_GeoLocation_PositionChange [userToken, latitude, longitude]: records the position
     * of a known customer.
     */
    static JsonObject positionChange(BackendState state, String[] p) {
        if (state.findCustomerByToken(param(p, 0)) == null) return reply("200", "OK", fail("Unknown customer"));
        JsonObject position = new JsonObject();
        position.addProperty("userToken", param(p, 0));
        position.addProperty("latitude", Double.parseDouble(param(p, 1)));
        position.addProperty("longitude", Double.parseDouble(param(p, 2)));
        state.record("positions", position);
        return reply("200", "OK", success());
    }
}
