/*
 * Throws whenever invoked, so scan theme colors must be provided.
 */
package app.pager

object ThemeColorsNotProvided : Function0<ScanThemeColors> {
    override fun invoke(): ScanThemeColors = throw Exception("LocalScanThemeColors must be provided in this context")
}
