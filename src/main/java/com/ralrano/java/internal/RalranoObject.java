package com.ralrano.java.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A RalranoObject is a repository which can communicate with the server. Unlike the
 * rest of the library, this class uses {@link RalranoObjectEncoder} in order to be able to put ACL
 * in fields as well but it isn't Gson friendly and can't be parsed by it.
 */
public class RalranoObject {

    private static final String KEY_ACL = "ACL";
    private static final String KEY_OBJECT_ID = "_id";
    private static final String KEY_CREATED_AT = "createdAt";
    private static final String KEY_UPDATED_AT = "updatedAt";
    private static final String KEY_CLASS_NAME = "className";

    // Class name variable
    private String className;

    /**
     * Keys managed by the server. They are kept in the {@link ServerState} fields and are not
     * copied into its object data.
     */
    private static final List<String> RALRANO_UNMODIFIABLE_KEYS =
            Arrays.asList(KEY_OBJECT_ID, KEY_CREATED_AT, KEY_UPDATED_AT);

    /**
     * serverState is the last state the server confirmed; localData is that state with every
     * queued operation set replayed on top.
     */
    private ServerState serverState;
    /* package */
    final LinkedList<RalranoOperationSet> operationSetQueue;
    // The mutex for thread safety
    private final Object mutex = new Object();
    private Map<String, Object> localData;

    /**
     * Constructor for RalranoObject.
     *
     * @param className The name of this class. This must match your object in server, else the
     *                  creation and deletion processes will fail.
     */
    public RalranoObject(String className) {
        this.className = className;
        localData = new HashMap<>();
        serverState = ServerState.empty();
        operationSetQueue = new LinkedList<>();
        // The queue is never empty. currentOperations() reads its last element, and getLast throws
        // on an empty list.
        operationSetQueue.add(new RalranoOperationSet());
    }

    /* package */
    static class ServerState {

        String objectId;
        String createdAt;
        String updatedAt;
        Map<String, Object> objectData;

        /**
         * objectData is never null and is read-only; changes are made on a copy that is then
         * wrapped again.
         */
        public static ServerState empty() {
            return new ServerState(null, // objectId
                    null, // createdAt
                    null, // updatedAt
                    Collections.unmodifiableMap(new HashMap<String, Object>())); // objectData
        }

        /**
         * Merges the result of the save operation(the json result that server returned) into
         * the current objectId, createdAt and updatedAt.
         *
         * @param jsonString The json string which the server responded to the save operation.
         */
        void mergeSaveServerResult(String jsonString) {
            // The current value is passed as the fallback, so a key missing from the reply leaves
            // that field as it was.
            Map<String, Object> saveResultMap = (Map<String, Object>) JsonHelper.deserialize(jsonString);
            objectId = (String) Utils.getOrDefault(KEY_OBJECT_ID, saveResultMap, objectId);
            createdAt = (String) Utils.getOrDefault(KEY_CREATED_AT, saveResultMap, createdAt);
            updatedAt = (String) Utils.getOrDefault(KEY_UPDATED_AT, saveResultMap, updatedAt);
        }

        /**
         * Applies the operations that were saved on the server to the object data.
         *
         * @param operations The set of operations that were sent to the server in the save
         *                   operation.
         */
        void mergeLocalDataAfterSave(RalranoOperationSet operations) {
            // Works on a copy because objectData is wrapped read-only. A null result removes the
            // key, the same rule performOperation uses.
            Map<String, Object> temp = new HashMap<>(objectData);
            for (String key : operations.keySet()) {
                RalranoFieldOperation operation = operations.get(key);
                Object oldValue = temp.get(key);
                Object newValue = operation.apply(oldValue, key);
                if (newValue != null) {
                    temp.put(key, newValue);
                } else {
                    temp.remove(key);
                }
            }
            objectData = Collections.unmodifiableMap(temp);
        }

