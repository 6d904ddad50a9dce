package readers;

import ru.altato.mobileDriver.Reader2;

/**
 * One reader as the driver and the test screen use it: keeps its open state and hands commands
 * and queries to it.
 */
public class CommandSink<T> implements Reader2 {
    public final PackageNames reader;
    private boolean opened = false;

    public CommandSink(PackageNames reader) {
        this.reader = reader;
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean open() {
        // The open state follows the reader's answer, so a failed open leaves the sink closed.
        opened = reader.open();
        return opened;
    }

    @Override
    public boolean close() {
        // Marked closed before the reader is asked, so it stays closed even when the reader's
        // close fails.
        opened = false;
        return reader.close();
    }

    public void execute(T command) {
        reader.set(command);
    }

    public void query(T query) {
        reader.get(query);
    }
}
