package com.ralrano.java.realtime.core.models.connectivity.chat;


import java.util.List;

/**
 * The user ids of a chat group's members and of its owners.
 */
public class ChatGroupMembersListResponse {
    private List<String> members;
    private List<String> owners;

    public List<String> getMembers() {
        return members;
    }

    public List<String> getOwners() {
        return owners;
    }
}
