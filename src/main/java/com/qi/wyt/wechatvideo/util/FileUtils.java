/*
 * Writes a string as UTF-8 to a path, replacing any earlier contents; an I/O failure is only
 * logged, so callers never learn of it.
 */
package com.qi.wyt.wechatvideo.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    public static void writeString(String text, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            SystemUtils.log("writeString " + path + ": " + e.getMessage());
        }
    }
}
