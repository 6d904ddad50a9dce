/*
 * A Callable that polls for a file: it checks up to three times with 2000 ms sleeps between
 * checks, so it waits about 6 seconds at most, then returns the file or null.
 */
package ru.altato.mobileDriver.utility;

import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.Callable;

public final class FileWaiter implements Callable <File> {
    final public File file;
    final public BtnAssignment owner;
    public FileWaiter(BtnAssignment owner, File file) { this.file = file; this.owner = owner; }

    public File call() {
        for (int n = 0; !this.file.exists() && 3 > n; ++n) SystemClock.sleep(2000);
        return this.file.exists() ?this.file :null;
    }
}
