/*
 * Keys compare and hash by mTag alone, so two keys that share a tag but differ in mType are equal.
 */
package com.motorola.camera.mcf

class McfCapKey<T : Any>(val mTag: Int, val mType: Class<T>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other == null || other.hashCode() != mTag) {
            false
        } else (other as? McfCapKey<*>)?.mTag == mTag
    }

    override fun hashCode(): Int {
        return mTag
    }
}
