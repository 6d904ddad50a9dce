/*
 * Tees System.out so every printed line, including those the component's native side prints, is
 * kept for checks. capture installs the tee once and later only empties the list; count matches
 * whole lines, containing matches substrings and shows waits up to 3 s.
 */
package ru.altato.mobileDriver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The lines the native stand-in prints: System.out is teed, so what the component sends through JNI is read back. */
public final class NativeLines {
    private static final List<String> lines = new ArrayList<>();
    private static PrintStream original;

    public static synchronized void capture() {
        lines.clear();
        if (original != null)
            return;
        original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                // Bytes reach the real output first; a line is kept only at its newline, decoded
                // as UTF-8, so output with no final newline is never stored.
                original.write(b);
                synchronized (NativeLines.class) {
                    if (b == '\n') {
                        lines.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
                        line.reset();
                    } else {
                        line.write(b);
                    }
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    public static synchronized int count(String line) {
        return (int) lines.stream().filter(line::equals).count();
    }

    public static synchronized int containing(String text) {
        return (int) lines.stream().filter(printed -> printed.contains(text)).count();
    }

    public static boolean shows(String line) throws InterruptedException {
        return Waits.until(() -> count(line) > 0, 3000);
    }
}
