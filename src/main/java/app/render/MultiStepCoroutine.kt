package app.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Runs one of three coroutine bodies on [target], chosen by [variant]:
 * 0 waits one second, 1 loads from the original layer, any other value
 * propagates the current config to the thumbnail loader.
 */
class MultiStepCoroutine(
    private val target: ScanPage,
    private val variant: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Variant 0 returns Unit after one second, 1 returns the loaded dimensions, any other
        // value propagates the current config.
        when (variant) {
            0 -> {
                delay(1000L)
                return Unit
            }
            1 -> {
                return target.originalLayer.loadDimensions()
            }
            else -> {
                // Reads configState once so the loader gets a single snapshot value.
                val config = target.configState.value
                target.thumbnailLoader.propagateState(config)
                return Unit
            }
        }
    }
}
