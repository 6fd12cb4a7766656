/*
 * Reads the cutout flag from a fragment's arguments under the key that CliArchUtils holds, and
 * returns false when the flag is absent.
 */
package com.motorola.camera.cli.onboard.fragment

import androidx.fragment.app.Fragment

/**
 * Whether the CLI display the fragment is shown on has a camera cutout, as CliOnboardComponent
 * put it in the fragment's arguments under [key]. A fragment without arguments has none.
 */
fun cliCutoutCheck(fragment: Fragment, key: String): Boolean =
    fragment.arguments?.getBoolean(key, false) ?: false

/**
 * Holds the key as a constant so the code that writes the flag and cliCutoutCheck agree on it.
 */
object CliArchUtils {
    /**
     * Argument key of the cutout flag: without a cutout the onboarding keeps the plain 16:9 CLI
     * layout.
     */
    const val CONFIG_16_9 = "CliOnboardFragment.has_cli_cutout"
}
