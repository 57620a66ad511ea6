package model;

/**
 * Where an entry is played: the Melnodex player, the Youku player, or another.
 */
public enum VideoSource {
    Melnodex,
    Youku,
    /**
     * Named exactly as the server's source strings; a rename breaks the match in ParserFactory.
     */
    Other
}
