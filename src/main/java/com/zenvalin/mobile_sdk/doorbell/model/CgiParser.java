package com.zenvalin.mobile_sdk.doorbell.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the "key[N].field=value" line lists that the doorbell's CGI answers with. */
public final class CgiParser {

    private CgiParser() {
    }

    /**
     * Groups the lines that match pattern by their index (group 1) and returns, in index order,
     * one text per index made of the rest of its lines (group 2), e.g. ".Name=eth2\n.Type=Normal".
     */
    public static List<String> parseArray(String text, Pattern pattern) {
        Map<Integer, StringBuilder> items = new TreeMap<>();
        for (String line : text.split("\r?\n")) {
            Matcher matcher = pattern.matcher(line.trim());
            if (matcher.matches()) {
                int index = Integer.parseInt(matcher.group(1));
                StringBuilder item = items.get(index);
                if (item == null) {
                    item = new StringBuilder();
                    items.put(index, item);
                }
                item.append(matcher.group(2)).append('\n');
            }
        }
        List<String> result = new ArrayList<>();
        for (StringBuilder item : items.values()) {
            result.add(item.toString());
        }
        return result;
    }

    /** The ".field=value" lines of one item as a map from field to value. */
    static Map<String, String> parseFields(String item) {
        Map<String, String> fields = new TreeMap<>();
        for (String line : item.split("\n")) {
            int separator = line.indexOf('=');
            if (separator > 0) {
                String key = line.substring(0, separator);
                if (key.startsWith(".")) {
                    key = key.substring(1);
                }
                fields.put(key, line.substring(separator + 1).trim());
            }
        }
        return fields;
    }
}
