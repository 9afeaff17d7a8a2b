// Stand-in for OneSignal's OSNotificationPayload: the fields of a received notification the app reads, parsed
// from OneSignal's push JSON ("custom": {"i": id, "a": additional data}, "title", "alert", "pri" (priority)).
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
    public int priority;
    public String rawPayload;

    static OSNotificationPayload parse(JSONObject json) throws JSONException {
        OSNotificationPayload payload = new OSNotificationPayload();
        JSONObject custom = new JSONObject(json.optString("custom", "{}"));
        payload.notificationID = custom.optString("i", null);
        payload.additionalData = custom.optJSONObject("a");
        payload.title = json.optString("title", null);
        payload.body = json.optString("alert", null);
        payload.priority = json.optInt("pri", 0);
        payload.rawPayload = json.toString();
        return payload;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("notificationID", notificationID).put("title", title).put("body", body)
                    .put("additionalData", additionalData).put("priority", priority).put("rawPayload", rawPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
