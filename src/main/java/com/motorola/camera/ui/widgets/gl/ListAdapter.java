package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.ui.widgets.gl.textures.Texture;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List of textures that notifies its observers whenever its content changes.
 */
public final class ListAdapter extends CopyOnWriteArrayList<Texture> {

    /**
     * Storage of data change observers
     */
    public final LinkedList<ListAdapter.DataSetObserver> mObservers = new LinkedList<>();

    /**
     * Adds a texture and notifies the observers
     *
     * @param index   order at which texture is added
     * @param texture concrete texture for insertion
     */
    @Override
    public final void add(int index, Texture texture) {
        super.add(index, texture);
        notifyDataSetChanged();
    }

    /**
     * Removes a texture and notifies the observers
     *
     * @param index at which texture is removed
     */
    @Override
    public final Texture remove(int index) {
        Texture remove = super.remove(index);
        notifyDataSetChanged();
        return remove;
    }

    /**
     * Removes a texture and notifies the observers
     *
     * @param element texture to remove
     */
    @Override
    public final synchronized boolean remove(Object element) {
        // The observers are notified even when nothing was removed.
        boolean remove = super.remove(element);
        notifyDataSetChanged();
        return remove;
    }

    /**
     * Adds a texture and notifies the observers if it was added
     *
     * @param texture concrete texture for addition
     */
    @Override
    public final boolean add(Texture texture) {
        boolean add = super.add(texture);
        if (add) {
            notifyDataSetChanged();
        }
        return add;
    }

    /**
     * Adds textures and notifies the observers if any was added
     *
     * @param collection collection to be added at end of this one
     */
    @Override
    public final boolean addAll(Collection<? extends Texture> collection) {
        boolean succeeded = super.addAll(collection);
        if (succeeded) {
            notifyDataSetChanged();
        }
        return succeeded;
    }

    /**
     * The observers are notified even when the list was already empty.
     */
    @Override public final void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates all data observers with data change
     */
    public final synchronized void notifyDataSetChanged() {
        // Observers run on the thread that changed the list, and the list has already changed when
        // they run.
        Iterator<ListAdapter.DataSetObserver> it = mObservers.iterator();
        while (it.hasNext()) {
            it.next().onChanged();
        }
    }

/**
 * Notified when the list content changes
 */
public interface DataSetObserver {
    /**
     * Called after every change to the list; the kind of change is not passed on.
     */
    void onChanged();
}
}
