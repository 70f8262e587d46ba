/*
 * Interface for a sink that takes byte arrays through write and can be closed.
 */
package cymetix;

public interface TunWriter {
    void close();

    long write(byte[] data);
}
