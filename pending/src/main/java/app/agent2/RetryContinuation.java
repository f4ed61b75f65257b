/*
 * Carries the resume value and label for TimerDao.nextTimerId. invokeSuspend stores the value,
 * sets the top bit of label and calls nextTimerId again with this object.
 */
package app.agent2;

import ld.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TimerDao this$0;

    public RetryContinuation(TimerDao timerDao, ContinuationImpl completion) {
        super(completion);
        this.this$0 = timerDao;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.nextTimerId(this);
    }
}
