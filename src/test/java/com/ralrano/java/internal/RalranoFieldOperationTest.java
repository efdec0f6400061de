/*
 * Checks that merging two field operations gives the same value as applying both in turn. It also
 * checks that each operation kind, nested values and an ACL come back through RalranoObjectEncoder
 * and RalranoObjectDecoder unchanged. Operations are compared by what apply returns on a sample
 * value, not by equals on the operation objects.
 */
package com.ralrano.java.internal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules saves rest on: operations merge into one that does both, and operations and values
 * survive encoding for the server and decoding back.
 */
public class RalranoFieldOperationTest {
    private static final Gson gson = new Gson();

    private static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }

    @Test
    public void aMergedOperationDoesWhatBothDidInTurn() {
        RalranoFieldOperation delete = RalranoDeleteOperation.getInstance();
        // Each row is old value, previous, next; the rows cover set, add, add-unique, remove and
        // delete on either side, and null as a field with no value yet.
        Object[][] cases = {
                // old value, previous operation, next operation
                {list("z"), new RalranoSetOperation(list("a")), new RalranoAddOperation(list("b"))},
                {list("z"), new RalranoAddOperation(list("a")), new RalranoAddOperation(list("b", "a"))},
                {list("z"), delete, new RalranoAddOperation(list("b"))},
                {list("a"), new RalranoAddUniqueOperation(list("a", "b")), new RalranoAddUniqueOperation(list("b", "c"))},
                {null, new RalranoSetOperation(list("a", "b")), new RalranoAddUniqueOperation(list("b", "c"))},
                {list("a", "b", "c"), new RalranoRemoveOperation(list("a")), new RalranoRemoveOperation(list("b"))},
                {null, new RalranoSetOperation(list("a", "b", "a")), new RalranoRemoveOperation(list("a"))},
                {list("a"), delete, new RalranoRemoveOperation(list("a"))},
                {list("a"), new RalranoAddOperation(list("b")), new RalranoSetOperation(5)},
                {5, new RalranoSetOperation(6), delete},
        };
        for (Object[] c : cases) {
            RalranoFieldOperation previous = (RalranoFieldOperation) c[1];
            RalranoFieldOperation next = (RalranoFieldOperation) c[2];
            // Expected value: previous applied to the old value, then next applied to that result.
            Object inTurn = next.apply(previous.apply(c[0], "k"), "k");
            // The merged operation, applied once, must give the same value; Arrays.toString(c)
            // names the failing row.
            assertEquals(Arrays.toString(c), inTurn, next.mergeWithPrevious(previous).apply(c[0], "k"));
            // Merging with null must leave next acting alone on the value that previous produced.
            assertEquals(inTurn, next.mergeWithPrevious(null).apply(previous.apply(c[0], "k"), "k"));
        }
        // AddUnique on no value drops the repeated "a" and keeps first-seen order, giving [a, b].
        assertEquals(list("a", "b"), new RalranoAddUniqueOperation(list("a", "b", "a")).apply(null, "k"));
        assertEquals(list(), new RalranoRemoveOperation(list("a")).apply(null, "k"));
        try {
            // Merging an add onto a remove must throw IllegalArgumentException; reaching fail
            // means it did not.
            new RalranoAddOperation(list("a")).mergeWithPrevious(new RalranoRemoveOperation(list("b")));
            fail("an add can't follow a remove in one operation");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Add on a value that is not a list must throw.
            new RalranoAddOperation(list("a")).apply("not a list", "k");
            fail("only arrays can be added to");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void operationsValuesAndAclSurviveEncodingAndDecoding() {
        // Runs before any decode; the loop expects every "__op" object to decode back into an
        // operation.
        RalranoFieldOperations.registerDefaultDecoders();
        RalranoObjectEncoder encoder = RalranoObjectEncoder.INSTANCE;
        RalranoObjectDecoder decoder = RalranoObjectDecoder.get();
        // 3 fits an int, 5000000000 is past the int maximum 2147483647 and needs a long, and 0.5
        // is a double. Integer 3 never equals Long 3, so the map check at the end holds only if
        // decoding restores each number's type.
        Map<String, Object> nested = new HashMap<>();
        nested.put("count", 3);
        nested.put("big", 5000000000L);
        nested.put("ratio", 0.5);
        nested.put("tags", list("a", true));
        RalranoFieldOperation[] operations = {
                new RalranoSetOperation(nested), RalranoDeleteOperation.getInstance(),
                new RalranoAddOperation(list("b", 1)), new RalranoAddUniqueOperation(list("a", "c")),
                new RalranoRemoveOperation(list("a"))};
        // names[i] is the "__op" expected for operations[i]; keep both arrays in step.
        String[] names = {"Set", "Delete", "Add", "AddUnique", "Remove"};
        for (int i = 0; i < operations.length; i++) {
            JsonElement json = gson.toJsonTree(encoder.encode(operations[i]));
            assertEquals(names[i], json.getAsJsonObject().get("__op").getAsString());
            RalranoFieldOperation decoded = (RalranoFieldOperation) decoder.decode(
                    JsonParser.parseString(json.toString()));
            assertEquals(operations[i].apply(list("a"), "k"), decoded.apply(list("a"), "k"));
        }
        assertEquals(nested, decoder.decode(JsonParser.parseString(gson.toJson(encoder.encode(nested)))));

        // u1 may read but not write and "*" may only read, so a dropped flag or key breaks the
        // equality below.
        JsonObject aclJson = JsonParser.parseString("{\"u1\":{\"read\":true,\"write\":false},\"*\":{\"read\":true}}").getAsJsonObject();
        RalranoACL acl = RalranoACL.createACLFromJsonObject(aclJson);
        // An ACL value inside a map must encode back to exactly the JSON it came from.
        assertEquals(aclJson, gson.toJsonTree(encoder.encode(Collections.singletonMap("ACL", acl))).getAsJsonObject().get("ACL"));
        assertTrue(RalranoObjectEncoder.isValidType(acl));
        assertFalse(RalranoObjectEncoder.isValidType(new Object()));
        assertNull(decoder.decode(JsonParser.parseString("null")));
        try {
            encoder.encode(list(new Object()));
            fail("a list may only hold storable values");
        } catch (IllegalArgumentException expected) {
        }
    }
}
