/*
 * Wraps an upstream flow so that each collection passes through a settings-aware intermediate
 * collector. collect builds that collector around the downstream collector and the shared
 * SettingsDataStore, choosing its class and a fixed integer code by variant, then hands it to
 * upstream.collect. What happens to each value is up to that collector; this class only picks it
 * and relays completion. Variant is fixed at construction, so every collect on one instance uses
 * the same collector kind.
 */
package app.calls.data;

import app.call.settings.SettingsFlowMapper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TransformingFlow implements Flow {
   // Selects which mapping collector wraps the downstream collector.
   public final int variant;
   /**
    * Source flow; each collect call collects it again through a newly built intermediate
    * collector.
    */
   public final Flow upstream;
   /**
    * Passed unchanged into every intermediate collector this flow creates.
    */
   public final SettingsDataStore store;

   public TransformingFlow(Flow upstream, SettingsDataStore store, int variant) {
      super();
      this.variant = variant;
      this.upstream = upstream;
      this.store = store;
   }

   /**
    * Returns Unit.INSTANCE when upstream collection finishes without suspending, and
    * COROUTINE_SUSPENDED when it suspends, so the caller's continuation is resumed later.
    * Exceptions from upstream.collect propagate unchanged. Example: variant 3 builds
    * SettingsFlowMapper(collector, store, 27).
    */
   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      Object outcome;
      switch (this.variant) {
         // Variants 0 through 5 use SettingsFlowMapper, with codes 12, 25, 26, 27, 28 and 23 in
         // that order; the codes are not sorted by variant.
         case 0: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 12);
            outcome = this.upstream.collect(mapper, continuation);
            // Any non-suspended outcome is replaced by Unit, so the upstream's own return value is
            // not passed on.
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 1: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 25);
            outcome = this.upstream.collect(mapper, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 2: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 26);
            outcome = this.upstream.collect(mapper, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 3: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 27);
            outcome = this.upstream.collect(mapper, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 4: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 28);
            outcome = this.upstream.collect(mapper, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 5: {
            SettingsFlowMapper mapper = new SettingsFlowMapper(collector, this.store, 23);
            outcome = this.upstream.collect(mapper, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         // Variants 6 through 8 switch to SettingsCollector, with codes 4, 9 and 10.
         case 6: {
            SettingsCollector settingsCollector = new SettingsCollector(collector, this.store, 4);
            outcome = this.upstream.collect(settingsCollector, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 7: {
            SettingsCollector settingsCollector = new SettingsCollector(collector, this.store, 9);
            outcome = this.upstream.collect(settingsCollector, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         case 8: {
            SettingsCollector settingsCollector = new SettingsCollector(collector, this.store, 10);
            outcome = this.upstream.collect(settingsCollector, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
         // Any other variant, including 9, negative values or larger numbers, lands here and uses
         // SettingsCollector with code 11, so an out-of-range variant is not rejected.
         default: {
            SettingsCollector settingsCollector = new SettingsCollector(collector, this.store, 11);
            outcome = this.upstream.collect(settingsCollector, continuation);
            if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
               return Unit.INSTANCE;
            }

            return outcome;
         }
      }
   }
}
