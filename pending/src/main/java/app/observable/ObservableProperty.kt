/*
 * Property delegate that stores a value and lets subclasses veto a write in beforeChange and react
 * to it in afterChange.
 */
package app.observable

abstract class ObservableProperty<T>(private var value: T) : c_2<Any?, T> {
    override fun getValue(thisRef: Any?, property: zd.n_2<*>): T = value
    override fun setValue(thisRef: Any?, property: zd.n_2<*>, value: T) {
        val old = this.value
        // A false result keeps the old value and skips afterChange. Writing an equal value still
        // runs both hooks.
        if (!beforeChange(property, old, value)) return
        this.value = value
        afterChange(property, old, value)
    }
    override fun toString(): String = "ObservableProperty(value=$value)"
    abstract fun afterChange(property: zd.n_2<*>, oldValue: T, newValue: T)
    open fun beforeChange(property: zd.n_2<*>, oldValue: T, newValue: T): Boolean = true
}
