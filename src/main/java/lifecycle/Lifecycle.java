package lifecycle;

/**
 * Something that is set up before use and released after.
 */
public interface Lifecycle {

    void init();

    /**
     * After release, init must run again before the next use.
     */
    void release();
}
