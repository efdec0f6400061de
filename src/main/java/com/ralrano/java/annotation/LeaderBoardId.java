package com.ralrano.java.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the String field of a {@link com.ralrano.java.internal.RalranoLeaderBoard} subclass that
 * holds the leaderboard's id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LeaderBoardId {
}
