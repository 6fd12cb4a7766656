/*
 * Supplies a new CameraCleanAndroidShim on every invocation.
 */
package app.clean

import com.adobe.magic_clean.CameraCleanAndroidShim

object CameraShimProvider : () -> CameraCleanAndroidShim {

    override fun invoke(): CameraCleanAndroidShim = CameraCleanAndroidShim()

}
