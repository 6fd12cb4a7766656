/*
 * Builds the GL cells of the camera mode slider and their text labels, and holds a fixed sequence
 * of mode ids. createSlider walks the saved slider ids. It looks up each id's icon and label
 * resource in the mode setting and turns each into a BitmapTextCell labelled by getModeText. Ids
 * without an icon get no cell and are pruned from the saved slider. Both methods cast the renderer
 * to SurfaceTextureRenderer, so they only work with that renderer type.
 */
package com.motorola.camera.ui.widgets.gl.textures.modes;

import android.content.Context;

import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.ModeSettingsHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ModeUtils
{
    /**
     * Mode ids in a fixed sequence, filled once in the static block. The list is raw and public,
     * so readers must treat the entries as Integer.
     */
    public static final ArrayList MODES_ORDER;

    static {
        (MODES_ORDER = new ArrayList()).add(0);
        ModeUtils.MODES_ORDER.add(6);
        ModeUtils.MODES_ORDER.add(18);
        ModeUtils.MODES_ORDER.add(16);
        ModeUtils.MODES_ORDER.add(12);
        ModeUtils.MODES_ORDER.add(24);
        ModeUtils.MODES_ORDER.add(31);
        ModeUtils.MODES_ORDER.add(19);
        ModeUtils.MODES_ORDER.add(2);
        ModeUtils.MODES_ORDER.add(9);
        ModeUtils.MODES_ORDER.add(29);
        ModeUtils.MODES_ORDER.add(35);
        ModeUtils.MODES_ORDER.add(4);
        ModeUtils.MODES_ORDER.add(39);
        ModeUtils.MODES_ORDER.add(40);
        ModeUtils.MODES_ORDER.add(41);
        ModeUtils.MODES_ORDER.add(47);
        ModeUtils.MODES_ORDER.add(48);
        ModeUtils.MODES_ORDER.add(50);
        ModeUtils.MODES_ORDER.add(49);
        ModeUtils.MODES_ORDER.add(1);
        ModeUtils.MODES_ORDER.add(34);
        ModeUtils.MODES_ORDER.add(3);
        ModeUtils.MODES_ORDER.add(13);
        ModeUtils.MODES_ORDER.add(36);
        ModeUtils.MODES_ORDER.add(38);
    }
    
    /**
     * Returns one cell per slider id that has an icon, in slider order, and mTag holds the mode id
     * so a cell maps back to its mode. The flag b goes to the cell as is and, inverted, to
     * getModeText, so b false gives 16-unit labels and b true gives 12-unit ones.
     */
    public static ArrayList<BitmapTextCell> createSlider(final iRenderer iRenderer, final boolean b) {
        final Setting value = SettingsManager.get(SettingsManager.MODE);
        final ArrayList<Integer> slider = ModeSettingsHelper.getSlider(false);
        final ArrayList<BitmapTextCell> list = new ArrayList<BitmapTextCell>();
        final Iterator<Integer> iterator = slider.iterator();
        int n = -1;
        while (iterator.hasNext()) {
            final int intValue = iterator.next();
            final Integer androidIcon = value.getAndroidIcon(intValue);
            if (androidIcon == null) {
                // Mode without an icon: remembered so it can be dropped from the saved slider
                n = intValue;
            }
            else {
                final int string = value.getString(intValue);
                final BitmapTextCell bitmapTextCell = new BitmapTextCell(iRenderer, getModeText(iRenderer, string, !b), (int)androidIcon, true, b);
                bitmapTextCell.mUnSelectedColor = -1;
                // Selected cells take the primary colour from the renderer's colour set.
                bitmapTextCell.mSelectedColor = ((SurfaceTextureRenderer)iRenderer).getColors().primaryMain;
                bitmapTextCell.mTag = intValue;
                list.add(bitmapTextCell);
            }
        }
        // Integer.valueOf makes this remove by value, since remove(int) would treat the id as an
        // index. The slider is saved again only when an entry was actually removed.
        if (n != -1 && slider.remove(Integer.valueOf(n))) {
            ModeSettingsHelper.saveSlider(slider);
        }
        return list;
    }
    
    public enum GridFlag
    {
        SLIDER_TOUCH_DOWN,
        MENU_TOUCH_DOWN,
        DONE_TOUCH_DOWN,
        LIST_MOVING,
        LIST_LONG_PRESS,
        CELL_MOVING,
        CELL_OUT_SLIDER
    }
    
    /**
     * A resource id of -1 yields an empty label; any other id is read as text through the
     * application context. Padding is 4 dp from the layout manager's surface density. The shadow
     * has a radius of one density unit and no offset.
     */
    public static TextTexture getModeText(final iRenderer iRenderer, final int n, final boolean b) {
        final Context sInstance = CameraApp.sInstance;
        String string;
        if (n == -1) {
            string = "";
        }
        else {
            string = sInstance.getResources().getText(n).toString();
        }
        final TextTexture textTexture = new TextTexture(iRenderer, string, (float)(b ? 16 : 12), -1, 0);
        textTexture.mPadding = (int)(((LayoutManager)((SurfaceTextureRenderer)iRenderer).getLayoutManager()).mSurfaceDensity * 4.0f);
        textTexture.setShadowLayer(((SurfaceTextureRenderer)iRenderer).getSurfaceDensity(), 0.0f, 0.0f, ((SurfaceTextureRenderer)iRenderer).getColors().sliderShadow);
        return textTexture;
    }
}
