/*
 * Holds the placement, visibility, alpha and touch setup for a texture drawn by a renderer.
 * Transformations live in four slots, each holding an optional scale, rotation and translation.
 * Each setter stores a value in a slot and calls applyMatrix only when the value really changed;
 * applyMatrix rebuilds the model matrix and marks the screen rect dirty, so the next getRect call
 * runs updateRect. Drawing goes through draw and drawFbo, which forward to the hooks only while
 * the texture is visible. Touch events reach onUiEvent, which hands them to a lazily created
 * TouchBehavior that calls back into the on* hooks declared here.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;

/**
 * base class for textures drawn by an {@link iRenderer}.
 */
public abstract class Texture {
    /**
     * Point (0,0) that updateRect maps through its graphics matrix to find the centre of the rect.
     */
    public static final float[] MATRIX_ORIGIN = { 0, 0 };

    /**
     * a zero vector.
     */
    public static final Vector3F EMPTY_VECTOR = new Vector3F(0, 0, 0);
    /**
     * Renderer that draws this texture; the copy constructor shares this same reference with the
     * new texture.
     */
    public final iRenderer mRenderer;

    /**
     * boolean flag indicates if the texture is visible or not
     */
    public boolean mVisible = true;

    /**
     * the model matrix which is calculated to draw this texture
     */
    public final float[] mMMatrix = new float[16];

    /**
     * Model-view-projection matrix of 16 floats; within this class only the copy constructor
     * writes it.
     */
    public final float[] mMvpMatrix = new float[16];

    /*
     * transformation slots; the one-based index used by the *At methods
     * addresses slot index - 1 (2 = pre, 3 = main, 4 = post).
     */
    public final Vector3F[] mTranslations =
            new Vector3F[4];

    /**
     * Rotation slots, indexed like mTranslations; a null slot means no rotation at that stage, and
     * applyMatrix skips it.
     */
    public final Rotation[] mRotations =
            new Rotation[4];

    /**
     * Scale slots, indexed like mTranslations; getScaleAt reports an empty slot as (1,1,1), and
     * getScaledWidth and getScaledHeight skip it.
     */
    public final Vector3F[] mScales =
            new Vector3F[4];

    /**
     * Stored by setDisplayOrientation and carried over by the copy constructor; nothing in this
     * class reads it.
     */
    public int mDisplayOrientation;

    /**
     * the current alpha of this texture.
     */
    public float mAlpha = 1.0f;

    /**
     * the {@link TouchBehavior} for this {@link Texture}
     */
    public volatile TouchBehavior mTouchBehavior;

    /**
     * Size of the source content; toString reports it and the copy constructor copies it.
     */
    public Point mSourceSize = new Point();

    /**
     * Handed out as this same object by getLayoutSize, so a caller that changes the returned point
     * changes the texture's value.
     */
    public final PointF mScaledSize = new PointF();

    /**
     * Cached screen bounds, rebuilt by updateRect while mRectDirty is set; getRect hands out
     * copies of it.
     */
    public RectWrapper mRect = new RectWrapper(new RectF());

    /**
     * Set by applyMatrix whenever a slot changes and cleared by updateRect, so the rect is
     * recomputed only after a change.
     */
    public boolean mRectDirty;

    public final void setTranslation(final Vector3F translation) {
        setTranslationAt(3, translation);
    }

    /**
     * The index is one-based, so only 1 to 4 are valid; any other value throws
     * ArrayIndexOutOfBoundsException. A null argument empties the slot. Otherwise the slot gets a
     * new Vector3F made from the argument, or an existing slot vector is set from it, so the
     * caller's object is never stored. applyMatrix runs only on a real change: passing a vector
     * equal to the stored one does nothing.
     */
    public final void setTranslationAt(final int index, final Vector3F translation) {
        final Vector3F oldTrans = mTranslations[index - 1];
        boolean changed = false;

        if (translation == null) {
            if (oldTrans != null) {
                mTranslations[index - 1] = null;
                changed = true;
            }
        } else {
            if (oldTrans == null) {
                mTranslations[index - 1] = new Vector3F(translation);
                changed = true;
            } else if (!oldTrans.equals(translation)) {
                mTranslations[index - 1].set(translation);
                changed = true;
            }
        }

        if (changed) {
            applyMatrix();
        }
    }

