package time;

import java.io.Closeable;

// Closeable whose close() throws no checked exception
public interface Releasable extends Closeable
{
    /**
     * Redeclared without throws IOException, so callers need no catch when closing.
     */
    public void close();
}
