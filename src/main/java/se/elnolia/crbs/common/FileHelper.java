package se.elnolia.crbs.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * File system helpers for the log writing.
 */
public class FileHelper {

    /**
     * Creates the directory and any missing parent directories.
     * 
     * @throws IOException
     *             if the directory does not exist afterwards
     */
    public static void createDirectoryTree(String dir) throws IOException {
        File directory = new File(dir);
        // mkdirs returns false when the directory already exists, so the isDirectory check keeps
        // an existing directory from counting as a failure. A path that exists as a plain file
        // still throws.
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Could not create directory " + StringHelper.doubleQuote(dir));
        }
    }

    /**
     * Writes the text to the file, replacing its content or appending to it. A failure is reported
     * on standard error only, since the callers write log files and have nowhere else to report it.
     */
    public static void writeToFile(String path, String text, boolean append) {
        Writer writer = null;
        try {
            writer = new FileWriter(path, append);
            writer.write(text);
        } catch (IOException e) {
            System.err.println("Could not write to " + path + ": " + e.getMessage());
        } finally {
            // The writer is null when opening the file threw, and then there is nothing to close.
            // A failure on close is dropped without a message.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
