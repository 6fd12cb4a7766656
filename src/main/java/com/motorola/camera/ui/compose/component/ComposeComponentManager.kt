/*
 * Hosts Compose-based camera UI components in a single ComposeView and relays view callbacks to
 * them. On construction it gathers the platform components first, then any component each feature
 * provider supplies, and registers every component's view model for state changes. It then sets
 * the view content once. Because Box draws later children on top, feature components draw over
 * platform ones. Focus, configuration and rotation calls reach each component in that same list
 * order.
 */
package com.motorola.camera.ui.compose.component

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.cli.onboard.large.LargeCliOnboardComponent
import com.motorola.camera.ui.IComponentProvider
import com.motorola.camera.ui.compose.CameraTheme
import com.motorola.camera.ui.uicomponents.AbstractComponent

class ComposeComponentManager(view: View, eventListener: EventListener)
    : AbstractComponent(view, eventListener) {

    /**
     * The cast throws if the given view is not a ComposeView.
     */
    private val composeView: ComposeView = view as ComposeView
    private val components = ArrayList<ComposeComponent>()

    init {
        val context = mParentView.context

        val platformComponents = ArrayList<ComposeComponent>()
        // The onboarding component is added only on a CLI display that also has a layout manager.
        if (eventListener.isCliDisplay && eventListener.layoutManager != null) {
            platformComponents.add(LargeCliOnboardComponent(context, eventListener))
        }
        components.addAll(platformComponents)

        val featureComponents = ArrayList<ComposeComponent>()
        // Providers that return null are skipped.
        for (provider in CameraApp.sInstance.featureComponentProviders.values) {
            (provider as IComponentProvider).getComposeComponent(context, eventListener)?.let {
                featureComponents.add(it)
            }
        }
        components.addAll(featureComponents)

        components.forEach {
            eventListener.registerStateChangeListener(it.viewModel)
        }

        composeView.setContent {
            CameraTheme {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    components.forEach {
                        // Components whose view model is not visible are left out of the box
                        // entirely.
                        if (it.viewModel.isVisible.value) {
                            it.Draw()
                        }
                    }
                }
            }
        }
    }

    override fun hasFocus() {
        components.forEach {
            it.onWindowHasFocus()
        }
    }

    override fun onConfigurationChanged(reloadResources: Boolean) {
        components.forEach {
            it.onConfigurationChanged()
        }
    }

    override fun rotate(angle: Int) {
        components.forEach {
            it.rotate(angle)
        }
    }
}
