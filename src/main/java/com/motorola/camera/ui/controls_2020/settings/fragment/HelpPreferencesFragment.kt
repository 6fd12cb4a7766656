/*
 * Shows the help settings screen and controls its online-help preference by sending messages to
 * that preference's handler. On creation it sends message 1 right away on builds that are not PRC.
 * On PRC builds it sends 1 only when either of two persisted CTA permission flags is set, and
 * otherwise shows a CTA consent dialog first. Accepting the dialog saves the advance flag and
 * sends 1, declining sends 2, and a back action also sends 2.
 */
package com.motorola.camera.ui.controls_2020.settings.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util.isPrcBuild
import com.motorola.camera.ui.controls_2020.settings.preferences.OnlineHelpPreference
import com.motorola.camera3.R
import com.motorola.tools.myui.ctadialog.MotoCtaAdvanceDialog
import com.motorola.tools.myui.ctadialog.PrivacyLinkSpan

import java.util.HashMap

class HelpPreferencesFragment : BaseNestedPreferencesFragment(
        R.xml.settings_list_help_preferences, R.string.main_setting_help_ui
) {

    /**
     * Sends message 2, and nothing at all if either the preference or its handler is null.
     */
    override fun onBackInvoked() {
        val preference = findPreference<OnlineHelpPreference>(getString(
                R.string.settings_list_about_help_layout_key
        ))
        preference?.handler?.sendEmptyMessage(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate, so the preference tree from the XML is built before this
        // lookup; if the key is not found, nothing below runs.
        val preference = findPreference<OnlineHelpPreference>(getString(
                R.string.settings_list_about_help_layout_key
        ))

        preference?.let {
            // True on any build that is not PRC; those builds skip both permission reads and the
            // dialog.
            val isUserBuild = !isPrcBuild()
            val handler = it.handler
            if (isUserBuild) {
                handler.sendEmptyMessage(1)
            } else {
                val setting = SettingsManager.get(
                        SettingsManager.CTA_ALL_PERMISSIONS)!!
                // performRead loads the stored value into mPersistedValue, which is then read as a
                // Boolean.
                setting.mPersistBehavior.performRead(setting)
                val isAllPermissionsAllow = setting.mPersistBehavior.mPersistedValue as Boolean
                val advanceSetting = SettingsManager.get(
                        SettingsManager.CTA_ADVANCE_PERMISSIONS)!!
                advanceSetting.mPersistBehavior.performRead(advanceSetting)
                val isAdvanceHold = advanceSetting.mPersistBehavior.mPersistedValue as Boolean
                // Example: all-permissions false and advance true still sends 1; the dialog
                // appears only when both flags are false.
                if (isAllPermissionsAllow || isAdvanceHold) {
                    handler.sendEmptyMessage(1)
                } else {
                    showCtaAdvanceDialog(it)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val returnView = super.onCreateView(inflater, container, savedInstanceState)
        disableScrollInPreference()
        return returnView
    }

    /**
     * Builds the CTA dialog from a privacy statement whose file-name part becomes a link, plus
     * descriptions for two permission keys, then wires both buttons back to the preference's
     * handler.
     */
    private fun showCtaAdvanceDialog(preference: OnlineHelpPreference) {
        val context = preference.context
        val statementList = resources.getString(R.string.cta_privacy_statement)
        val privacyLinkpdf = getString(R.string.cta_privacy_file_name)
        val spannableString = SpannableString(statementList)
        // The span is added only when the file name occurs in the statement, and it covers one
        // extra character on each side of the first match: a name of length 5 at index 10 gives a
        // span from 9 to 16.
        if (statementList.contains(privacyLinkpdf)) {
            val startIndex = statementList.indexOf(privacyLinkpdf)
            val endIndex = startIndex + privacyLinkpdf.length
            spannableString.setSpan(PrivacyLinkSpan(context, this,
                    1), startIndex - 1, endIndex + 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        val permissionDescriptionResMap = HashMap<Int, Int>()
        permissionDescriptionResMap[1001] = R.string.cta_access_network
        permissionDescriptionResMap[1002] = R.string.cta_access_location

        val ctaDialogBuilder =
                MotoCtaAdvanceDialog(
                        ContextThemeWrapper(context, R.style.CtaTheme))
        ctaDialogBuilder.context.getString(R.string.app_name)
        ctaDialogBuilder.isOnlyPermission = false
        ctaDialogBuilder.privacyContent = spannableString
        ctaDialogBuilder.permissionHeaderDesc =
                ctaDialogBuilder.context.getString(R.string.cta_reading_guide)
        ctaDialogBuilder.setPermissionDescriptionResMap(permissionDescriptionResMap)
        // Saving true here means that later runs of onCreate on PRC builds find the advance flag
        // set and send 1 without showing the dialog.
        ctaDialogBuilder.positiveButtonClickListener = DialogInterface.OnClickListener { _, _ ->
            val setting = SettingsManager.get(SettingsManager.CTA_ADVANCE_PERMISSIONS)!!
            setting.mPersistBehavior.performWrite(setting, true)
            if (ctaDialogBuilder.isShowing) ctaDialogBuilder.dismiss()
            preference.handler.sendEmptyMessage(1)
        }
        // Unlike the positive path, message 2 is sent only while the dialog is still showing.
        ctaDialogBuilder.negativeButtonClickListener = DialogInterface.OnClickListener { _, _ ->
            if (ctaDialogBuilder.isShowing) {
                ctaDialogBuilder.dismiss()
                preference.handler.sendEmptyMessage(2)
            }
        }
        ctaDialogBuilder.show()
    }
}
