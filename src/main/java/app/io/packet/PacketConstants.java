/*
 * Holds the magic integer PacketWriter puts before every packet's bytes.
 */
package app.io.packet;

public abstract class PacketConstants {
    public static int magic = 1663676756;
}
