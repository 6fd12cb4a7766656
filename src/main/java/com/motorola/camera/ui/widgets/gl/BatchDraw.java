/*
 * One class serves two roles chosen by classId. For 1 its two slots hold a view size and a preview
 * size, printed by toString as a preview holder; for other ids they hold the textures to draw and
 * a scratch array of equal length. batchDraw keeps the visible textures whose onPreDraw succeeds,
 * sets up the shader once from the first listed texture, renders each kept one, then lets that
 * first texture finish. The draw-list methods lock the instance, so replacing or clearing the list
 * cannot overlap a draw.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.widgets.gl.textures.BatchDrawTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BatchDraw {
    public final int classId;
    public Object mDrawList;
    public Object mFilteredBatch;

    /**
     * classId 1 gets two empty sizes, 2 leaves both slots null, and any other id gets empty
     * texture arrays.
     */
    public BatchDraw(int i) {
        this.classId = i;
        if (i != 1) {
            if (i != 2) {
                this.mDrawList = new BatchDrawTexture[0];
                this.mFilteredBatch = new BatchDrawTexture[0];
            }
            return;
        }
        this.mDrawList = new PreviewSize();
        this.mFilteredBatch = new PreviewSize();
    }

    /**
     * Widths and heights are copied into new objects, so later changes to the arguments do not
     * reach this holder.
     */
    public BatchDraw(PreviewSize previewSize, PreviewSize previewSize2) {
        this.classId = 1;
        this.mDrawList = new PreviewSize();
        this.mFilteredBatch = new PreviewSize();
        PreviewSize viewSize = (PreviewSize) this.mDrawList;
        viewSize.width = previewSize.width;
        viewSize.height = previewSize.height;
        PreviewSize filteredSize = (PreviewSize) this.mFilteredBatch;
        filteredSize.width = previewSize2.width;
        filteredSize.height = previewSize2.height;
    }

    public final synchronized void batchDraw(float[] firstMatrix, float[] secondMatrix) {
        BatchDrawTexture[] drawList = (BatchDrawTexture[]) this.mDrawList;
        if (drawList != null) {
            if (drawList.length != 0) {
                // Setup and post-draw come from the first listed texture even when it is filtered
                // out of the batch.
                BatchDrawTexture firstTexture = ((BatchDrawTexture[]) this.mDrawList)[0];
                BatchDrawTexture[] textures = (BatchDrawTexture[]) this.mDrawList;
                int length = textures.length;
                int i = 0;
                int count = 0;
                while (i < length) {
                    BatchDrawTexture texture = textures[i];
                    if (texture != null && texture.mVisible && texture.onPreDraw()) {
                        ((BatchDrawTexture[]) this.mFilteredBatch)[count] = texture;
                        count++;
                    }
                    i++;
                }
                // When nothing passes the filter, program setup and post-draw are skipped.
                if (count > 0) {
                    Shader shader = firstTexture.onProgramSetup();
                    for (int j = 0; j < count; j++) {
                        ((BatchDrawTexture[]) this.mFilteredBatch)[j].onRender(shader, firstMatrix, secondMatrix);
                    }
                    // The scratch array is emptied after rendering so it holds no textures between
                    // frames.
                    Arrays.fill((BatchDrawTexture[]) this.mFilteredBatch, (Object) null);
                    firstTexture.onPostDraw();
                }
            }
        }
    }

    public final synchronized void clearDrawList() {
        // The old arrays are nulled before being replaced, so a list returned earlier by
        // getDrawList then shows only nulls.
        Arrays.fill((BatchDrawTexture[]) this.mDrawList, (Object) null);
        this.mDrawList = new BatchDrawTexture[0];
        Arrays.fill((BatchDrawTexture[]) this.mFilteredBatch, (Object) null);
        this.mFilteredBatch = new BatchDrawTexture[0];
    }

    public final synchronized List getDrawList() {
        // Read-only view of the current array, trailing null slots included.
        return Collections.unmodifiableList(Arrays.asList((BatchDrawTexture[]) this.mDrawList));
    }

    public final synchronized void setDrawList(ArrayList arrayList) {
        BatchDrawTexture[] currentList = (BatchDrawTexture[]) this.mDrawList;
        // toArray reuses the current array when the new list fits and otherwise allocates one of
        // exactly the list's size. Example: current length 5 and 3 new textures keep the same
        // array, with slots 3 and 4 nulled.
        BatchDrawTexture[] newList = (BatchDrawTexture[]) arrayList.toArray(currentList);
        Arrays.fill(newList, arrayList.size(), newList.length, (Object) null);
        this.mDrawList = newList;
        this.mFilteredBatch = new BatchDrawTexture[newList.length];
    }

    @Override
    public final String toString() {
        switch (this.classId) {
            case 1:
                return "PreviewHolder{mViewSize=" + ((PreviewSize) this.mDrawList) + ", mPreviewSize=" + ((PreviewSize) this.mFilteredBatch) + '}';
            default:
                return super.toString();
        }
    }
}