        /**
         * Creates a server state using a json response that came from server.
         *
         * @param jsonObject The json object returned by the server.
         * @return A server state based on the given jsonObject.
         */
        static ServerState fromQueryResult(JsonObject jsonObject) {
            String objectId = null;
            String createdAt = null;
            String updatedAt = null;
            if (jsonObject.has(KEY_OBJECT_ID)) {
                objectId = jsonObject.get(KEY_OBJECT_ID).getAsString();
            }
            if (jsonObject.has(KEY_CREATED_AT)) {
                createdAt = jsonObject.get(KEY_CREATED_AT).getAsString();
            }
            if (jsonObject.has(KEY_UPDATED_AT)) {
                updatedAt = jsonObject.get(KEY_UPDATED_AT).getAsString();
            }
            Map<String, Object> objectData = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                // Server-managed keys, the type marker and className are dropped, so objectData
                // holds only user fields. ACL is rebuilt as a RalranoACL, which keeps the cast in
                // getACL valid.
                if (RALRANO_UNMODIFIABLE_KEYS.contains(entry.getKey())
                        || entry.getKey().equals("__type")
                        || entry.getKey().equals(KEY_CLASS_NAME)) {
                    continue;
                }
                if (KEY_ACL.equals(entry.getKey())) {
                    objectData.put(entry.getKey(),
                            RalranoACL.createACLFromJsonObject(entry.getValue().getAsJsonObject()));
                } else {
                    objectData.put(entry.getKey(),
                            RalranoObjectDecoder.get().decode(entry.getValue()));
                }
            }

            return new ServerState(objectId, createdAt, updatedAt,
                    Collections.unmodifiableMap(objectData));
        }

