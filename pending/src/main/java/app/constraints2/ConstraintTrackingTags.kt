/*
 * Holds one shared log tag, built once through Logger2.tagWithPrefix.
 */
package app.constraints2

import v4.Logger2

abstract class ConstraintTrackingTags {
    companion object {
        val TAG: String = Logger2.tagWithPrefix("ConstraintTrkngWrkr")
    }
}
