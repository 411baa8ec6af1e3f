/*
 * Declares two abstract operations for loader managers: writing a dump of state and stopping.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManagerBase {
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    public abstract void doStop();
}
