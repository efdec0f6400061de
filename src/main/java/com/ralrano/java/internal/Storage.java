/*
 * A key-value store for strings with two backends. SharedPreferencesStorage writes each change
 * through to the "ralrano" preferences file, so persist has nothing to do. FileStorage loads a
 * Properties file the first time any method is used and keeps changes in memory. Those changes
 * reach the file at address only when persist writes the whole set back.
 */
package com.ralrano.java.internal;

import android.content.Context;

import java.util.Properties;

public interface Storage {
    void put(String key, String data);

    String get(String key);

    boolean remove(String key);

    void clear();

    void persist();

    class SharedPreferencesStorage implements Storage {
        /**
         * Every instance uses this one preferences name, so all of them share the same stored
         * entries.
         */
        public static final String PREFERENCE_TAG = "ralrano";
        private Context context;

        public SharedPreferencesStorage(Context context) {
            this.context = context;
        }

        @Override
        public void put(String key, String data) {
            // apply() updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().putString(key, data).apply();
        }

        @Override
        public String get(String key) {
            return context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).getString(key, null);
        }

        @Override
        public boolean remove(String key) {
            // Reports true whether or not the key was present, unlike FileStorage.remove.
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().remove(key).apply();
            return true;
        }

        @Override
        public void clear() {
            // clear uses commit(), which writes synchronously, while put and remove use apply().
            context.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE).edit().clear().commit();
        }

        @Override
        public void persist() {
            // do nothing
        }
    }

    class FileStorage implements Storage {
        private final String address;
        /**
         * This is null until the first call that needs it triggers restore().
         */
        private Properties properties;

        public FileStorage(String address) {
            this.address = address;
        }

        @Override
        public void put(String key, String data) {
            if (properties == null) {
                restore();
            }
            // Properties is a Hashtable, so a null data value throws NullPointerException.
            properties.setProperty(key, data);
        }

        @Override
        public String get(String key) {
            if (properties == null) {
                restore();
            }
            return properties.getProperty(key);
        }

        @Override
        public boolean remove(String key) {
            if (properties == null) {
                restore();
            }
            // Returns true only when the key existed, since Hashtable.remove gives null otherwise.
            return properties.remove(key) != null;
        }

        @Override
        public void clear() {
            if (properties == null) {
                restore();
            }
            properties.clear();
        }

        @Override
        public void persist() {
            // If nothing was ever loaded, nothing is written, so a store that was never used
            // leaves the file unchanged.
            if (properties != null) {
                Utils.writeToFile(address, properties);
            }
        }

        /**
         * Replaces the in-memory set with what the file holds, so changes not yet persisted are
         * lost.
         */
        public void restore() {
            properties = Utils.readPropertyFile(address);
        }
    }
}
