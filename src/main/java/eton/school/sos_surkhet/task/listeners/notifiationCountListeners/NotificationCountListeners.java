package eton.school.sos_surkhet.task.listeners.notifiationCountListeners;

/**
 * Told of the unread notification count fetched from the server.
 */
public interface NotificationCountListeners {

    void onDataGot(String count);
}
