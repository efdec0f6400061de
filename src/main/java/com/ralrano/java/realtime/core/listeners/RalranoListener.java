package com.ralrano.java.realtime.core.listeners;

/**
 * Every realtime listener is one; a message casts it to the kind it is for.
 */
public interface RalranoListener {
}