        private ServerState(String objectId, String createdAt, String updatedAt,
                            Map<String, Object> objectData) {
            this.objectId = objectId;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.objectData = objectData;
        }
    }

    /**
     * Saves this RalranoObject in a background thread.
     *
     * @param callback The callback invoked in the complete phase of the background save.
     */
    public void saveInBackground(final RalranoCallBack<Void> callback) {
        // Extract the operations that should be used for this save operation
        final RalranoOperationSet operationsBeforeSave;
        // startSave locks mutex again. Java intrinsic locks are reentrant, so the nested lock does
        // not block.
        synchronized (mutex) {
            operationsBeforeSave = startSave();
        }
        // the internal callback that will be called and will handle final tasks and calls the real
        // callback after at is done.
        Callback<ResponseBody> rawCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Every failure path calls handleSaveResult with false, which re-queues
                // operationsBeforeSave so the changes go out with the next save.
                if (!response.isSuccessful()) {
                    handleSaveResult(null, operationsBeforeSave, false);
                    callback.onResponse(RalranoResponse.<Void>error(response.code()));
                } else {
                    try {
                        // An IOException while reading the body is handled like a failed save: the
                        // operations are re-queued rather than dropped.
                        synchronized (mutex) {
                            String rawBody = response.body().string();
                            handleSaveResult(rawBody, operationsBeforeSave, true);
                        }
                        callback.onResponse(RalranoResponse.success(response.code(), null));
                    } catch (IOException e) {
                        handleSaveResult(null, operationsBeforeSave, false);
                        callback.onResponse(RalranoClient.ralranoResponseFromException(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleSaveResult(null, operationsBeforeSave, false);
                callback.onResponse(RalranoClient.ralranoResponseFromException(t));
            }
        };

        // encode the dirty fields(the ones that should be included in this save operation)
        Map<String, Object> requestData = encodeDirtyFields(operationsBeforeSave);
        // call the service method based on whether it needs creation or updating.
        if (getObjectId() == null) {
            // With no objectId the object has never been stored, so it is inserted. The id merged
            // from the reply turns later saves into updates.
            RalranoObjectStorage.objectStorageApiService.Insert(getClassName(), requestData).enqueue(rawCallback);
        } else {
            RalranoObjectStorage.objectStorageApiService.Update(getClassName(), getObjectId(), requestData)
                    .enqueue(rawCallback);
        }

    }

    /**
     * Encodes dirty fields into a data structure that Retrofit understands and Gson Could parse it.
     *
     * @param operationsBeforeSave The set of fields that have changed and should be applied to the
     *                             server.
     * @return A data structure that is gson(retrofit) friendly.
     */
    private static Map<String, Object> encodeDirtyFields(RalranoOperationSet operationsBeforeSave) {
        // Each key maps to the encoded form of its pending operation, not to the resulting field
        // value.
        Map<String, Object> resultMap = new HashMap<>();
        for (String key : operationsBeforeSave.keySet()) {
            RalranoFieldOperation operation = operationsBeforeSave.get(key);
            resultMap.put(key, RalranoObjectEncoder.INSTANCE.encode(operation));
        }
        return resultMap;
    }

    /**
     * Deletes this object from the server in a background thread.
     *
     * @param callback The callback invoked in the complete phase of the background delete.
     */
    public void deleteInBackground(RalranoCallBack<Void> callback) {
        // getObjectId() stays null until a save reply or a query result supplies one.
        RalranoObjectStorage.objectStorageApiService.Delete(getClassName(), getObjectId())
                .enqueue(RalranoClient.toRetrofitCallBack(callback));
    }

    /**
     * Called in the complete phase of background save. If it succeeds merges the result into the
     * server state, if it fails, merges the operations into the next operation set so they are
     * sent again.
     *
     * @param newServerData        The new result that the server responded to the save operation. It
     *                             will be merged with the current objectData (_id, createdAt and
     *                             updatedAt fields).
     * @param operationsBeforeSave The set of operations that are sent to the server in the save
     *                             operation phase and should be de-queued.
     * @param success              Whether the operation succeeded.
     */
    private void handleSaveResult(String newServerData,
                                  RalranoOperationSet operationsBeforeSave, boolean success) {
        synchronized (mutex) {
            // startSave appended a newer set after operationsBeforeSave, so that set is in the
            // queue and is never last. After the remove, next() therefore lands on the newer set.
            ListIterator<RalranoOperationSet> opIterator =
                    operationSetQueue.listIterator(operationSetQueue.indexOf(operationsBeforeSave));
            opIterator.next();
            // Remove the operationsBeforeSave from the queue, because we are done with them.
            opIterator.remove();
            if (!success) {
                // If the operation failed for some reason, merge the operationsBeforeSave into
                // the next operation set, so subsequent save operations can try to re-save them.
                RalranoOperationSet nextOperation = opIterator.next();
                // Folded into the following set, so a later save sends these changes together with
                // anything changed in the meantime.
                nextOperation.mergeFrom(operationsBeforeSave);
            } else {
                // Save was successful. Merge the server result and the saved operations into
                // the server state.
                serverState.mergeSaveServerResult(newServerData);
                serverState.mergeLocalDataAfterSave(operationsBeforeSave);
            }
        }
    }

    /**
     * Constructs a RalranoObject from a JSON object returned from the REST API.
     * Returns <code>null</code> if no class name is present or given.
     */
    static RalranoObject fromJson(JsonObject serverStateJson, String defaultClassName) {
        // A className in the JSON overrides defaultClassName. When neither is present, null is
        // returned.
        JsonElement classNameElement = serverStateJson.get(KEY_CLASS_NAME);
        String className = defaultClassName;
        if (classNameElement != null) {
            className = classNameElement.getAsString();
        }
        if (className == null) {
            return null;
        }
        RalranoObject object = new RalranoObject(className);
        object.setState(ServerState.fromQueryResult(serverStateJson));
        return object;
    }

    /**
     * This prepares the state of RalranoObject, in a thread safe manner, in order to be saved.
     * It appends a new operation set to the queue and returns the current one, which will be used
     * for the save. During the save, new operations can still work on the object. These changes
     * will be included in the next batch of operations.
     *
     * @return Saved operationSet.
     */
    RalranoOperationSet startSave() {
        // Mutations made after this point go into the new last set and are not part of the save in
        // flight.
        synchronized (mutex) {
            RalranoOperationSet currentOperations = currentOperations();
            operationSetQueue.addLast(new RalranoOperationSet());
            return currentOperations;
        }
    }

    /**
     * @param className The JSON class name
     * @return A {@link com.ralrano.java.internal.RalranoQuery} that will be used for querying through server.
     */
    public static RalranoQuery getQuery(String className) {
        return new RalranoQuery(className);
    }

    /**
     * getter for class name.
     *
     * @return Class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * getter for object id.
     *
     * @return Object id.
     */
    public String getObjectId() {
        return serverState.objectId;
    }

    /**
     * getter for createdAt.
     *
     * @return createdAt.
     */
    public String getCreatedAt() {
        return serverState.createdAt;
    }

    /**
     * This getter first tries to get the updatedAt field from the current {@link #serverState}
     * and if not present, will give you the createdAt field as the updatedAt field, too.
     *
     * @return Updated at field.
     */
    public String getUpdatedAt() {
        // An object that has a createdAt but no updatedAt reports its createdAt here.
        return serverState.updatedAt != null ? serverState.updatedAt : serverState.createdAt;
    }

    public RalranoACL getACL() {
        return (RalranoACL) get(KEY_ACL);
    }

    public void setACL(RalranoACL ACL) {
        put(KEY_ACL, ACL);
    }

    /**
     * Thread safe get method.
     *
     * @param key The key associated with the expected object.
     * @return The object associated to the given key, or <code>null</code> if none exists.
     */
    public Object get(String key) {
        synchronized (mutex) {
            return localData.get(key);
        }
    }

    private void checkGetAccess(String key) {
        if (!containsKey(key)) {
            throw new IllegalStateException("RalranoObject has no data for '" + key + "'. Call fetchIfNeeded() to get the data.");
        }
    }

    /**
     * @param key The key of the field to retrieve.
     * @return Whether this object contains a value for |key|.
     */
    public boolean containsKey(String key) {
        synchronized (mutex) {
            return localData.containsKey(key);
        }
    }

    /**
     * Get a field that is a String.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>null</code> if the field is not a String.
     * @throws IllegalStateException if there is no such field.
     */
    public String getString(String key) {
        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            // A present non-String value gives null, but a missing key throws; getList and getMap
            // return null in both cases.
            if (!(value instanceof String)) {
                value = null;
            }
            return (String) value;
        }
    }

    /**
     * Get a field that is a number as a <code>Number</code>.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>null</code> if the field is not a number.
     * @throws IllegalStateException if there is no such field.
     */
    Number getNumber(String key) {
        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            if (!(value instanceof Number)) {
                value = null;
            }
            return (Number) value;
        }
    }

    /**
     * Get a field that is an int.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>0</code> if the field is not a number.
     * @throws IllegalStateException if there is no such field.
     */
    public int getInt(String key) {
        Number number = getNumber(key);

        // intValue truncates and wraps. For example, 3.9 gives 3, and a Long above
        // Integer.MAX_VALUE comes back as a wrapped int.
        return number == null ? 0 : number.intValue();
    }

    /**
     * Get a field that is a double.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>0</code> if the field is not a number.
     * @throws IllegalStateException if there is no such field.
     */
    public double getDouble(String key) {
        Number number = getNumber(key);

        return number == null ? 0 : number.doubleValue();
    }

    /**
     * Get a field that is a boolean.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>false</code> if the field is not a bool.
     * @throws IllegalStateException if there is no such field.
     */
    public boolean getBoolean(String key) {
        synchronized (mutex) {
            checkGetAccess(key);
            Object value = localData.get(key);
            if (!(value instanceof Boolean)) {
                // A present value that is not a Boolean reads as false.
                value = false;
            }
            return (Boolean) value;
        }
    }

    /**
     * Get a field that is a list.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>null</code> if there is no such field in the object or if the field is not a list.
     */
    public <T> List<T> getList(String key) {
        synchronized (mutex) {
            // Unlike getString, there is no checkGetAccess, so a missing key returns null instead
            // of throwing.
            Object value = localData.get(key);
            if (!(value instanceof List<?>)) {
                value = null;
            }
            return (List<T>) value;
        }
    }

    /**
     * Get a field that is a map.
     *
     * @param key The key of the field to retrieve.
     * @return Returns <code>null</code> if there is no such field in the object or if the field is not a map.
     */
    public <V> Map<String, V> getMap(String key) {
        synchronized (mutex) {
            Object value = localData.get(key);
            if (!(value instanceof Map<?, ?>)) {
                value = null;
            }
            return (Map<String, V>) value;
        }
    }

    //region mutations to RalranoObject

    /**
     * Adds an object to the end of the array associated with a given key.
     *
     * @param key   The key.
     * @param value The object to add.
     */
    public void add(String key, Object value) {
        addAll(key, Collections.singletonList(value));
    }

    /**
     * Adds the objects contained in the collection to the end of the array associated with a given key.
     *
     * @param key      The key.
     * @param objects The collection of objects to be added to the array.
     */
    public void addAll(String key, Collection<?> objects) {
        RalranoAddOperation operation = new RalranoAddOperation(objects);
        performOperation(key, operation);
    }

    /**
     * Adds an object to the array associated with a given key, only if it is not already present in the array.
     * The position of the insert is not guaranteed.
     *
     * @param key   The key.
     * @param value The object to add.
     */
    public void addUnique(String key, Object value) {
        addAllUnique(key, Collections.singletonList(value));
    }

    /**
     * Adds the objects contained in the collection to the array associated with a given key, only if it is not
     * already present in the array. The position of the insert is not guaranteed.
     *
     * @param key     The key.
     * @param objects The objects to add.
     */
    public void addAllUnique(String key, Collection<?> objects) {
        RalranoAddUniqueOperation operation = new RalranoAddUniqueOperation(objects);
        performOperation(key, operation);
    }

    /**
     * Inserts an object into this object. Any serializable object works here.
     *
     * @param key   The key.
     * @param value The value to insert
     */
    public void put(String key, Object value) {
        performPut(key, value);
    }

    // Validates a "put" and runs it if everything is ok.
    void performPut(String key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("key may not be null.");
        }
        if (value == null) {
            throw new IllegalArgumentException("value may not be null.");
        }
        if (!RalranoObjectEncoder.isValidType(value)) {
            throw new IllegalArgumentException("invalid type for value: " + value.getClass().toString());
        }
        performOperation(key, new RalranoSetOperation(value));
    }

    /**
     * Atomically performs an operation on a field.
     *
     * @param key       Key
     * @param operation The operation to be performed.
     */
    void performOperation(String key, RalranoFieldOperation operation) {
        synchronized (mutex) {
            // A null result from apply removes the key, so localData never maps a key to null.
            // containsKey and get != null therefore agree.
            Object oldValue = localData.get(key);
            Object newValue = operation.apply(oldValue, key);
            if (newValue != null) {
                localData.put(key, newValue);
            } else {
                localData.remove(key);
            }

            // The new operation is merged with any earlier one for the same key in the newest set,
            // so each set holds one combined operation per key.
            RalranoFieldOperation oldOperation = currentOperations().get(key);
            RalranoFieldOperation newOperation = operation.mergeWithPrevious(oldOperation);
            currentOperations().put(key, newOperation);
        }
    }

    /**
     * Returns the latest operation set in the queue. (Thread safe)
     *
     * @return The current operation set.
     */
    private RalranoOperationSet currentOperations() {
        synchronized (mutex) {
            return operationSetQueue.getLast();
        }
    }

    /**
     * Removes a key from this object's data if it exists.
     *
     * @param key The key.
     */
    public void remove(String key) {
        synchronized (mutex) {
            // get locks the same mutex again, which is fine because the lock is reentrant. A
            // missing key records no operation, so isDirty(key) stays false.
            Object object = get(key);
            if (object != null) {
                performOperation(key, RalranoDeleteOperation.getInstance());
                return;
            }
        }
    }

    /**
     * Removes the given objects from the array that is associated with the given key.
     *
     * @param key     The key.
     * @param objects The objects to remove.
     */
    public void removeAll(String key, Collection<?> objects) {
        RalranoRemoveOperation operation = new RalranoRemoveOperation(objects);
        performOperation(key, operation);
    }
    //endregion

    //region reverting changes and getting up-to-date value

    /**
     * Discards any unsaved changes made to the given key of this object's data.
     *
     * @param key Key to revert.
     */
    public void revert(String key) {
        synchronized (mutex) {
            if (isDirty(key)) {
                // Only the newest set is edited. Sets already handed to an in-flight save are
                // still replayed by rebuildLocalData, so their changes stay visible.
                currentOperations().remove(key);
                rebuildLocalData();
            }
        }
    }

    /**
     * Reverts to the last fetched state of this object, discarding any local changes made to the object.
     */
    public void revert() {
        synchronized (mutex) {
            if (isDirty()) {
                currentOperations().clear();
                rebuildLocalData();
            }
        }
    }

    /**
     * Clears the localData, puts all the serverData into the localData,
     * applying each of the RalranoOperations in order to the localData.
     */
    private void rebuildLocalData() {
        synchronized (mutex) {
            localData.clear();
            // Server data goes in first, then every queued set from oldest to newest, including
            // sets being saved. The local view therefore includes changes whose save has not been
            // confirmed yet.
            for (String key : serverState.objectData.keySet()) {
                localData.put(key, serverState.objectData.get(key));
            }
            for (RalranoOperationSet operations : operationSetQueue) {
                applyOperations(operations, localData);
            }
        }
    }

    private void applyOperations(RalranoOperationSet operations, Map<String, Object> map) {
        for (String key : operations.keySet()) {
            RalranoFieldOperation operation = operations.get(key);
            Object oldValue = map.get(key);
            Object newValue = operation.apply(oldValue, key);
            if (newValue != null) {
                map.put(key, newValue);
            } else {
                map.remove(key);
            }
        }
    }
    //endregion

    //region conventional methods

    /**
     * Whether the RalranoObject has been changed.
     *
     * @param key The key to check for
     * @return <code>true</code> if the RalranoObject has been modified since it was last fetched.
     */
    public boolean isDirty(String key) {
        synchronized (mutex) {
            // Only the newest set counts. Right after startSave the object reports clean, even
            // though its changes are still unconfirmed.
            return currentOperations().containsKey(key);
        }
    }

    /**
     * Whether the RalranoObject has been changed.
     *
     * @return <code>true</code> if the RalranoObject has been modified since it was last fetched.
     */
    public boolean isDirty() {
        return hasChanges();
    }

    /* package */ boolean hasChanges() {
        synchronized (mutex) {
            return currentOperations().size() > 0;
        }
    }
    //endregion

    @Override
    public String toString() {
        // Encodes localData, so unsaved local changes appear in the output too.
        return String.format(Locale.US,
                "[className=%s, objectId=%s, createdAt=%s, updatedAt=%s, data=%s]",
                getClassName(), getObjectId(), getCreatedAt(), getUpdatedAt(),
                RalranoObjectEncoder.INSTANCE.encode(localData));
    }

    // Setter for the serverState containing the object data from the server.
    private void setState(ServerState newState) {
        synchronized (mutex) {
            // Replacing the server state triggers a rebuild, so pending operation sets are
            // replayed on top of the new state.
            serverState = newState;
            rebuildLocalData();
        }
    }

    // Getter for the object data.
    private ServerState getState() {
        synchronized (mutex) {
            return serverState;
        }
    }
}
