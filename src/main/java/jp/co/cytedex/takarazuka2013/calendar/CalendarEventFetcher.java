/*
 * Runs CalendarManager.eventFetch for a time range on a dedicated background thread started in the
 * constructor, then posts the resulting list to the main looper so the callback runs on the UI
 * thread. Fetches are handled one at a time in the order they were requested.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;

public class CalendarEventFetcher {

    private final HandlerThread handlerThread = new HandlerThread("CalendarEventThread");
    private final Handler backgroundHandler;
    private final Handler mainHandler;

    public interface EventFetchCallback {
        void onEventsFetched(List<CalendarManager.ScheduleObject> events);
    }

    public CalendarEventFetcher() {
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void fetchEvents(Activity activity, long startTime, long endTime, EventFetchCallback callback) {
        backgroundHandler.post(() -> {
            List<CalendarManager.ScheduleObject> events = CalendarManager.eventFetch(activity.getApplicationContext(), startTime, endTime);
            mainHandler.post(() -> callback.onEventsFetched(events));
        });
    }

    /**
     * Ends the thread after fetches already queued are handled; fetches requested after this call
     * never run.
     */
    public void stop() {
        handlerThread.quitSafely();
    }
}
