/*
 * Names the two halves of a book spread a page can take.
 */
package app.render

/** The side of a book spread a page is cropped to (see [CropWithMagicCleanCoroutine]). */
enum class PageSide {
    LEFT,
    RIGHT,
}
