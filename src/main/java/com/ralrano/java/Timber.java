package com.ralrano.java;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's small logger. Planted {@link Tree}s receive every message; priorities are the
 * {@code android.util.Log} numbers (2 VERBOSE to 7 ASSERT).
 */
public final class Timber {
    private static final List<Tree> forest = new ArrayList<>();
    /**
     * Tag for the next message logged through {@link #tag(String)}, per thread.
     */
    private static final ThreadLocal<String> explicitTag = new ThreadLocal<>();

    private static final Tree TREE_OF_SOULS = new Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Tree[] trees;
            synchronized (forest) {
                trees = forest.toArray(new Tree[0]);
            }
            for (Tree tree : trees) {
                tree.log(priority, tag, message, t);
            }
        }
    };

    private Timber() {
    }

    public static void plant(Tree tree) {
        synchronized (forest) {
            forest.add(tree);
        }
    }

    /**
     * Sets the tag of the next message, which is logged through the returned tree.
     */
    public static Tree tag(String tag) {
        explicitTag.set(tag);
        return TREE_OF_SOULS;
    }

    public static void log(int priority, String message, Object... args) {
        TREE_OF_SOULS.log(priority, message, args);
    }

    public static void log(int priority, Throwable t, String message, Object... args) {
        TREE_OF_SOULS.log(priority, t, message, args);
    }

    public abstract static class Tree {

        public void log(int priority, String message, Object... args) {
            prepareLog(priority, null, message, args);
        }

        public void log(int priority, Throwable t, String message, Object... args) {
            prepareLog(priority, t, message, args);
        }

        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            String tag = explicitTag.get();
            explicitTag.remove();
            if (message != null && args != null && args.length > 0) {
                message = String.format(message, args);
            }
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                message = (message == null ? "" : message + "\n") + trace;
            }
            log(priority, tag == null ? inferTag() : tag, message, t);
        }

        /**
         * The tag that a message logged without one gets; null unless a tree names it.
         */
        String inferTag() {
            return null;
        }

        /**
         * Writes one message.
         *
         * @param priority one of the {@code android.util.Log} priorities.
         * @param tag explicit or inferred tag (or null).
         * @param message formatted message, with the stack trace of {@code t} if any.
         * @param t associated {@link Throwable} if any (or null).
         */
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * Debug tree for plain Java: prints every message to standard output, tagged with the simple
     * name of the class that logged it.
     */
    public static class JavaDebugTree extends Tree {
        @Override
        String inferTag() {
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String className = element.getClassName();
                if (!className.startsWith(Timber.class.getName())) {
                    String simple = className.substring(className.lastIndexOf('.') + 1);
                    int inner = simple.indexOf('$');
                    return inner > 0 ? simple.substring(0, inner) : simple;
                }
            }
            return "Ralrano";
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            System.out.println(tag + ": " + message);
        }
    }

    /**
     * Debug tree for Android: hands every message to {@code android.util.Log}, tagged like
     * {@link JavaDebugTree}.
     */
    public static class AndroidDebugTree extends JavaDebugTree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            android.util.Log.println(priority, tag, message);
        }
    }
}
