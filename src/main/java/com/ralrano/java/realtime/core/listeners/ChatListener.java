/*
 * Callbacks for the six connectivity message types that RalranoConnectivityMessageFactory files
 * under ClassType.Chat: plain chat messages, and chat group notices for users added, removed,
 * joined or left, and for invitations.
 */
package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.chat.ChatGroupInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.SimpleChatMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserAddedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserJoinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserLeftMessage;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserRemovedMessage;

/**
 * Each chat message is acknowledged to the server after its method returns.
 */
public interface ChatListener extends RalranoListener {

    /**
     * The acknowledgement follows this method's return, so any work that must be done before the
     * server is acknowledged belongs inside it.
     */
    void onSimpleChatMessage(SimpleChatMessage simpleChatMessage);

    void onChatGroupUserAddedMessage(UserAddedMessage userAddedMessage);

    void onChatGroupUserRemovedMessage(UserRemovedMessage userRemovedMessage);

    void onChatGroupUserJoinedMessage(UserJoinedMessage userJoinedMessage);

    void onChatGroupUserLeftMessage(UserLeftMessage userLeftMessage);

    void onChatGroupInvitationMessage(ChatGroupInvitationMessage chatGroupInvitationMessage);
}
