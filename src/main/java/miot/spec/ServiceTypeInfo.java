/*
 * Value object for a service type: a description map plus required and optional lists of
 * properties, actions and events, with equality, hashing and a string form covering all seven
 * fields.
 */
package miot.spec;

import java.util.List;
import java.util.Map;

public final class ServiceTypeInfo {
    public final Map description;
    public final List optionalActions;
    public final List optionalEvents;
    public final List optionalProperties;
    public final List requiredActions;
    public final List requiredEvents;
    public final List requiredProperties;

    /**
     * Keeps the given map and lists as passed, so later changes to them are visible through this
     * object and affect its equality and hash.
     */
    public ServiceTypeInfo(Map description, List requiredProperties, List optionalProperties, List requiredActions, List optionalActions, List requiredEvents, List optionalEvents) {
        this.description = description;
        this.requiredProperties = requiredProperties;
        this.optionalProperties = optionalProperties;
        this.requiredActions = requiredActions;
        this.optionalActions = optionalActions;
        this.requiredEvents = requiredEvents;
        this.optionalEvents = optionalEvents;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceTypeInfo)) {
            return false;
        }
        ServiceTypeInfo serviceTypeInfo = (ServiceTypeInfo) obj;
        // Compares field by field in declaration order and stops at the first mismatch; two
        // instances are equal only when all seven collections are equal.
        return this.description.equals(serviceTypeInfo.description) && this.requiredProperties.equals(serviceTypeInfo.requiredProperties) && this.optionalProperties.equals(serviceTypeInfo.optionalProperties) && this.requiredActions.equals(serviceTypeInfo.requiredActions) && this.optionalActions.equals(serviceTypeInfo.optionalActions) && this.requiredEvents.equals(serviceTypeInfo.requiredEvents) && this.optionalEvents.equals(serviceTypeInfo.optionalEvents);
    }

    @Override
    public final int hashCode() {
        // Folds a 31-multiplier hash outward from description: h starts as description's hash,
        // then becomes h*31 plus the next list's hash, in order. With a description hash of 1 and
        // every list hash 0, the result is 31^6 = 887503681.
        return this.optionalEvents.hashCode() + (this.requiredEvents.hashCode() + (this.optionalActions.hashCode() + (this.requiredActions.hashCode() + (this.optionalProperties.hashCode() + (this.requiredProperties.hashCode() + this.description.hashCode() * 31) * 31) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        // Lists the fields in constructor order, for example ServiceTypeInfo(description={},
        // requiredProperties=[], ...).
        return "ServiceTypeInfo(description=" + this.description + ", requiredProperties=" + this.requiredProperties + ", optionalProperties=" + this.optionalProperties + ", requiredActions=" + this.requiredActions + ", optionalActions=" + this.optionalActions + ", requiredEvents=" + this.requiredEvents + ", optionalEvents=" + this.optionalEvents + ")";
    }
}
