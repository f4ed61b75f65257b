/*
 * Maps a boolean flag and a string to a label, with four variants chosen by $r8$classId. invoke
 * copies the caller's variant into a new instance along with the two arguments and runs
 * invokeSuspend immediately. There the variant decides what a true flag yields, while a false flag
 * always yields the passed string. Variants 0 and 3 give LlmSettingsRepository.DEFAULT_LABEL, 1
 * gives an empty string and 2 gives LlmSettingsRepository.SECONDARY_LABEL.
 */
package app.agent2;

import ed.Unit;
import jd.Continuation;
import kd.CoroutineSingletons;
import ld.SuspendLambda;
import app.coroutines.util.UIDs;
import sd.Function3;

public final class OptionLabelFunction extends SuspendLambda implements Function3 {
    public boolean useDefault;
    public String value;
    /**
     * Set once at construction; it picks the branch in both invoke and invokeSuspend.
     */
    public final int $r8$classId;

    public OptionLabelFunction(int arity, Continuation completion, int classId) {
        super(arity, completion);
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int classId = this.$r8$classId;
        // The first argument must be a non-null Boolean, or unboxing throws before any branch
        // runs.
        boolean flag = ((Boolean) obj).booleanValue();
        String str = (String) obj2;
        Continuation continuation = (Continuation) obj3;
        switch (classId) {
            case 0: {
                OptionLabelFunction optionLabelFunction = new OptionLabelFunction(3, continuation, 0);
                optionLabelFunction.useDefault = flag;
                optionLabelFunction.value = str;
                return optionLabelFunction.invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                OptionLabelFunction optionLabelFunction2 = new OptionLabelFunction(3, continuation, 1);
                optionLabelFunction2.useDefault = flag;
                optionLabelFunction2.value = str;
                return optionLabelFunction2.invokeSuspend(Unit.INSTANCE);
            }
            case 2: {
                OptionLabelFunction optionLabelFunction3 = new OptionLabelFunction(3, continuation, 2);
                optionLabelFunction3.useDefault = flag;
                optionLabelFunction3.value = str;
                return optionLabelFunction3.invokeSuspend(Unit.INSTANCE);
            }
            // Any id other than 0 to 2 lands here and builds an instance with id 3. invokeSuspend
            // also sends that id to its default branch, so the result matches.
            default: {
                OptionLabelFunction optionLabelFunction4 = new OptionLabelFunction(3, continuation, 3);
                optionLabelFunction4.useDefault = flag;
                optionLabelFunction4.value = str;
                return optionLabelFunction4.invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                UIDs.throwOnFailure(obj);
                boolean useDefault = this.useDefault;
                String value = this.value;
                return useDefault ? LlmSettingsRepository.DEFAULT_LABEL : value;
            }
            case 1: {
                CoroutineSingletons suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                UIDs.throwOnFailure(obj);
                boolean useDefault = this.useDefault;
                String value = this.value;
                // Variant 1 blanks the label: (true, "abc") gives "", and (false, "abc") gives
                // "abc".
                return useDefault ? "" : value;
            }
            case 2: {
                CoroutineSingletons suspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                UIDs.throwOnFailure(obj);
                boolean useDefault = this.useDefault;
                String value = this.value;
                return useDefault ? LlmSettingsRepository.SECONDARY_LABEL : value;
            }
            // Reached by id 3 and any other id outside 0 to 2; it gives the same result as variant
            // 0.
            default: {
                CoroutineSingletons suspended4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                UIDs.throwOnFailure(obj);
                boolean useDefault = this.useDefault;
                String value = this.value;
                return useDefault ? LlmSettingsRepository.DEFAULT_LABEL : value;
            }
        }
    }
}
