/*
 * Frames Message objects onto a ByteSink. Each frame is an int length, then a four-byte magic,
 * then the message bytes, flushed at once. Subclasses choose what close does.
 */
package app.io.packet;

import app.io.message.Message;
import app.io.stream.ByteSink;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class PacketWriter implements Closeable {

    public final ByteSink stream;

    public PacketWriter(ByteSink.Output stream) {
        this.stream = stream;
    }

    public final void writePacket(Message packet) {
        try {
            byte[] bytes = packet.toBytes();
            // magic header, big-endian
            byte[] magic = new byte[4];
            int m = PacketConstants.magic;
            // Most significant byte first, so magic[0] holds bits 24 to 31.
            magic[3] = (byte) (m & 0xFF);
            magic[2] = (byte) ((m >> 8) & 0xFF);
            magic[1] = (byte) ((m >> 16) & 0xFF);
            magic[0] = (byte) ((m >> 24) & 0xFF);
            // An oversized message is rejected before anything is written, so no partial frame
            // reaches the stream.
            if (bytes.length > 5 * 1024 * 1024) {
                throw new IOException("Byte array length exceed! Required: <5242880, but got:" + bytes.length);
            }
            // The length covers magic plus payload; a 100-byte message is prefixed with 104.
            stream.writeInt(4 + bytes.length);
            stream.write(magic, 0, magic.length);
            stream.write(bytes, 0, bytes.length);
            stream.flush();
        } catch (FileNotFoundException e) {
            // Any I/O failure is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
