/*
 * Saves the paused state of LlmSettingsRepository.applyProfileSettings, which is a repository
 * reference and a Profile. On resume it records the incoming value, sets the top bit of label and
 * calls applyProfileSettings again with a null profile and itself.
 */
package app.agent2;

import com.lorlarix.osbot.profile.Profile;
import ld.ContinuationImpl;

public final class ProfileContinuation extends ContinuationImpl {
    public LlmSettingsRepository repository;
    public Profile profile;
    public Object result;
    public int label;
    public final LlmSettingsRepository this$0;

    public ProfileContinuation(LlmSettingsRepository llmSettingsRepository, ContinuationImpl completion) {
        super(completion);
        this.this$0 = llmSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.applyProfileSettings(null, this);
    }
}
