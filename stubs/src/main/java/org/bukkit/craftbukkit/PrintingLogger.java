// Stand-in for the server's plug-in logger: prints `[Name] text` (WARNING/SEVERE: `[Name] LEVEL: text`).
package org.bukkit.craftbukkit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class PrintingLogger extends Logger {
    private static final SimpleFormatter FORMAT = new SimpleFormatter();
    private final String prefix;
    private final Consumer<String> sink;

    public PrintingLogger(String name, Consumer<String> sink) {
        super(name, null);
        this.prefix = "[" + name + "] ";
        this.sink = sink;
        setUseParentHandlers(false);
    }

    /**
     * Unlike java.util.logging.Logger.log, this override skips any Filter set on the logger and
     * every Handler, and hands the text straight to the sink.
     */
    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) return;
        Level level = record.getLevel();
        String tag = level == Level.WARNING || level == Level.SEVERE ? level.getName() + ": " : "";
        sink.accept(prefix + tag + FORMAT.formatMessage(record));
        if (record.getThrown() != null) sink.accept(stackTrace(record.getThrown()));
    }

    public static String stackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString().stripTrailing();
    }
}
