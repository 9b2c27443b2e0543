package ra;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = Util.format(format, args);
    }

    protected abstract void execute();

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        // The new name holds only while execute() runs.
        Thread.currentThread().setName(this.name);
        try {
            execute();
        } finally {
            // Restored in finally so a thrown exception does not leave the thread renamed.
            Thread.currentThread().setName(oldName);
        }
    }
}
