/*
 * Stand-in for Luban (top.zibin:Luban, image compression), which no Maven registry the build uses serves.
 * Only the members the app calls.
 */
package top.zibin.luban;

/** Says whether the file at the path is to be compressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
