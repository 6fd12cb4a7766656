/*
 * Supplies a count on demand: variant 0 reads the size of the image-to-position map, and any other
 * variant reads the size of the page-to-image map.
 */
package app.pager

class PageCountSupplier(private val pageImageLookup: PageImageLookup, private val variant: Int) :
    () -> Int {
    override fun invoke(): Int {
        return when (variant) {
            0 -> this.pageImageLookup.imageToPositionIndex.size
            else -> this.pageImageLookup.pageToImageIndex.size
        }
    }
}
