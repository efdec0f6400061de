/*
 * Runs RalranoObject and RalranoQuery against StandInSdk, started once for the class. One test
 * saves, changes, finds and deletes an object and checks what the server kept; the other checks
 * that changes from a rejected save stay pending and go out with the next save. StandInSdk.await
 * runs a call with a callback and returns the response that callback receives.
 */
package com.ralrano.java.internal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ralrano.java.internal.StandInSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: object storage, through RalranoObject and RalranoQuery as the order screens use them.
 */
public class RalranoObjectTest {

    @BeforeClass
    public static void start() throws Exception {
        StandInSdk.start();
    }

    /**
     * Builds an equality query on one key. If the find fails, the test fails with the server's
     * message; otherwise the found objects are returned.
     */
    private static List<RalranoObject> find(String className, String key, Object value) throws Exception {
        final RalranoQuery query = new RalranoQuery(className).whereEqualTo(key, value);
        RalranoResponse<List<RalranoObject>> found = await(query::findInBackground);
        assertTrue(found.message(), found.isSuccessful());
        return found.body();
    }

    @Test
    public void changesAreSavedAppliedByTheServerAndFoundAgain() throws Exception {
        String userId = StandInSdk.signUp("ali").getUserId();
        // This user may read and write; everyone else may only read.
        JsonObject aclJson = JsonParser.parseString(
                "{\"" + userId + "\":{\"read\":true,\"write\":true},\"*\":{\"read\":true,\"write\":false}}").getAsJsonObject();
        RalranoObject order = new RalranoObject("Home");
        order.put("userid", userId);
        order.put("address", "Tehran, Azadi St.");
        order.put("price", 120);
        order.put("fp", false);
        order.addAll("extras", Arrays.asList("balcony", "yard"));
        order.setACL(RalranoACL.createACLFromJsonObject(aclJson));
        assertTrue(StandInSdk.<Void>await(order::saveInBackground).isSuccessful());
        assertNotNull(order.getObjectId());
        assertNotNull(order.getCreatedAt());
        assertFalse(order.isDirty());

        // These changes go out in one save: extras gains parking, rooms gets kitchen and bath once
        // each, price is removed, and t1 is set then reverted, so it is never sent.
        order.add("extras", "parking");
        order.addAllUnique("rooms", Arrays.asList("kitchen", "bath", "kitchen"));
        order.remove("price");
        order.put("t1", "3 hours");
        order.revert("t1");
        assertTrue(StandInSdk.<Void>await(order::saveInBackground).isSuccessful());
        // Extras is now [balcony, yard, parking]; removing balcony leaves [yard, parking], which
        // the local object also shows once the save is done.
        order.removeAll("extras", Collections.singletonList("balcony"));
        assertTrue(StandInSdk.<Void>await(order::saveInBackground).isSuccessful());
        assertEquals(Arrays.asList("yard", "parking"), order.getList("extras"));

        // The userid comes from a new sign-up, and the test expects exactly one Home with it.
        List<RalranoObject> found = find("Home", "userid", userId);
        assertEquals(1, found.size());
        RalranoObject stored = found.get(0);
        assertEquals(order.getObjectId(), stored.getObjectId());
        assertEquals("Tehran, Azadi St.", stored.getString("address"));
        assertFalse(stored.getBoolean("fp"));
        assertEquals(Arrays.asList("yard", "parking"), stored.getList("extras"));
        assertEquals(Arrays.asList("kitchen", "bath"), stored.getList("rooms"));
        assertFalse(stored.containsKey("price"));
        assertFalse(stored.containsKey("t1"));
        assertEquals(aclJson, RalranoClient.getGsonInstance().toJsonTree(stored.getACL().encode()));
        assertNotNull(stored.getUpdatedAt());

        assertTrue(StandInSdk.<Void>await(stored::deleteInBackground).isSuccessful());
        assertTrue(find("Home", "userid", userId).isEmpty());
    }

    @Test
    public void aFailedSaveKeepsItsChangesForTheNextSave() throws Exception {
        // With no one logged in the save is answered with 401; the object gets no id and its
        // address change stays pending.
        RalranoAuth.INSTANCE.logout();
        // The find below expects exactly one Work with this address.
        String address = StandInSdk.unique("Shiraz");
        RalranoObject order = new RalranoObject("Work");
        order.put("address", address);
        order.add("extras", "x");
        assertEquals(401, StandInSdk.<Void>await(order::saveInBackground).code());
        assertNull(order.getObjectId());
        assertTrue(order.isDirty("address"));

        // Adds y while x is still pending; the stored extras must then be [x, y], in that order.
        order.add("extras", "y");
        // After the sign-up the same object saves successfully.
        StandInSdk.signUp("hadi");
        assertTrue(StandInSdk.<Void>await(order::saveInBackground).isSuccessful());
        assertFalse(order.isDirty());

        List<RalranoObject> found = find("Work", "address", address);
        assertEquals(1, found.size());
        assertEquals(Arrays.asList("x", "y"), found.get(0).getList("extras"));

        // Saved again from the rejected save's own callback, the change still goes out.
        String hadi = RalranoUser.getCurrentUser().getUsername();
        // Logs in only to keep a LoginResponse, then logs out so that the next save is rejected.
        LoginResponse login = StandInSdk.<LoginResponse>await(cb -> RalranoUser.loginInBackground(hadi, StandInSdk.PASSWORD, cb)).body();
        RalranoAuth.INSTANCE.logout();
        order.put("t1", "4 hours");
        // The first save's callback does not look at its response: it restores the login through
        // saveLoginInfoTask and starts a second save with cb, so await returns the second save's
        // response.
        RalranoResponse<Void> retried = StandInSdk.<Void>await(cb -> order.saveInBackground(rejected -> {
            RalranoAuth.saveLoginInfoTask().perform(login);
            order.saveInBackground(cb);
        }));
        assertTrue(retried.isSuccessful());
        assertEquals("4 hours", find("Work", "address", address).get(0).getString("t1"));
    }
}
