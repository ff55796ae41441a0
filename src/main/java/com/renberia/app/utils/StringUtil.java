package com.renberia.app.utils;

import androidx.core.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for NLU instructions.
 */
public class StringUtil {
    private static final Pattern COMMAND = Pattern.compile("☛([^☚]*)");

    /**
     * Splits an instruction "☛name：data☚" at its first full-width colon into (name, data), both
     * trimmed. Without a ☛ the whole text is read; without a colon the data is "".
     * For example "☛页面广告：vip☚" gives ("页面广告", "vip").
     */
    public static Pair<String, String> extractCommandData(String instruction) {
        Matcher matcher = COMMAND.matcher(instruction);
        String command = matcher.find() ? matcher.group(1) : instruction;
        int colon = command.indexOf('：');
        if (colon < 0) {
            return new Pair<>(command.trim(), "");
        }
        return new Pair<>(command.substring(0, colon).trim(), command.substring(colon + 1).trim());
    }
}
