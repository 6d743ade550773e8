package slot;

/**
 * A span of text, from start (inclusive) to end (exclusive).
 */
public class TextSpanRange {
    public int start;
    public int end;

    public TextSpanRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
