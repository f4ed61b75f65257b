/*
 * Groups four sets of string identifiers: services, properties, events and actions.
 */
package miot.spec

data class FilterRules(
    val services: Set<String>,
    val properties: Set<String>,
    val events: Set<String>,
    val actions: Set<String>,
)