    /**
     * Slot-indexed forms of the *At accessors; the index is one-based as there (2 = pre,
     * 3 = main, 4 = post).
     */
    public final void setTranslation(final int index, final Vector3F translation) {
        setTranslationAt(index, translation);
    }

    public final Vector3F getTranslation(final int index) {
        return getTranslationAt(index);
    }

    public final void setRotation(final int index, final Rotation rotation) {
        setRotationAt(index, rotation);
    }

    public final Rotation getRotation(final int index) {
        return getRotationAt(index);
    }

    public final void setScale(final int index, final Vector3F scale) {
        setScaleAt(index, scale);
    }

    public final Vector3F getScale(final int index) {
        return getScaleAt(index);
    }

    /** Stage forms of the same slots, as the preview layout code writes them. */
    public final void setStageScale(final int index, final Vector3F scale) {
        setScaleAt(index, scale);
    }

    public final void setStageRotation(final int index, final Rotation rotation) {
        setRotationAt(index, rotation);
    }

    public final void setStageTranslation(final int index, final Vector3F translation) {
        setTranslationAt(index, translation);
    }

    /**
     * Returns a fresh vector, so changing it does not move the texture; a change must go back
     * through setPostTranslation.
     */
    public Vector3F getPostTranslation() {
        return getTranslationAt(4);
    }

    /**
     * translate values by passing new object.
     * 
     * @param postTranslation
     */
    public void setPostTranslation(final Vector3F postTranslation) {
        setTranslationAt(4, postTranslation);
    }


    /**
     * Follows the same rules as setTranslationAt: a one-based index of 1 to 4, null clears the
     * slot, an equal value leaves the matrix untouched, and a new value goes into a Rotation owned
     * by this texture.
     */
    public final void setRotationAt(final int index, final Rotation rotation) {
        final Rotation oldRotation = mRotations[index - 1];
        boolean changed = false;

        if (rotation == null) {
            if (oldRotation != null) {
                mRotations[index - 1] = null;
                changed = true;
            }
        } else {
            if (oldRotation == null) {
                mRotations[index - 1] = new Rotation(rotation);
                changed = true;
            } else if (!oldRotation.equals(rotation)) {
                mRotations[index - 1].set(rotation);
                changed = true;
            }
        }

        if (changed) {
            applyMatrix();
        }
    }


    public final void setPostRotation(final Rotation rotation) {
        setRotationAt(4, rotation);
    }

    public final void setPostRotation(final float rot, final float pivotX, final float pivotY) {
        setRotationAt(4, new Rotation(rot, 0, pivotX, pivotY));
    }

    public final Vector3F getTranslation() {
        return getTranslationAt(3);
    }

    /**
     * Always returns a new vector: (0,0,0) for an empty slot, otherwise one set from the slot, so
     * callers may modify the result freely.
     */
    public final Vector3F getTranslationAt(final int index) {
        final Vector3F trans = new Vector3F(EMPTY_VECTOR);
        final Vector3F oldTrans = mTranslations[index - 1];
        if (oldTrans != null) {
            trans.set(oldTrans);
        }
        return trans;
    }

    /**
     * Returns a Rotation from the no-argument constructor, set from the slot when the slot is
     * filled; the slot object itself is never handed out.
     */
    public final Rotation getRotationAt(final int index) {
        final Rotation rot = new Rotation();
        final Rotation oldRot = mRotations[index - 1];
        if (oldRot != null) {
            rot.set(oldRot);
        }
        return rot;
    }

    /**
     * translate values by passing new object.
     * 
     * @param preRotation
     */
    public final void setPreRotation(final Rotation preRotation) {
        setRotationAt(2, preRotation);
    }

