package eton.school.sos_surkhet.task.listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every registered DataGotListener and hands each of them the data passed in.
 */
public class DataListenerManager {

    private static DataListenerManager instance;
    private List<DataGotListener> listeners = new ArrayList<>();

    public static synchronized DataListenerManager getInstance() {
        if (instance == null) {
            instance = new DataListenerManager();
        }
        return instance;
    }

    public void addDataGotListeners(DataGotListener listener) {
        listeners.add(listener);
    }

    public void purgeListeners() {
        listeners.clear();
    }

    public void callOnlineDataListeners(int requestCode, String data) {
        for (DataGotListener listener : new ArrayList<>(listeners)) {
            listener.onDataGot(requestCode, data);
        }
    }
}
