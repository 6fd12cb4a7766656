/*
 * Shows a scrolling strip of face beauty items, converts each feature between its stored setting
 * value and its slider display value, and keeps per-item states that drive enabling and selection.
 * The constructor builds the `features` list with "restore" as its last entry, and the methods
 * that drive the restore item assume it stays last. Reads and writes go through `SettingsManager`
 * and `FaceBeautyHelper`. After `modifyAdjustment` loads suggested data ranges, the conversion
 * methods use them, and `updateRestoreState` enables the restore item only while some feature
 * differs from its stored default. `changeResource` switches the adapter between the main list and
 * the toning list.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.motorola.camera.R.styleable
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.RotationAwareLinearLayoutManager
import com.motorola.camera.ui.controls_2020.SpacingItemDecorator
import com.motorola.camera3.R
import kotlin.math.roundToInt

class FaceBeautyRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0) {
    /**
     * Built once in init and handed to `setAdapter`; `getAdapter` returns this same instance, so
     * it is never null.
     */
    val faceBeautyAdapter: FaceBeautyAdapter
    var listener: OnItemClickListener? = null
    /**
     * Main item list; callers index it by position, and index `size - 1` is treated as the restore
     * item.
     */
    var features = ArrayList<FaceBeautyModel>()
    /**
     * Index 0 is used only as the toning range model (see `getToningFeature`); the entries after
     * it are toning choices.
     */
    var toningFeatures = ArrayList<FaceBeautyModel>()

    interface OnItemClickListener {
        fun onItemClick(view: View)
    }

    init {
        val arr = context.obtainStyledAttributes(attrs, styleable.FaceBeautyRecyclerView)
        // Attribute index 0 of the styleable is read as a portrait flag, defaulting to true when
        // unset.
        val isPortrait = arr.getBoolean(0, true)
        arr.recycle()

        // A portrait layout scrolls horizontally and a landscape layout scrolls vertically; the
        // same orientation is passed to the spacing decorator.
        val orientation = if (isPortrait) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        layoutManager = RotationAwareLinearLayoutManager(orientation)

        // state: 1 = disabled, 2 = default, 3 = selected
        features.addAll(
            listOf(
                FaceBeautyModel("original", 2, 0, 0, 0, 0, 0,
                    R.drawable.ic_beauty_none, R.string.face_beauty_effect_original, false),
                FaceBeautyModel("fast-adjustment", 2, 0, 0, 0, 0, 0,
                    R.drawable.ic_beauty_adjust, R.string.face_beauty_effect_adjust, false),
                FaceBeautyModel("restore", 1, 0, 0, 0, 0, 0,
                    R.drawable.reload, R.string.face_beauty_effect_restore, false)
            )
        )

        toningFeatures = FaceBeautyHelper.getToningFeatures()

        faceBeautyAdapter = FaceBeautyAdapter(features).apply {
            // The adapter's listener drops clicks on views whose `isEnabled` is false; other
            // clicks are forwarded to the outer listener if one is set.
            listener = object : OnItemClickListener {
                override fun onItemClick(view: View) {
                    if (view.isEnabled) {
                        this@FaceBeautyRecyclerView.listener?.onItemClick(view)
                    }
                }
            }
        }
        setAdapter(faceBeautyAdapter)

        addItemDecoration(SpacingItemDecorator(
            resources.getDimension(R.dimen.modes_menu_item_spacing).toInt(),
            orientation))
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Overridden with a non-null return type, so the `?.` calls below always reach the adapter.
     */
    override fun getAdapter(): FaceBeautyAdapter {
        return faceBeautyAdapter
    }

    fun notifyChild(position: Int) {
        getAdapter()?.notifyItemRangeChanged(position, 1)
    }

    fun notifyAllItems() {
        getAdapter()?.notifyItemRangeChanged(0, features.size)
    }

    /**
     * Setting `notify` to false lets a caller change many states and refresh once, as
     * `updateChildrenState` does.
     */
    fun defaultChild(position: Int, notify: Boolean) {
        features[position].state = 2
        if (notify)
            notifyChild(position)
    }

    fun disableChild(position: Int, notify: Boolean) {
        features[position].state = 1
        if (notify)
            notifyChild(position)
    }

    /**
     * Only the state changes here; callers that need a redraw must notify afterwards, as
     * `updateChildrenState` does through `notifyAllItems`.
     */
    fun enableChild(position: Int) {
        features[position].state = 3
        // do not need notify
    }

    /**
     * Maps the stored value linearly from [dataMin, dataMax] to [displayMin, displayMax], and
     * falls back to 0 when the key has no setting. For example, data 0..10, display 0..100 and a
     * stored 5 give 100*5/10+0 = 50. The mapping needs dataMax to differ from dataMin, or the
     * float division is not finite. For "fast-adjustment" the same level is also written to the
     * smart-adjustment setting, so this read has a side effect.
     */
    fun getFaceBeautyUiData(type: Int): Int {
        val feature = features[type]
        var value: Int = FaceBeautyHelper.BEAUTY_FEATURE_SETTING[feature.key]
            ?.let { (SettingsManager.get(it).mValue as Number).toInt() } ?: 0
        if (SettingsHelper.isFaceBeautyManualMultiSupported()) {
            val tuningMin = feature.displayMin
            val tuningMax = feature.displayMax
            val currentTuningBase = (tuningMax - tuningMin) * 1.0f
            val rawBase = (feature.dataMax - feature.dataMin)
            val smartAdjustLevel = ((currentTuningBase * (value - feature.dataMin)) / rawBase + tuningMin).roundToInt()
            if (feature.key == "fast-adjustment")
                SettingsManager.set(SettingsManager.FACE_BEAUTY_SMART_ADJUSTMENT_LEVEL,smartAdjustLevel)
            value = (currentTuningBase * (value - feature.dataMin) / rawBase + tuningMin).roundToInt()
        }
        return value
    }

    /**
     * Reports the stored toning level as a percentage of the toning model's range, with a stored
     * -1 read as 0. For example, range 0..50 and a stored 25 give 25*100/50 = 50. A range of zero
     * or less returns 0.
     */
    fun getFaceBeautyToning(faceBeautyToningType: Int): Int {
        val faceBeautyToningModel = getToningFeature()
        val faceBeautyToningKey = FaceBeautyHelper.getToningKey(faceBeautyToningType)
        val faceBeautyToningValue = faceBeautyToningKey?.let {
            val value = SettingsManager.get(it).mValue as Int
            if (value == -1) 0 else value
        } ?: 0
        val toningValueRange = (faceBeautyToningModel.dataMax - faceBeautyToningModel.dataMin)
        if (toningValueRange > 0) {
            return (faceBeautyToningValue * 100f / toningValueRange ).roundToInt()
        }
        return 0
    }

    /**
     * Inverse of `getFaceBeautyUiData`: with display 0..100, data 0..10 and a UI value of 50, it
     * stores 10*(50-0)/100+0 = 5. When manual multi is unsupported, the value passes through
     * unchanged.
     */
    fun setFaceBeautyFeatures(name: Int, value: Int) {
        var uiValue = value
        val featureModel = features[name]
        if (SettingsHelper.isFaceBeautyManualMultiSupported()) {
            uiValue = (((featureModel.dataMax - featureModel.dataMin) * 1.0f * (uiValue- featureModel.displayMin)/
                    (featureModel.displayMax - featureModel.displayMin) + featureModel.dataMin)).roundToInt()
        }
        FaceBeautyHelper.setFaceBeautyFeatures(uiValue,featureModel.key)
    }

    /**
     * Turns a 0..100 progress into a toning level: range 50 and progress 40 give 20. Nothing is
     * written when the toning type has no key; otherwise the level, the fine-tune level and the
     * type are all saved.
     */
    fun setFaceBeautyToning(toningType: Int, progress: Int) {
        val faceBeautyToningModel = getToningFeature()
        val toningValueRange = faceBeautyToningModel.dataMax - faceBeautyToningModel.dataMin
        val toning = if (toningValueRange > 0) (toningValueRange * progress / 100f ).roundToInt() else 0
        val toningKey = FaceBeautyHelper.getToningKey(toningType)
        toningKey?.let {
            SettingsManager.set(it, toning)
            SettingsManager.set(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_LEVEL, toning)
            SettingsManager.set(SettingsManager.FACE_BEAUTY_FINETUNE_TONING_TYPE, toningType)
        }
    }

    /**
     * Index 0 is the range model and is skipped. An item is selected when the current toning type,
     * with -1 read as 0, equals `toningType - 1`; otherwise it returns to default.
     */
    fun updateToningChildState(toningType: Int) {
        if (toningType == 0)
            return
        val toningModel = toningFeatures[toningType]
        val type = FaceBeautyHelper.getFaceBeautyToningType()
        val currentToningType = if (type == -1) 0 else type
        toningModel.state = if (currentToningType == (toningType - 1)) 3 else 2
    }

    fun updateChildrenState(reset: Boolean) {
        // Covers every item except the last (restore). With `reset` set, index 1 is selected and
        // the rest return to default. The restore state is then recomputed from the settings.
        for (i in 0 until features.size - 1) {
            if (reset && i == 1) {
                enableChild(i)
            } else
                defaultChild(i,false)
        }
        notifyAllItems()
        updateRestoreState()
    }

    fun getToningFeature(): FaceBeautyModel {
        return toningFeatures[0]
    }

    fun getItemData(position: Int): FaceBeautyModel {
        return features[position]
    }

    fun getRestorePosition() : Int {
        return features.size - 1
    }

    /**
     * Swaps the adapter between the toning list and the main list.
     */
    fun changeResource(toningChildren: Boolean) {
        getAdapter()?.setData(if (toningChildren) toningFeatures else features)
    }

    /**
     * Loads cached suggested values for the current physical camera; an empty result leaves
     * everything unchanged.
     */
    fun modifyAdjustment(level:  Int, onlyBest: Boolean) {
        val physicalId = SettingsManager.get(SettingsManager.CURRENT_PHYSICAL_CAMERA_ID).mValue as String
        val suggestedValue = FaceBeautyHelper.getDefaultFeaturesFromCache(physicalId, false, onlyBest)
        if (TextUtils.isEmpty(suggestedValue))
            return
        val featuresMap = FaceBeautyHelper.parseFeatures(level,suggestedValue)
        for (item in features) {
            // Only keys present in the parsed map are updated, so the `!!` below cannot fail.
            // "fast-adjustment" keeps its own ranges.
            if (!featuresMap.containsKey(item.key))
                continue
            if ("fast-adjustment" == item.key)
                continue
            val featureData = featuresMap[item.key]!!
            item.value = featureData.value
            item.dataMin = featureData.min
            item.dataMax = featureData.max
            if (item.canParse) {
                item.default_ = item.toDisplay()
            }
        }
        // The toning list is rebuilt from the helper, and its range model gets the new data only
        // when both toning keys were parsed.
        if (featuresMap.containsKey("toning-type") &&
            featuresMap.containsKey("toning")) {
            val toningData = featuresMap["toning"]!!
            toningFeatures.clear()
            toningFeatures = FaceBeautyHelper.getToningFeatures()
            val toningFeature = toningFeatures[0]
            toningFeature.apply {
                value = toningData.value
                dataMin = toningData.min
                dataMax = toningData.max
                if (canParse) {
                    default_ = toDisplay()
                }
            }
        }
        // The parsed map is pushed to the settings in every non-empty case, including when no
        // toning data was found.
        FaceBeautyHelper.updateFeatureSettings(featuresMap)
    }

    fun updateRestoreState() {
        var needEnableLastItem = false

        // Checks only the middle items, skipping "original" at 0 and restore at the end, and stops
        // at the first item whose current value differs from its default.
        for (i in 1 until features.size - 1) {
            val feature = features[i]
            // "toning-type" counts as changed when the current type differs from its default type,
            // or when that type's toning percentage differs from the range model's default.
            val resetValue = if ("toning-type" == feature.key) {
                val resetToningValue = toningFeatures[0].default_
                val curToningType = FaceBeautyHelper.getFaceBeautyToningType()
                val resetToningType = feature.default_
                curToningType != resetToningType || getFaceBeautyToning(resetToningType) != resetToningValue
            } else (feature.default_ != getFaceBeautyUiData(i))

            if (resetValue) {
                needEnableLastItem = true
                break
            }
        }

        // Restore becomes default (2) when anything changed and disabled (1) otherwise. It is
        // redrawn only when its state actually flips.
        features[features.size - 1].run {
            val targetState = if (needEnableLastItem) 2 else 1
            if (state != targetState) {
                state = targetState
                notifyChild(features.size - 1)
            }
        }
    }

    companion object {
        /**
         * Chosen once, when the companion is first initialized; the MeiShe variant has no
         * "toning-type" or "slim-nose".
         */
        val BEAUTY_ORDER = if (SettingsHelper.isFaceBeautyMeiSheVersion()) arrayOf(
            "original",
            "fast-adjustment",
            "smoothing",
            "toning",
            "big-eyes",
            "slim-face",
            "restore"
        ) else arrayOf(
            "original",
            "fast-adjustment",
            "smoothing",
            "toning-type",
            "toning",
            "big-eyes",
            "slim-face",
            "slim-nose",
            "restore"
        )

        /**
         * Display ranges used for the sliders: "fast-adjustment" runs 1..7, "toning-type" 0..3,
         * and the rest 0..100.
         */
        val BEAUTY_FEATURE_DISPLAY_RANGE = mapOf(
            "fast-adjustment" to arrayOf(1, 7),
            "smoothing" to arrayOf(0, 100),
            "toning-type" to arrayOf(0, 3),
            "toning" to arrayOf(0, 100),
            "slim-face" to arrayOf(0, 100),
            "big-eyes" to arrayOf(0,100),
            "slim-nose" to arrayOf(0, 100)
        )

        /**
         * Icon per feature key, following the same variant split as `BEAUTY_ORDER`; both toning
         * keys share one icon.
         */
        val BEAUTY_FEATURE_DRAWABLE =
            if (SettingsHelper.isFaceBeautyMeiSheVersion()) mapOf(
                "original" to R.drawable.ic_beauty_none,
                "fast-adjustment" to R.drawable.ic_beauty_adjust,
                "smoothing" to R.drawable.ic_beauty_smoothing,
                "toning" to R.drawable.ic_beauty_toning,
                "big-eyes" to R.drawable.ic_beauty_big_eye,
                "slim-face" to R.drawable.ic_beauty_slimmer_face,
                "restore" to R.drawable.reload) else mapOf(
                "original" to R.drawable.ic_beauty_none,
                "fast-adjustment" to R.drawable.ic_beauty_adjust,
                "smoothing" to R.drawable.ic_beauty_smoothing,
                "toning-type" to R.drawable.ic_beauty_toning,
                "toning" to R.drawable.ic_beauty_toning,
                "slim-face" to R.drawable.ic_beauty_slimmer_face,
                "big-eyes" to R.drawable.ic_beauty_big_eye,
                "slim-nose" to R.drawable.ic_beauty_slimmer_nose,
                "restore" to R.drawable.reload
            )

        /**
         * Label per feature key, with the same variant split; both toning keys share one label.
         */
        val BEAUTY_FEATURE_TEXT =
            if (SettingsHelper.isFaceBeautyMeiSheVersion()) mapOf(
                "original" to R.string.face_beauty_effect_original,
                "fast-adjustment" to R.string.face_beauty_effect_adjust,
                "smoothing" to R.string.face_beauty_effect_smooth,
                "toning" to R.string.face_beauty_effect_toning,
                "big-eyes" to R.string.face_beauty_effect_eye,
                "slim-face" to R.string.face_beauty_effect_face,
                "restore" to R.string.face_beauty_effect_restore
            ) else mapOf(
                "original" to R.string.face_beauty_effect_original,
                "fast-adjustment" to R.string.face_beauty_effect_adjust,
                "smoothing" to R.string.face_beauty_effect_smooth,
                "toning-type" to R.string.face_beauty_effect_toning,
                "toning" to R.string.face_beauty_effect_toning,
                "big-eyes" to R.string.face_beauty_effect_eye,
                "slim-face" to R.string.face_beauty_effect_face,
                "slim-nose" to R.string.face_beauty_effect_nose,
                "restore" to R.string.face_beauty_effect_restore
            )
        private val TAG = FaceBeautyRecyclerView::class.simpleName
    }
}
