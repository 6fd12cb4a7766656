/*
 * A file callback that gives null for every file it receives.
 */
package app.render

import java.io.File

object FileNoopFunction : (File) -> Boolean? {
    override fun invoke(file: File): Boolean? {
        return null
    }

}
