package com.ralrano.java.realtime.android.websocket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A STOMP 1.2 frame: the command line, a line a header, a blank line, then the body and the NUL
 * that ends the frame. Header names and values escape backslash, carriage return, line feed and
 * colon (\\, \r, \n, \c), except in CONNECT and CONNECTED frames.
 */
public class StompMessage {
    private final String command;
    private final Map<String, String> headers;
    private final String body;

    public StompMessage(String command, Map<String, String> headers, String body) {
        this.command = command;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Writes a frame. Headers with a null name or value are left out; a null body is empty.
     */
    public static String marshall(String command, Map<String, String> headers, String body) {
        boolean escape = !command.equals("CONNECT") && !command.equals("CONNECTED");
        StringBuilder frame = new StringBuilder(command).append('\n');
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                            .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
                }
            }
        }
        frame.append('\n');
        if (body != null) {
            frame.append(body);
        }
        return frame.append('\0').toString();
    }

    /**
     * Reads one frame. End-of-lines before the command (heartbeats) are skipped, lines may end
     * with CR LF, the first of a repeated header counts and the body ends at the NUL.
     *
     * @return the frame, or null when the text holds none.
     */
    public static StompMessage fromString(String text) {
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        int position = 0;
        while (position < text.length() && (text.charAt(position) == '\n' || text.charAt(position) == '\r')) {
            position++;
        }
        String command = null;
        boolean unescape = true;
        Map<String, String> headers = new LinkedHashMap<>();
        while (true) {
            int lineEnd = text.indexOf('\n', position);
            if (lineEnd < 0) {
                return null;
            }
            String line = text.substring(position, text.charAt(lineEnd - 1) == '\r' ? lineEnd - 1 : lineEnd);
            position = lineEnd + 1;
            if (command == null) {
                command = line;
                unescape = !command.equals("CONNECT") && !command.equals("CONNECTED");
            } else if (line.isEmpty()) {
                break;
            } else {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    return null;
                }
                String name = unescape ? unescape(line.substring(0, colon)) : line.substring(0, colon);
                if (!headers.containsKey(name)) {
                    headers.put(name, unescape ? unescape(line.substring(colon + 1)) : line.substring(colon + 1));
                }
            }
        }
        return new StompMessage(command, headers, text.substring(position));
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'r' ? '\r' : next == 'n' ? '\n' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public String getCommand() {
        return command;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
