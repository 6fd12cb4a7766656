/*
 * Empties the inner map stored under a key name in CustomKeyHelper.mKeyExistsMap, creating a new
 * ConcurrentHashMap if none exists yet.
 */
package com.motorola.camera.settings

import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

object ClearKeyExistsMapConsumer : Consumer<String> {
    override fun accept(keyName: String) {
        val map = CustomKeyHelper.mKeyExistsMap[keyName]
        if (map == null) {
            CustomKeyHelper.mKeyExistsMap[keyName] = ConcurrentHashMap()
        } else {
            map.clear()
        }
    }
}
