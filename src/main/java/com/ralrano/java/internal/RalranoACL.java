package com.ralrano.java.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Who may read and write an object: for each user id (or "*" for everyone) the permissions the
 * server gave, such as {"read": true, "write": false}. Kept in an object's "ACL" field.
 */
public class RalranoACL {
    private final Map<String, Map<String, Boolean>> permissionsById = new LinkedHashMap<>();

    private RalranoACL() {
    }

    /**
     * @param jsonObject the ACL as the server sends it, {id: {permission: boolean}}.
     */
    static RalranoACL createACLFromJsonObject(JsonObject jsonObject) {
        RalranoACL acl = new RalranoACL();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            Map<String, Boolean> permissions = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> permission : entry.getValue().getAsJsonObject().entrySet()) {
                permissions.put(permission.getKey(), permission.getValue().getAsBoolean());
            }
            acl.permissionsById.put(entry.getKey(), permissions);
        }
        return acl;
    }

    /**
     * @return the ACL in the server's form, as maps Gson can write.
     */
    Map<String, Object> encode() {
        Map<String, Object> output = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Boolean>> entry : permissionsById.entrySet()) {
            output.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
        return output;
    }
}
