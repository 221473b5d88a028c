/*
 * Holds log lines in one process-wide list; getLogText joins them with newlines and gives an empty
 * string when there are none.
 */
package logging;

import java.util.ArrayList;
import java.util.List;

/** The app's log lines. */
public class LogStore {
    public static final List<String> lines = new ArrayList<>();

    public static void add(String line) {
        lines.add(line);
    }

    public static String getLogText() {
        return String.join("\n", lines);
    }
}
