/*
 * Holds the suspended state of TaskForegroundService.executeEvent between resumptions.
 * invokeSuspend stores the resumed result, sets the sign bit of label, and calls executeEvent
 * again, passing null and this continuation.
 */
package app.events;

import com.lorlarix.osbot.event.OSEvent;
import com.lorlarix.osbot.event.TaskForegroundService;

public final class ForegroundTaskContinuation extends ld.c_2 {
    public String tag;
    public OSEvent event;
    public TaskForegroundService serviceRef;
    public Object result;
    public int label;
    public final TaskForegroundService service;

    public ForegroundTaskContinuation(TaskForegroundService service, ld.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        int stable = TaskForegroundService.$stable;
        return this.service.executeEvent(null, this);
    }
}
