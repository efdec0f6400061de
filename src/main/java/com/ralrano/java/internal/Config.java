/*
 * Holds the authentication id, the client key and the per-module ids, built through a staged
 * builder. newBuilder hands out the builder typed as AuthStep, so initAuth has to come first. The
 * ModuleStep it returns then allows any module ids, in any order, followed by build. Any id that
 * was never set stays null in the finished Config.
 */
package com.ralrano.java.internal;

public class Config {
    /**
     * These fields are package-private and final, so they are read directly by code in this
     * package and cannot change once built.
     */
    final String RALRANO_AUTH_ID;
    final String RALRANO_AUTH_CLIENT_KEY;
    final String RALRANO_CLOUDCODE_ID;
    final String RALRANO_GAME_ID;
    final String RALRANO_FILE_STORAGE_ID;
    final String RALRANO_CONNECTIVITY_ID;
    final String RALRANO_OBJECT_STORAGE_ID;

    /**
     * The constructor is private, so the builder is the only way to create a Config.
     */
    private Config(String ralranoAuthId, String ralranoAuthClientKey, String ralranoLambdaId,
                   String ralranoGameId, String ralranoStorageId, String ralranoConnectivityId,
                   String ralranoObjectStorageId) {
        RALRANO_AUTH_ID = ralranoAuthId;
        RALRANO_AUTH_CLIENT_KEY = ralranoAuthClientKey;
        RALRANO_CLOUDCODE_ID = ralranoLambdaId;
        RALRANO_GAME_ID = ralranoGameId;
        RALRANO_FILE_STORAGE_ID = ralranoStorageId;
        RALRANO_CONNECTIVITY_ID = ralranoConnectivityId;
        RALRANO_OBJECT_STORAGE_ID = ralranoObjectStorageId;
    }

    /**
     * Declaring the return type as AuthStep hides the module methods and build until initAuth has
     * been called.
     */
    public static AuthStep newBuilder() {
        return new RalranoConfigBuilder();
    }

    /**
     * One mutable builder plays both steps, and every init method returns the same instance.
     * Calling a method again overwrites the earlier value, and each build call makes a new Config
     * from the current values.
     */
    public static class RalranoConfigBuilder implements AuthStep, ModuleStep {
        private String RALRANO_AUTH_ID;
        private String RALRANO_AUTH_CLIENT_KEY;
        private String RALRANO_LAMBDA_ID;
        private String RALRANO_GAME_ID;
        private String RALRANO_STORAGE_ID;
        private String RALRANO_CONNECTIVITY_ID;
        private String RALRANO_OBJECT_STORAGE_ID;
        private Storage storage;

        private RalranoConfigBuilder() {
        }

        @Override
        public ModuleStep initAuth(String xRalranoAuthenticationId, String xRalranoAuthenticationKey_Client) {
            RALRANO_AUTH_ID = xRalranoAuthenticationId;
            RALRANO_AUTH_CLIENT_KEY = xRalranoAuthenticationKey_Client;
            return this;
        }

        @Override
        public ModuleStep initGame(String xRalranoGameId) {
            RALRANO_GAME_ID = xRalranoGameId;
            return this;
        }

        /**
         * The cloud-code id is stored as RALRANO_LAMBDA_ID and becomes RALRANO_CLOUDCODE_ID in the
         * built Config.
         */
        @Override
        public ModuleStep initCloudCode(String cloudcodeId) {
            RALRANO_LAMBDA_ID = cloudcodeId;
            return this;
        }

        /**
         * The value stored here becomes RALRANO_FILE_STORAGE_ID in the built Config.
         */
        @Override
        public ModuleStep initFileStorage(String xRalranoStorageId) {
            RALRANO_STORAGE_ID = xRalranoStorageId;
            return this;
        }

        @Override
        public ModuleStep initConnectivity(String xRalranoConnectivityId) {
            RALRANO_CONNECTIVITY_ID = xRalranoConnectivityId;
            return this;
        }

        @Override
        public ModuleStep initObjectStorage(String xRalranoObjectStorageId) {
            RALRANO_OBJECT_STORAGE_ID = xRalranoObjectStorageId;
            return this;
        }

        @Override
        public Config build() {
            // Every argument is a String, so the compiler cannot catch a swap; this order has to
            // match the constructor's parameter order by hand.
            return new Config(RALRANO_AUTH_ID, RALRANO_AUTH_CLIENT_KEY,
                    RALRANO_LAMBDA_ID, RALRANO_GAME_ID, RALRANO_STORAGE_ID,
                    RALRANO_CONNECTIVITY_ID, RALRANO_OBJECT_STORAGE_ID);
        }
    }

    /**
     * Nothing here is required: build may be called straight after initAuth, and the module
     * methods may come in any order.
     */
    public interface ModuleStep {

        Config build();

        ModuleStep initCloudCode(String cloudcodeId);

        ModuleStep initConnectivity(String xRalranoConnectivityId);

        ModuleStep initFileStorage(String xRalranoStorageId);

        ModuleStep initGame(String xRalranoGameId);

        ModuleStep initObjectStorage(String xRalranoObjectStorageId);
    }

    public interface AuthStep {
        ModuleStep initAuth(String xRalranoAuthenticationId, String xRalranoAuthenticationKey_Client);
    }
}