    public void setPreRotation(final float rot, final float pivotX, final float pivotY,
            final float pivotZ) {
        setRotationAt(2, new Rotation(rot, pivotX, pivotY, pivotZ));
    }

    public final Rotation getPreRotation() {
        return getRotationAt(2);
    }

    /**
     * applys rotation by given degree around the given pivots.
     * 
     * @param rotation
     */
    public final void setRotation(final Rotation rotation) {
        setRotationAt(3, rotation);
    }

    public final void setRotation(final float rot, final float pivotX, final float pivotY,
            final float pivotZ) {
        setRotationAt(3, new Rotation(rot, pivotX, pivotY, pivotZ));
    }

    /**
     * @return the scaling attribute at {@code index}, or a neutral scale if none is set.
     */
    public final Vector3F getScaleAt(final int index) {
        // The neutral scale (1,1,1) is returned when the slot is empty, so callers can use the
        // result without a null check.
        final Vector3F preScale = new Vector3F(1, 1, 1);
        final Vector3F oldScale = mScales[index - 1];
        if (oldScale != null) {
            preScale.set(oldScale);
        }
        return preScale;
    }


    /**
     * Uses a one-based index of 1 to 4 like setTranslationAt; null empties the slot, and
     * applyMatrix runs only on an actual change.
     */
    public final void setScaleAt(final int index, final Vector3F scale) {
        final Vector3F oldScale = mScales[index - 1];
        boolean changed = false;

        if (scale == null) {
            if (oldScale != null) {
                mScales[index - 1] = null;
                changed = true;
            }
        } else {
            if (oldScale == null) {
                mScales[index - 1] = new Vector3F(scale);
                changed = true;
            } else if (!oldScale.equals(scale)) {
                mScales[index - 1].set(scale);
                changed = true;
            }
        }

        if (changed) {
            applyMatrix();
        }
    }

    /**
     * scales the texture by given x,y values.
     * 
     * @param preScaleX
     * @param preScaleY
     */
    public final void setPreScale(final float preScaleX, final float preScaleY) {
        // z is fixed at 1, so depth is left unscaled.
        setScaleAt(2, new Vector3F(preScaleX, preScaleY, 1));
    }

    public final void setPreTranslation(final float x, final float y, final float z) {
        setTranslationAt(2, new Vector3F(x, y, z));
    }


    public void setScale(final float scaleX, final float scaleY) {
        setScaleAt(3, new Vector3F(scaleX, scaleY, 1));
    }

    public final Vector3F getPostScale() {
        return getScaleAt(4);
    }

    public void setPostScale(final float scaleX, final float scaleY, final float scaleZ) {
        setScaleAt(4, new Vector3F(scaleX, scaleY, scaleZ));
    }

    public final void setPostScale(final Vector3F postScale) {
        setScaleAt(4, postScale);
    }

    /**
     * Empties every rotation slot and always rebuilds the matrix, even when the slots were already
     * empty; clearTranslation and clearScale below do the same for their slots.
     */
    public void clearRotation() {
        for (int i = 0; i < mRotations.length; i++) {
            mRotations[i] = null;
        }

        applyMatrix();
    }

    public final void clearTranslation() {
        for (int i = 0; i < mTranslations.length; i++) {
            mTranslations[i] = null;
        }

        applyMatrix();
    }

    public final void clearScale() {
        for (int i = 0; i < mScales.length; i++) {
            mScales[i] = null;
        }

        applyMatrix();
    }

