package com.ralrano.java.realtime.core.models.connectivity.chat;

/**
 * Anyone may join a public group; a private one only by invitation or by an owner adding them.
 */
public enum ChatGroupType {
    PUBLIC, PRIVATE
}
