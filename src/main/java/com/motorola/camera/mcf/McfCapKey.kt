package com.motorola.camera.mcf

class McfCapKey<T : Any>(val mTag: Int, val mType: Class<T>) {

    /**
     * Only the tag is compared. Two keys with the same tag but different mType are equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        return if (obj == null || obj.hashCode() != mTag) {
            false
        } else (obj as? McfCapKey<*>)?.mTag == mTag
    }

    override fun hashCode(): Int {
        return mTag
    }
}
