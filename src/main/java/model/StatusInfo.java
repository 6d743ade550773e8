/*
 * Holds a status code that defaults to -1, a message and a cancelled flag.
 */
package model;

public final class StatusInfo {

    public int code = -1;
    public String message;
    public boolean cancelled = false;

}
