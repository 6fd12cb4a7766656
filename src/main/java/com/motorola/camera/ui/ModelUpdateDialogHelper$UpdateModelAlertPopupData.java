package com.motorola.camera.ui;

import com.motorola.camera.shared.ai.model.ContentAiProviderHelper$Feature;
import com.motorola.camera.ui.widgets.AlertPopup$AlertPopupData;

/**
 * Popup data that also carries which feature the model update dialog is for.
 */
public final class ModelUpdateDialogHelper$UpdateModelAlertPopupData extends AlertPopup$AlertPopupData
{
  public ContentAiProviderHelper$Feature feature;
  
  public ModelUpdateDialogHelper$UpdateModelAlertPopupData()
  {
    this.feature = null;
  }
}
