package eton.school.sos_surkhet.task.listeners;

/**
 * Told of a date picked in chooseDateFragment; requestCode is the picker's position (0 start, 1 end).
 */
public interface DataGotListener {

    void onDataGot(int requestCode, String data);
}
