/*
 * Holds a list of (label, Intent) Pairs but runs only the first pair's Intent, through a new
 * IntentAction with the same resource. That way it gets the same network check and launch. An
 * empty list does nothing.
 */
package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;
import android.util.Pair;

import com.motorola.camera.EventListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class MultiIntentAction extends TidbitAction {
    /**
     * Each element must be a Pair whose second value is an Intent, or execute throws
     * ClassCastException.
     */
    public final List multiIntent;
    public final Resource resource;

    /**
     * The same kind and list are also stored in the superclass as mResource and mData.
     */
    public MultiIntentAction(Resource kind, List intent) {
        super(kind, intent);

        this.resource = kind;
        this.multiIntent = intent;
    }

    @Override // com.motorola.camera.detector.results.tidbit.actions.ITidbitAction
    public final void execute(EventListener eventListener) {
        if (!this.multiIntent.isEmpty()) {
            Object second = ((Pair) this.multiIntent.get(0)).second;
            new IntentAction(this.resource, (Intent) second).execute(eventListener);
        }
    }
}
