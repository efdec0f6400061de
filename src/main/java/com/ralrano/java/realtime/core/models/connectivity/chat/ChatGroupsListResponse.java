/*
 * Holds the chat groups from a reply, each with its id, name and ChatGroupType; Gson fills the
 * private fields from JSON keys of the same names.
 */
package com.ralrano.java.realtime.core.models.connectivity.chat;

import java.util.List;

/**
 * The chat groups the user is a member of.
 */
public class ChatGroupsListResponse {
    private List<ChatGroup> groups;

    public List<ChatGroup> getGroups() {
        return groups;
    }

    public static class ChatGroup {
        private String groupId;
        private String name;
        /**
         * Gson leaves this null when the JSON names neither PUBLIC nor PRIVATE.
         */
        private ChatGroupType type;

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public ChatGroupType getType() {
            return type;
        }
    }
}
