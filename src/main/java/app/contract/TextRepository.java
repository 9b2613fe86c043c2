/*
 * Text lookups per device: single strings by String key, lists and sets by int key. getText takes
 * an int device id where the others take a long.
 */
package app.contract;

import java.util.List;
import java.util.Set;

public interface TextRepository extends Lifecycle {
    String getText(int deviceId, String key);
    List<String> getTextList(long deviceId, int key);

    Set<String> getTextSet(long deviceId, int key);

    void setTextSet(long deviceId, int key, Set<String> texts);
}
