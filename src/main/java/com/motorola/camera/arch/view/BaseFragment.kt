/*
 * Base fragment that fills viewModel on attach by casting loadViewModel's result to VM;
 * eventListener is lateinit and not set here, so reading it before assignment throws.
 */
package com.motorola.camera.arch.view

import android.content.Context
import androidx.fragment.app.Fragment
import com.motorola.camera.EventListener
import com.motorola.camera.cli.onboard.CliOnboardViewModel

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    lateinit var viewModel: VM
    lateinit var eventListener: EventListener

    @Suppress("UNCHECKED_CAST")
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = loadViewModel() as VM
    }

    abstract fun loadViewModel(): CliOnboardViewModel
}
