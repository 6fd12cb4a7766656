/*
 * Matches settings keys whose mName equals the given key's mName, whatever their value type.
 */
package com.motorola.camera.settings

import java.util.function.Predicate

class SameKeyNameFilter(
    private val key: SettingsManager.Key<*>
) : Predicate<SettingsManager.Key<*>> {
    override fun test(t: SettingsManager.Key<*>): Boolean {
        return t.mName == key.mName
    }
}
