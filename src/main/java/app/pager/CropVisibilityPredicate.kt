/*
 * Treats a crop as passing only when both its lazy midpoint and corner values are true.
 */
package app.pager

internal object CropVisibilityPredicate : (CropQuad) -> Boolean {
    override fun invoke(crop: CropQuad): Boolean = crop.midpointsLazy.value as Boolean && crop.cornersLazy.value as Boolean
}