    /**
     * @param texture
     */
    public Texture(final Texture texture) {
        // Builds an independent copy: the matrices are copied element by element and each filled
        // slot gets its own new object, so later setters on either texture leave the other alone.
        // mTouchBehavior is not copied, so the copy creates its own on first use.
        mRenderer = texture.mRenderer;

        mVisible = texture.mVisible;
        System.arraycopy(texture.mMMatrix, 0, mMMatrix, 0, texture.mMMatrix.length);

        System.arraycopy(texture.mMvpMatrix, 0, mMvpMatrix, 0, texture.mMvpMatrix.length);

        for (int i = 0; i < texture.mTranslations.length; i++) {
            if (texture.mTranslations[i] != null) {
                mTranslations[i] = new Vector3F(texture.mTranslations[i]);
            }
        }

        for (int i = 0; i < texture.mRotations.length; i++) {
            if (texture.mRotations[i] != null) {
                mRotations[i] = new Rotation(texture.mRotations[i]);
            }
        }

        for (int i = 0; i < texture.mScales.length; i++) {
            if (texture.mScales[i] != null) {
                mScales[i] = new Vector3F(texture.mScales[i]);
            }
        }

        mDisplayOrientation = texture.mDisplayOrientation;

        mAlpha = texture.mAlpha;
        mRectDirty = texture.mRectDirty;
        // Copies the edges into this texture's own RectF instead of sharing the wrapper.
        mRect.mRectF.set(texture.mRect.mRectF);
        mSourceSize.set(texture.mSourceSize.x, texture.mSourceSize.y);
        mScaledSize.set(texture.mScaledSize.x, texture.mScaledSize.y);
    }

    /**
     * creates a new texture with given parameters.
     */
    public Texture(final iRenderer renderer) {
        // All slots start empty, and mMMatrix stays all zeros until the first applyMatrix call.
        mRenderer = renderer;
    }

    /**
     * Sets or clears one bit in the touch flags, creating the TouchBehavior first if needed; while
     * no touch bit is set, TouchBehavior.onTouch ignores every event.
     */
    public void setClickable(final boolean clickable) {
        final TouchBehavior touchBehavior = getTouchBehavior();
        if (clickable) {
            touchBehavior.mFlags |= TouchBehavior.CLICKABLE;
        } else {
            touchBehavior.mFlags &= ~TouchBehavior.CLICKABLE;
        }
    }

    public void setDraggable(final boolean draggable) {
        final TouchBehavior touchBehavior = getTouchBehavior();
        if (draggable) {
            touchBehavior.mFlags |= TouchBehavior.DRAGGABLE;
        } else {
            touchBehavior.mFlags &= ~TouchBehavior.DRAGGABLE;
        }
    }

    public final void setLongClickable(final boolean longClickable) {
        final TouchBehavior touchBehavior = getTouchBehavior();
        if (longClickable) {
            touchBehavior.mFlags |= TouchBehavior.LONG_CLICKABLE;
        } else {
            touchBehavior.mFlags &= ~TouchBehavior.LONG_CLICKABLE;
        }
    }

    /**
     * Resets the press to UNPRESSED, lets the behavior's owner redraw, and drops a pending tap
     * check; pending long-press or drag runnables stay queued.
     */
    public void cancelTouch() {
        final TouchBehavior touchBehaviour = getTouchBehavior();
        touchBehaviour.mPressedState = TouchBehavior.UNPRESSED;
        touchBehaviour.mOwner.updateDrawableState();
        touchBehaviour.removeTapCallback();
    }

