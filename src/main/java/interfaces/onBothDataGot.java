package interfaces;

/**
 * For a screen that waits for two values (both dates of a range).
 */
public interface onBothDataGot {

    void onFullGot();
}
