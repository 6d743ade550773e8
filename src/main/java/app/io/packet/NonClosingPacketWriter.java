/*
 * Wraps a sink whose close is a no-op, leaving the stream open for the caller.
 */
package app.io.packet;

import app.io.stream.ByteSink;

public final class NonClosingPacketWriter extends PacketWriter {

    public NonClosingPacketWriter(ByteSink.Output stream) {
        super(stream);
    }

    @Override
    public final void close() {
    }
}
