package pack;

/**
 * Packs the objects that an upload client (app.upload) sends; the clients hold it for their
 * callers.
 */
public interface Packer {
}
