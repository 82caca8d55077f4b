// Host stand-in: prints what the host shows the user, one line each, and keeps the lines for tests to read.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

public final class Shown {

    private static final List<String> LINES = new ArrayList<>();

    private Shown() {
    }

    public static synchronized void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    public static synchronized boolean contains(String part) {
        for (String l : LINES) {
            if (l.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
