package com.ralrano.java.internal;

import android.util.Log;

import com.ralrano.java.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers for null checks, map lookup and file I/O. The file methods catch IOExceptions and
 * print them instead of throwing.
 */
class Utils {
    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference      an object reference
     * @param errorMessage   the exception message to use if the check fails.
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    static <T> T checkNotNull(T reference, String errorMessage) {
        // Returns the argument, so the check can sit inline in an assignment.
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    static boolean isNullOrEmptyString(String str) {
        // Both null and "" count as empty; a whitespace-only string such as " " does not.
        return (str == null || str.length() == 0);
    }

    /**
     * Returns value of the given key if the key exists in the map and user declared default value otherwise.
     *
     * @param key             The key.
     * @param content         The map.
     * @param defaultResult   The default value.
     * @return The value of the key if the key exists and default value otherwise.
     */
    static <T> T getOrDefault(String key, Map content, Object defaultResult){
        // containsKey is checked rather than get() != null, so a key mapped to null returns null,
        // not the default. The cast is unchecked, so a wrong type only fails at the caller's
        // assignment.
        if(content.containsKey(key))
            return (T)content.get(key);
        return (T)defaultResult;
    }


    /**
     * Writes content to the specified file.
     *
     * @param absoluteAddress The absolute address of the file
     * @param content The content that will be written in the file
     */
    static void writeToFile(String absoluteAddress, String content) {
        File file = new File(absoluteAddress);
        PrintStream ps;
        try {
            // FileOutputStream truncates an existing file, so the whole file is replaced by
            // content.
            ps = new PrintStream(new FileOutputStream(file));
            ps.print(content);
            ps.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes content to the specified file.
     *
     * @param absoluteAddress The absolute address of the file
     * @param prop The properties that will be written in the file as content
     */
    static void writeToFile(String absoluteAddress, Properties prop){
        OutputStream output = null;

        try {

            // Opening truncates an existing file, so the stored properties replace all earlier
            // contents.
            output = new FileOutputStream(absoluteAddress);

            // sets the content
            prop.store(output, null);

        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads the file at a specified address and returns its content
     *
     * @param address absolute address of the file
     * @return the content of the file if files exists or its successfully created.
     * else will return null.
     */
    static String readFromFile(String address) {
        BufferedReader reader = null;

        try {
            File file = new File(address);
            // A missing file is created first, so a fresh path yields "" rather than null. Null
            // comes only from an IOException.
            if (file.createNewFile())
                Timber.log(Log.INFO, "storege file created");
            reader = new BufferedReader(new FileReader(file));

            String line;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                // Every line gets "\n" appended, so the result always ends with a newline and
                // "\r\n" endings come back as "\n". For example, "a\nb" reads as "a\nb\n".
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }

            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the properties at a specified file as properties
     *
     * @param address absolute address of the file
     * @return the content of the file (properties)
     */
    static Properties readPropertyFile(String address){

        InputStream inputStream = null;

        Properties prop =  new Properties();

        try {

            File file = new File(address);
            // A missing file is created and loads as empty Properties. On failure, whatever was
            // loaded is returned, so the result is never null.
            if (file.createNewFile())
                Timber.log(Log.INFO, address + "created");
            inputStream = new FileInputStream(file);

            // set properties
            prop.load(inputStream);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return prop;
    }

}
