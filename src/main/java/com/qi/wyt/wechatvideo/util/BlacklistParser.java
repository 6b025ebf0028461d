/*
 * Reads the raw blacklist resource line by line as UTF-8 and keeps each non-blank line, trimmed,
 * in file order and with duplicates kept.
 */
package com.qi.wyt.wechatvideo.util;

import android.content.Context;

import com.qi.minshi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Reads the package names of the blacklist shipped with the app (res/raw/blacklist.txt, one a line). */
public final class BlacklistParser {
    public static ArrayList<String> parseBlacklist(Context context) {
        ArrayList<String> packages = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.blacklist), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // A line "  com.a.b " adds com.a.b, and a line of only spaces adds nothing.
                if (!line.trim().isEmpty()) {
                    packages.add(line.trim());
                }
            }
        } catch (IOException e) {
            // A read failure is logged and the names read so far are returned, so callers get a
            // list, possibly empty, and never an exception.
            SystemUtils.log("parseBlacklist: " + e.getMessage());
        }
        return packages;
    }
}
