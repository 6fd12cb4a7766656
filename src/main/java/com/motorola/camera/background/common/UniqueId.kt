/*
 * Produces random identifiers: a UUID string, or a non-negative Long derived from that string's
 * hash code.
 */
package com.motorola.camera.background.common

import java.util.UUID

/**
 * UniqueId Generator.
 */
class UniqueId {
    companion object {
        fun generateUniqueId(): Long {
            // Dropping the minus sign keeps the result non-negative, so a hash code of -123
            // becomes 123.
            return generateUniqueIdHexStr().hashCode()
                .toString()
                .replace("-", "")
                .toLong()
        }

        fun generateUniqueIdHexStr(): String = UUID.randomUUID().toString()
    }
}
