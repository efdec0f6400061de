/*
 * Rebuilds field operations from JSON. Each operation name maps to a factory that reads the
 * operation's members and decodes its nested values with the given decoder. The map starts empty,
 * so registerDefaultDecoders must run before decode, or every name fails. The map is concurrent,
 * so registration and decoding can happen on different threads. Registering a name again replaces
 * its factory.
 */
package com.ralrano.java.internal;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads operations back from their {"__op": ...} form, by the decoders registered for each
 * operation name.
 */
final class RalranoFieldOperations {
    private interface RalranoFieldOperationFactory {
        RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder);
    }

    private static final Map<String, RalranoFieldOperationFactory> opDecoderMap = new ConcurrentHashMap<>();

    private RalranoFieldOperations() {
    }

    /**
     * Registers the decoders of Set, Delete, Add, AddUnique and Remove.
     */
    static void registerDefaultDecoders() {
        opDecoderMap.put("Set", new RalranoFieldOperationFactory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                // The value is decoded recursively, so a map, list or nested operation inside it
                // comes back decoded. A missing "value" gives a Set of null.
                return new RalranoSetOperation(decoder.decode(object.get("value")));
            }
        });
        opDecoderMap.put("Delete", new RalranoFieldOperationFactory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                // A Delete carries nothing beyond its name, so the rest of the JSON is ignored.
                return RalranoDeleteOperation.getInstance();
            }
        });
        opDecoderMap.put("Add", new RalranoFieldOperationFactory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                return new RalranoAddOperation(objectsOf(object, decoder));
            }
        });
        opDecoderMap.put("AddUnique", new RalranoFieldOperationFactory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                return new RalranoAddUniqueOperation(objectsOf(object, decoder));
            }
        });
        opDecoderMap.put("Remove", new RalranoFieldOperationFactory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                return new RalranoRemoveOperation(objectsOf(object, decoder));
            }
        });
    }

    private static List<?> objectsOf(JsonObject object, RalranoObjectDecoder decoder) {
        // Decodes the "objects" array into a List. A value that is not an array fails the cast
        // with ClassCastException, and a missing one gives null.
        return (List<?>) decoder.decode(object.get("objects"));
    }

    /**
     * @throws IllegalArgumentException for an operation name with no registered decoder.
     */
    static RalranoFieldOperation decode(JsonObject encoded, RalranoObjectDecoder decoder) {
        // A missing "__op" makes get return null, and getAsString then throws
        // NullPointerException. RalranoObjectDecoder calls this only for objects that have it.
        String op = encoded.get("__op").getAsString();
        RalranoFieldOperationFactory factory = opDecoderMap.get(op);
        if (factory == null) {
            throw new IllegalArgumentException("Unable to decode operation of type " + op);
        }
        return factory.decode(encoded, decoder);
    }
}