    public void setDisplayOrientation(final int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    /**
     * Skips onDraw entirely while mVisible is false; the matrices are passed on unchanged.
     */
    public void draw(final float[] vpMatrix, final float[] mMatrix) {
        if (mVisible) {
            onDraw(vpMatrix, mMatrix);
        }
    }

    public void onPreDraw(final float[] vpMatrix, final float[] mMatrix) {
    }

    public abstract void onDraw(final float[] vpMatrix, final float[] mMatrix);


    /**
     * Uses the same visibility gate as draw, for the onDrawFbo hook.
     */
    public void drawFbo(final float[] vpMatrix, final float[] mMatrix) {
        if (mVisible) {
            onDrawFbo(vpMatrix, mMatrix);
        }
    }

    public void onDrawFbo(final float[] vpMatrix, final float[] mMatrix) {
    }

    /**
     * @return the scaled size of this {@link Texture}.
     */
    public PointF getLayoutSize() {
        return mScaledSize;
    }

    /**
     * Starts from a width of 2 and multiplies in the x scale of every filled slot; for example, a
     * pre scale of 0.5 and a main scale of 3 give 2 * 0.5 * 3 = 3. Rotations play no part here;
     * updateRect swaps width and height itself.
     */
    public float getScaledWidth() {
        float width = 2.0f;
        for (final Vector3F sc : mScales) {
            if (sc != null) {
                width *= sc.x;
            }
        }
        return width;
    }

    /**
     * Works like getScaledWidth, but with the y scales.
     */
    public float getScaledHeight() {
        float height = 2.0f;
        for (final Vector3F sc : mScales) {
            if (sc != null) {
                height *= sc.y;
            }
        }
        return height;
    }

    /**
     * @return a copy of the bounds of this {@link Texture} on screen, recalculated
     *         first if the transformations have changed
     */
    public synchronized RectWrapper getRect() {
        // Recomputes lazily under the lock, so a change made by applyMatrix shows up on the next
        // call.
        if (mRectDirty) {
            updateRect();
        }
        // Returns a new wrapper, so callers such as TouchBehavior can inset it without altering
        // mRect.
        return new RectWrapper(mRect.mRectF.left, mRect.mRectF.top,
                mRect.mRectF.right, mRect.mRectF.bottom);
    }

    /**
     * Finds the centre by mapping the origin through a graphics matrix built from the translation
     * and rotation slots, then spans that centre by half the scaled width and height. Each matrix
     * step is applied only when its value is non-neutral.
     */
    public final void updateRect() {
        final android.graphics.Matrix matrix = new android.graphics.Matrix();

        // get transformations from our preference objects for better usability.
        final Rotation preRot = getPreRotation();
        final Rotation postRot = getRotationAt(4);
        final Rotation rot = getRotationAt(3);
        final Vector3F preTrans = getTranslationAt(2);
        final Vector3F transV = getTranslation();
        final Vector3F postTrans = getPostTranslation();

        // generate transformation matrix
        if (!EMPTY_VECTOR.equals(preTrans)) {
            matrix.preTranslate(preTrans.x, preTrans.y);
        }

        if (rot.mRot != 0) {
            matrix.setRotate(-rot.mRot, rot.mX, rot.mY);
        }

        if (!EMPTY_VECTOR.equals(transV)) {
            matrix.setTranslate(transV.x, transV.y);
        }

        if (postRot.mRot != 0) {
            matrix.postRotate(postRot.mRot, postRot.mX, postRot.mY);
        }

        if (!EMPTY_VECTOR.equals(postTrans)) {
            matrix.postTranslate(postTrans.x, postTrans.y);
        }

        float[] values = new float[2];
        matrix.mapPoints(values, MATRIX_ORIGIN);

        /*
         * check if the pre and post rotations add up to a multiple of 180
         * degree. otherwise width and height switch their roles in the
         * calculation of the rect
         */
        boolean keepsOrientation = (Math.abs((preRot.mRot + postRot.mRot) % 180) < 0.001f);

        final float width = getScaledWidth();
        final float height = getScaledHeight();

        // Example: a pre rotation of 90 and a post rotation of 0 give 90 % 180 = 90, so
        // orientation is not kept, and a texture 4 wide and 2 high gets dx = 1 and dy = 2. With
        // 180 in total, dx = 2 and dy = 1.
        final float dx = keepsOrientation ? width / 2.0f : height / 2.0f;
        final float dy = keepsOrientation ? height / 2.0f : width / 2.0f;

        // The top is the centre y plus dy and the bottom is the centre y minus dy, so top holds
        // the larger value; clearing mRectDirty lets getRect reuse this result.
        mRect.mRectF.set(values[0] - dx, values[1] + dy, values[0] + dx, values[1] - dy);
        mRectDirty = false;
    }

    /**
     * Synchronized like the alpha accessors, so the flag written here is seen by other threads
     * calling isVisible.
     */
    public synchronized void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public final synchronized boolean isVisible() {
        return mVisible;
    }

    public abstract void loadTexture();

    public abstract void unloadTexture();


    public void onSingleTap(final PointF point, final long eventTime, final long downTime) {
    }

    public void onLongPress(final boolean pressed, final PointF pivot) {
    }

    /**
     * @return text attribute of the {@link Texture}.
     */
    public String getText() {
        // The base texture reports empty text.
        return ""; //$NON-NLS-1$
    }

    public void onDrag(final boolean drag, final PointF origin, final PointF raw,
            final Vector3F pivot) {
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("sourceSize:").append(mSourceSize);
        stringBuilder.append(" scaledSize:").append(mScaledSize);
        stringBuilder.append(" visible:").append(mVisible);
        stringBuilder.append(" alpha:").append(mAlpha);
        return stringBuilder.toString();
    }

    public void setPostTranslation(final float x, final float y, final float z) {
        setTranslationAt(4, new Vector3F(x, y, z));
    }

    public final synchronized float getAlpha() {
        return mAlpha;
    }

    /**
     * set the alpha value of the texture. which will be applied by fragment
     * shader to all drawn pixels. values should be between 0 and 1.
     */
    public synchronized void setAlpha(final float alpha) {
        mAlpha = alpha;
    }

    /**
     * implements necessary steps to restore previous drawable state.
     */
    public void updateDrawableState() {
    }

    /**
     * Hidden textures never consume events; visible ones let their TouchBehavior decide, and it
     * returns false while no touch flag is set.
     */
    public boolean onUiEvent(final MotionEvent event) {
        if (mVisible) {
            return getTouchBehavior().onTouch(event);
        }

        return false;
    }

    /**
     * @return the {@link TouchBehavior} of {@code this} {@link Texture}, created
     *         lazily
     */
    public final TouchBehavior getTouchBehavior() {
        // Double-checked creation: the volatile field lets the unlocked first read see a fully
        // built behavior, and the second check under the lock stops two threads from each creating
        // one. The new behavior's owner and its hit-test texture are both this texture.
        if (mTouchBehavior == null) {
            synchronized (this) {
                if (mTouchBehavior == null) {
                    mTouchBehavior = new TouchBehavior(this);
                    mTouchBehavior.mTouchTexture = this;
                }
            }
        }
        return mTouchBehavior;
    }

    public boolean isSelected() {
        return false;
    }

    public void onTouchUp() {
    }

    public void onTouchDown(final long onDownTime, final PointF onDownLoc) {
    }

    public void onChangePosition(final PointF touchLoc) {
    }

    /**
     * rebuilds the model matrix from the scale, rotation and translation slots
     * and marks the rect as dirty.
     */
    public final synchronized void applyMatrix() {
        // Starts from the identity each time, so the result depends only on the current slots.
        Matrix.setIdentityM(mMMatrix, 0);

        // Goes through the slots in index order. Inside each slot it applies scale, then rotation,
        // then translation, and each step is multiplied on the left, so later steps act on the
        // already transformed result. Example: a slot scale of x 2 followed by a slot translation
        // of x 1 takes the vertex (1,0,0) to (2,0,0) and then to (3,0,0).
        for (int i = 0; i < mScales.length; i++) {
            final Vector3F sc = mScales[i];
            if (sc != null) {
                Texture.scale(mMMatrix, sc.x, sc.y, sc.z);
            }

            final Rotation rot = mRotations[i];
            if (rot != null) {
                Texture.rotate(mMMatrix, rot.mRot, rot.mX, rot.mY, rot.mZ);
            }

            Vector3F translate = mTranslations[i];
            if (translate != null) {
                Texture.translate(mMMatrix, translate.x, translate.y, translate.z);
            }
        }

        // Defers the screen-rect update until getRect is next called.
        mRectDirty = true;
    }

    /**
     * Builds a translation on an identity matrix and multiplies it on the left of matrix, writing
     * back into matrix; rotate and scale below follow the same pattern.
     */
    public static void translate(final float[] matrix, float x, float y, float z) {
        final float[] tmpM = new float[16];
        Matrix.setIdentityM(tmpM, 0);
        Matrix.translateM(tmpM, 0, x, y, z);
        Matrix.multiplyMM(matrix, 0, tmpM, 0, matrix, 0);
    }

    public static void rotate(final float[] matrix, float rot, float x, float y, float z) {
        final float[] tmpM = new float[16];

        Matrix.setIdentityM(tmpM, 0);
        Matrix.rotateM(tmpM, 0, rot, x, y, z);
        Matrix.multiplyMM(matrix, 0, tmpM, 0, matrix, 0);
    }

    public static void scale(final float[] matrix, float x, float y, float z) {
        final float[] tmpM = new float[16];

        Matrix.setIdentityM(tmpM, 0);
        Matrix.scaleM(tmpM, 0, x, y, z);
        Matrix.multiplyMM(matrix, 0, tmpM, 0, matrix, 0);
    }

    /**
     * The result becomes matrix * source: the identity is multiplied by source, then by matrix on
     * the left, so source applies first and matrix after it.
     */
    public static void multiplyMatrix(final float[] result, final float[] source,
            final float[] matrix) {
        Matrix.setIdentityM(result, 0);
        Matrix.multiplyMM(result, 0, source, 0, result, 0);
        Matrix.multiplyMM(result, 0, matrix, 0, result, 0);
    }

    /**
     * Yields matrix2 * matrix * source, with source applied first and matrix2 last.
     */
    public static void multiplyMatrix(final float[] result, final float[] source,
            final float[] matrix, final float[] matrix2) {
        Matrix.setIdentityM(result, 0);
        Matrix.multiplyMM(result, 0, source, 0, result, 0);
        Matrix.multiplyMM(result, 0, matrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, matrix2, 0, result, 0);
    }

    /**
     * maps {@code event} using the inverse of the texture's transformations.
     * 
     * @param event
     * @return a {@code motionEvent} describe the motion events before those
     *         transformations.
     */
    public final MotionEvent undoMotionEventTransforms(MotionEvent event) {
        // obtain gives a new event, so the incoming one is left untransformed; the caller owns the
        // returned event.
        final MotionEvent mappedEvent = MotionEvent.obtain(event);
        mappedEvent.transform(getEventTransformationMatrix());
        return mappedEvent;
    }

    /**
     * Builds a graphics matrix from the reciprocal scales, negated translations and negated
     * rotations of slots 2 to 4 (array indices 1 to 3); slot 1 is never read. A zero scale
     * component makes its reciprocal infinite.
     */
    public final android.graphics.Matrix getEventTransformationMatrix() {
        android.graphics.Matrix matrix = new android.graphics.Matrix();

        Vector3F preScale = mScales[1];
        if (preScale != null) {
            matrix.postScale(1.0f / preScale.x, 1.0f / preScale.y);
        }

        Vector3F scale = mScales[2];
        if (scale != null) {
            matrix.setScale(1.0f / scale.x, 1.0f / scale.y);
        }

        Vector3F postScale = mScales[3];
        if (postScale != null) {
            matrix.preScale(1.0f / postScale.x, 1.0f / postScale.y);
        }

        Vector3F preTranslate = mTranslations[1];
        if (preTranslate != null) {
            matrix.postTranslate(-preTranslate.x, -preTranslate.y);
        }

        Vector3F translate = mTranslations[2];
        if (translate != null) {
            matrix.setTranslate(-translate.x, -translate.y);
        }

        Vector3F postTranslate = mTranslations[3];
        if (postTranslate != null) {
            matrix.preTranslate(-postTranslate.x, -postTranslate.y);
        }

        Rotation preRotation = mRotations[1];
        if (preRotation != null) {
            matrix.postRotate(-preRotation.mRot, preRotation.mX, preRotation.mY);
        }

        Rotation rotation = mRotations[2];
        if (rotation != null) {
            matrix.setRotate(-rotation.mRot, rotation.mX, rotation.mY);
        }

        Rotation postRotation = mRotations[3];
        if (postRotation != null) {
            matrix.preRotate(-postRotation.mRot, postRotation.mX, postRotation.mY);
        }

        return matrix;
    }
}
