/*
 * Each ordinal equals its filter mode code, so reordering the constants changes which filter a
 * code means.
 */
package app.render

/**
 * The image filters a page can take, in the order of their filter mode codes (0 to 4, see
 * [PageDebugStore.filterModeName]); -1 stands for no filter and has no constant.
 */
enum class FilterType {
    ORIGINAL,
    AUTO,
    GRAYSCALE,
    WHITEBOARD,
    LIGHT_TEXT,
}
