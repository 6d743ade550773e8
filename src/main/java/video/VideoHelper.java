package video;

/**
 * Helps with the videos of the home chat page.
 */
public class VideoHelper {
}
