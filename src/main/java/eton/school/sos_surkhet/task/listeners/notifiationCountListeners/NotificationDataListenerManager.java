package eton.school.sos_surkhet.task.listeners.notifiationCountListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every registered NotificationCountListeners and hands each of them the unread count.
 */
public class NotificationDataListenerManager {

    private static NotificationDataListenerManager instance;
    private List<NotificationCountListeners> listeners = new ArrayList<>();

    public static synchronized NotificationDataListenerManager getInstance() {
        if (instance == null) {
            instance = new NotificationDataListenerManager();
        }
        return instance;
    }

    public void addDataGotListeners(NotificationCountListeners listener) {
        listeners.add(listener);
    }

    public void removeDataGotListeners(NotificationCountListeners listener) {
        listeners.remove(listener);
    }

    public void callOnlineDataListeners(String count) {
        for (NotificationCountListeners listener : new ArrayList<>(listeners)) {
            listener.onDataGot(count);
        }
    }
}
