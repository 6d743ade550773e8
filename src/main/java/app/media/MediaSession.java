package app.media;

/**
 * A media session of the home chat page.
 */
public class MediaSession {
}
