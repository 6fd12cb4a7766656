/*
 * Applies a new list of quick-control items to the adapter and animates the recycler to match, in
 * one of three ways chosen by id. Id 0 starts the animation and submits the list from its
 * callback. Id 1 submits the list and queues an id 2 copy of itself to run once the list is
 * committed. Id 2 only animates. Ids 0 and 2 then show the bar unless it is hidden.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import java.util.ArrayList

class ControlBarDiffRunnable(
    private val mParent: ControlBarComponent,
    private val animationType: Int,
    private val newList: List<ControlBarSettingItem>,
    private val id: Int
) : Runnable {

    /**
     * The first two parameters are swapped, and it always builds the id 1 variant.
     */
    constructor(animationType: Int, mParent: ControlBarComponent, newList: List<ControlBarSettingItem>) :
        this(mParent, animationType, newList, 1)

    override fun run() {
        when (id) {
            0 -> {
                mParent.quickControlsRecycler?.let {
                    mParent.animateLayoutChange(
                        it,
                        animationType,
                        newList.size,
                        false,
                        {
                            mParent.quickControlsAdapter?.submitList(newList)
                        }
                    )
                }

                if (!mParent.hiddenState) {
                    mParent.show()
                }
            }
            1 -> {
                // animate once the new list has been applied
                mParent.quickControlsAdapter?.submitList(
                    newList,
                    ControlBarDiffRunnable(mParent, animationType, newList, 2)
                )
            }
            else -> {
                mParent.quickControlsRecycler?.let {
                    mParent.animateLayoutChange(it, animationType, newList.size, false, null)
                }

                if (!mParent.hiddenState) {
                    mParent.show()
                }
            }
        }
    }
}
