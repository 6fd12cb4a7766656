/*
 * A GL component that draws nothing and exists only to write an XML snapshot of the visible GL
 * components. loadTextures registers it for UX_DUMP notifications, and unloadTextures removes it
 * once textures were initialised. onUpdate reacts only on KPI builds while no dump is running,
 * posting dump to the renderer's GL thread. dump walks the texture manager's component map and
 * writes a hierarchy of node elements, built by parseComponent, to a file in the app's external
 * files directory. The volatile mFileName and mRunning are shared between the thread calling
 * onUpdate and the GL thread.
 */
package com.motorola.camera.ui.uicomponents;

import android.graphics.PointF;
import android.util.ArraySet;
import android.util.Log;
import android.util.Xml;

import com.motorola.camera.CameraApp;

import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.TextureManager;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public final class UxDumpGlComponent extends iGlComponent implements Notifier.Listener
{
    /**
     * Name of the output file; stateChanged resets it to this value each time an idle state is
     * entered.
     */
    public volatile String mFileName = "mainscreen_dump.xml";
    /**
     * True while dump runs on the GL thread; onUpdate reads it, so a notification arriving during
     * a dump posts nothing.
     */
    public volatile boolean mRunning;
    public int mChildIndex;
    public int mIndex;
    /**
     * A single Runnable, reused for every post to the GL thread.
     */
    public final Runnable mRunnable = this::dump;

    public UxDumpGlComponent(iRenderer renderer, TextureManager texMgr)
    {
        super(renderer, texMgr);
    }

    @Override
    public final Collection getStatesToListenFor()
    {
        Set states = new ArraySet();
        states.addAll(StateHelper.STATE_KEYS_IDLE);

        return states;
    }

    @Override
    public final String getTag()
    {
        return "javaClass";
    }

    @Override
    public final boolean loadTextures()
    {
        // Registration happens here rather than in the constructor, so notifications arrive only
        // once textures are loaded; unloadTextures undoes it.
        Notifier.addListener(Notifier.TYPE.UX_DUMP, this);

        return true;
    }

    @Override
    public final void onDraw(float[] vpMatrix, float[] mvpMatrix, float[] positionMatrix)
    {
        // Nothing is drawn
    }

    @Override
    public final boolean onPreDraw(float[] vpMatrix, float[] mvpMatrix, float[] positionMatrix)
    {
        return false;
    }

    @Override
    public final void onSurfaceChanged(PreviewSize sizePreview, PreviewSize surfaceViewSize)
    {
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object extra)
    {
        // Needs a KPI build, no dump in progress and the UX_DUMP type. The cast assumes mRenderer
        // is a SurfaceTextureRenderer.
        if (Util.KPI && !mRunning && type == Notifier.TYPE.UX_DUMP)
        {
            ((SurfaceTextureRenderer)mRenderer).runOnGlThread(mRunnable);
        }
    }

    public final void parseComponent(iGlComponent component, XmlSerializer serializer,
            int index, Vector3F position) throws IOException
    {
        // Opens a node and leaves it open; the caller must end it, as dump does after each call.
        // Example of the centred bounds: touch coordinates (540, 1200) and layout size (200, 100)
        // give "[440,1150][640,1250]", and the int casts drop fractional pixels.
        serializer.startTag(null, "node");
        serializer.attribute(null, "index", String.valueOf(index));
        serializer.attribute(null, "resource-id", component.getClass().getSimpleName());
        serializer.attribute(null, "text", "");
        serializer.attribute(null, "class", component.getClass().getName());
        serializer.attribute(null, "content-desc", component.getClass().getSimpleName());
        serializer.attribute(null, "selected", "false");
        PointF touchCoords = GlToolBox.convertToTouchCoords(position, mViewSize);
        float x = touchCoords.x - component.getLayoutSize().x / 2;
        float y = touchCoords.y - component.getLayoutSize().y / 2;
        float y2 = touchCoords.y + component.getLayoutSize().y / 2;
        serializer.attribute(null, "bounds", new StringBuffer("[").append((int)x)
                .append(",").append((int)y).append("][")
                .append((int)(touchCoords.x + component.getLayoutSize().x / 2))
                .append(",").append((int) y2).append("]").toString());
    }

    public final void parseRectTexture(String identifier, Texture texture,
            XmlSerializer serializer, int index,Vector3F position) throws IOException
    {
        // Like parseComponent, this leaves the node open for the caller, but it takes position as
        // the top-left corner. Example: touch (100, 200) with size (50, 30) gives
        // "[100,200][150,230]".
        serializer.startTag(null, "node");
        serializer.attribute(null, "index", String.valueOf(index));
        serializer.attribute(null, "resource-id", identifier);
        serializer.attribute(null, "text", texture.getText());
        serializer.attribute(null, "class", texture.getClass().getName());
        serializer.attribute(null, "content-desc", "");
        serializer.attribute(null, "selected", String.valueOf(texture.isSelected()));
        PointF touchCoords = GlToolBox.convertToTouchCoords(position, mViewSize);
        float x = touchCoords.x;
        float y = touchCoords.y;
        float x2 = touchCoords.x + texture.getLayoutSize().x;
        float y2 = touchCoords.y + texture.getLayoutSize().y;
        serializer.attribute(null, "bounds", new StringBuffer("[").append((int) x)
                .append(",").append((int) y).append("][").append((int) x2)
                .append(",").append((int) y2).append("]").toString());
    }

    /**
     * Runs on the GL thread: writes one node per loaded GL component into mFileName under the
     * app's external files folder. Components carry no position of their own, so each node is
     * centred on the GL origin with its layout size.
     */
    public final void dump()
    {
        mRunning = true;
        mIndex = 0;
        mChildIndex = 0;
        // FileOutputStream opens without append, so each dump replaces the previous file of the
        // same name.
        File file = new File(CameraApp.sInstance.getExternalFilesDir(null), mFileName);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "hierarchy");
            // Nodes follow the iteration order of mComponents' values. mIndex rises only for nodes
            // actually written, so indexes run 0, 1, 2 without gaps even when hidden components
            // are skipped.
            for (Object component : ((TextureManager) mTextureManager).mComponents.values())
            {
                if (component == this || !((iGlComponent) component).isVisible())
                {
                    continue;
                }
                parseComponent((iGlComponent) component, serializer, mIndex++, new Vector3F(0, 0, 0));
                serializer.endTag(null, "node");
            }
            serializer.endTag(null, "hierarchy");
            serializer.endDocument();
        }
        catch (IOException e)
        {
            Log.e(getTag(), "UX dump failed", e);
        }
        finally
        {
            // Cleared in finally so that a failed or throwing dump still lets the next UX_DUMP
            // notification start a new one.
            mRunning = false;
        }
    }

    @Override
    public final void stateChanged(ChangeEvent change)
    {
        if (change.isEntering(StateHelper.STATE_KEYS_IDLE))
        {
            mFileName = "mainscreen_dump.xml";
        }
    }

    @Override
    public final void unloadTextures()
    {
        // If textures were never initialised, it returns without removing the listener.
        if (!isTexInitialized())
        {
            return;
        }
        Notifier.removeListener(Notifier.TYPE.UX_DUMP, this);
    }

}
