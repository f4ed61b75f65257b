/*
 * Holds the suspended state of TaskForegroundService.handleTimer. invokeSuspend stores the resumed
 * result, sets the sign bit of label, and calls the static handleTimer again with the service,
 * null and this continuation.
 */
package app.events;

import app.storage2.TimerEntity;
import com.lorlarix.osbot.event.TaskForegroundService;

public final class ServiceStartContinuation extends ld.c_2 {
    public Object state;
    public TimerEntity event;
    public String key;
    public Object result;
    public int label;
    public final TaskForegroundService service;

    public ServiceStartContinuation(TaskForegroundService service, ld.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TaskForegroundService.handleTimer(this.service, null, this);
    }
}
