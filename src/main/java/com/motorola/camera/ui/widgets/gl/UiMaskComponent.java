/*
 * Runs the scan-mode overlay that shows the post-capture thumbnail, its edit button, a save
 * spinner and a background mask. It follows camera state changes to clear, hide or reset the
 * overlay, and adds or removes its post-capture and save listeners as scan mode turns on or off.
 * Save callbacks record the URI being saved and, when that URI finishes, set the static
 * mIsSaveComplete flag, hide the spinner and broadcast the original URI. ThumbnailDragListener
 * reads the same flag and URIs to decide how the editor is launched, and calls dismissWindow to
 * slide the thumbnail away.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.util.ArraySet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.saving.SaveListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class UiMaskComponent extends AbstractComponent implements SaveListener
{
    /**
     * Static list returned by viewStubInflationStates; each constructor refills it with the single
     * wait-loading key, and stateChanged does nothing unless that key is present.
     */
    public static final ArrayList mInflationStates;

    static {
        mInflationStates = new ArrayList( 1 );
    }

    public View mBg;
    public ImageButton mEditButton;
    public ImageView mPostCapture;
    /**
     * Static, so shared across instances: reset on entering the capture state, set when the save
     * of mLastUri finishes.
     */
    public static boolean mIsSaveComplete;
    /**
     * Set by onSaveProcessing; it is the URI matched in onSaveComplete and handed to the editor.
     */
    public Uri mLastUri = null;
    public Uri cacheURI = null;
    public ProgressBar mSpinner;
    public View mSpinnerBackground;
    /**
     * A single instance, so the same object is added to and removed from the post-capture
     * listeners.
     */
    public final ScanPostCaptureListener postCaptureListener = new ScanPostCaptureListener( this );

    @Override
    public final Collection getStatesToListenFor() {
        // ArraySet drops keys that appear in more than one of the added groups.
        final Set set = new ArraySet();
        set.addAll( StateHelper.STATE_KEYS_IDLE );
        set.addAll( Arrays.asList( CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, CameraModeSwitch.MODE_SETUP_KEY, CameraModeSwitch.MODE_SHOW_UI_KEY, SingleShotStates.SS_MCF_CAPTURE_KEY, GalleryStates.GALLERY_OPEN_KEY ));
        set.addAll( StateHelper.STATE_KEYS_APP_CLOSING );
        return set;
    }

    @Override
    public final List viewStubInflationStates() {
        return mInflationStates;
    }

    static {
        UiMaskComponent.mIsSaveComplete = false;
    }

    public UiMaskComponent( final View view, final EventListener eventListener ) {
        super(view, eventListener);
        UiMaskComponent.mInflationStates.clear();
        UiMaskComponent.mInflationStates.add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
    }

    @Override
    public final void inflateViewStub() {
        this.mParentView = this.mViewStub.inflate();
        // Dropping the stub means inflation happens once per component.
        this.mViewStub = null;
        this.mPostCapture = this.mParentView.findViewById( R.id.mask_post_capture );
        this.mBg = this.mParentView.findViewById( R.id.mask_bg );
        (this.mEditButton = this.mParentView.findViewById( R.id.mask_btn )).setClickable( false );
        this.mSpinner = this.mParentView.findViewById( R.id.save_spinner );
        this.mSpinnerBackground = this.mParentView.findViewById( R.id.spinner_background );
        // Listeners are attached only in scan mode; other modes register later on mode setup.
        if ( SettingsHelper.isScanMode() ) {
            this.registerPostCaptureListener( true );
        }
    }

    @Override
    public final void onSaveComplete( final CameraData cameraData ) {
        // Saves for any other URI are ignored.
        if ( cameraData.getUri().equals( this.mLastUri ) ) {
            // View changes go to the UI thread, while the flag and broadcast happen right away on
            // the calling thread.
            this.runOnUiThread( () -> {
                this.mPostCapture.setAlpha( 1.0f );
                this.mSpinnerBackground.setVisibility( View.GONE );
                this.mSpinner.setVisibility( View.GONE );
            });
            UiMaskComponent.mIsSaveComplete = true;
            final Intent intent = new Intent( "com.motorola.camera3.DOC_EDITOR_ACTION_RECEIVER" );
            // Same original URI the drag listener passes as EXTRA_DOCUMENT_ORIGINAL_URI when it
            // opened the editor before the save finished.
            intent.putExtra( "EXTRA_DOCUMENT_ORIGINAL_URI", cameraData.getUri().toString() );
            LocalBroadcastManager.getInstance( CameraApp.sInstance.getBaseContext() ).sendBroadcast( intent );
        }
    }

    @Override
    public final void onSaveError( final CameraData cameraData ) {
    }

    @Override
    public final void onSaveProcessing( final CameraData cameraData ) {
        this.mLastUri = cameraData.getUri();
    }

    @Override
    public final void pause() {
        // Null checks cover a pause before the stub was inflated; the spinner background is set in
        // the same step as the spinner.
        if ( SettingsHelper.isScanMode() ) {
            if ( this.mPostCapture != null ) {
                this.mPostCapture.setImageBitmap( null );
            }
            if ( this.mParentView != null ) {
                this.mParentView.setVisibility( View.GONE );
            }
            if ( this.mSpinner != null ) {
                this.mSpinner.setVisibility( View.GONE );
                this.mSpinnerBackground.setVisibility( View.GONE );
            }
        }
    }

    public final void registerPostCaptureListener(final boolean b) {
        if (this.mParentView != null) {
            // Without a post-capture component, neither listener is added or removed.
            final PostCapture postCapture = (PostCapture)this.findGlComponent(DrawOrder.POST_CAPTURE);
            if (postCapture == null) {
                return;
            }
            final ScanPostCaptureListener maskListener = this.postCaptureListener;
            if (b) {
                // Locks the post-capture component while changing its listener list.
                synchronized (postCapture) {
                    postCapture.mPostCaptureListeners.add(maskListener);
                }
                SaveImageService.addSaveListener(this);
            }
            else {
                synchronized (postCapture) {
                    postCapture.mPostCaptureListeners.remove(maskListener);
                }
                // Keep listening while a save is still pending
                if (this.mLastUri == null || UiMaskComponent.mIsSaveComplete) {
                    SaveImageService.removeSaveListener(this);
                }
            }
        }
    }

    @Override
    public final void stateChanged( final ChangeEvent changeEvent ) {
        super.stateChanged( changeEvent );
        if ( !UiMaskComponent.mInflationStates.contains( CameraModeSwitch.MODE_WAIT_LOADING_KEY ) ) {
            return;
        }
        // Only the first matching state is handled, since each branch returns.
        if ( changeEvent.isEntering( CameraModeSwitch.MODE_CHANGE_KEY ) ) {
            this.runOnUiThread( () -> {
                if ( this.mPostCapture != null ) {
                    this.mPostCapture.animate().cancel();
                    this.mPostCapture.setImageBitmap( null );
                    this.mPostCapture.setVisibility( View.INVISIBLE );
                }
                if ( this.mParentView != null ) {
                    this.mParentView.setVisibility( View.GONE );
                }
                if ( this.mBg != null ) {
                    this.mBg.animate().cancel();
                    this.mBg.setOnTouchListener( null );
                }
            });
            return;
        }
        if ( changeEvent.isEntering( SingleShotStates.SS_MCF_CAPTURE_KEY ) ) {
            // A new capture means the last saved image is no longer the latest, so the flag resets
            // until onSaveComplete matches again.
            UiMaskComponent.mIsSaveComplete = false;
            return;
        }
        if ( changeEvent.isEntering( CameraModeSwitch.MODE_SETUP_KEY ) ) {
            // Entering setup in scan mode adds the listeners; in any other mode it removes them.
            this.registerPostCaptureListener( SettingsHelper.isScanMode() );
            return;
        }
        if ( changeEvent.isEntering( CameraModeSwitch.MODE_SHOW_UI_KEY ) ) {
            this.runOnUiThread( this::hide );
            return;
        }
        if ( changeEvent.isEntering( GalleryStates.GALLERY_OPEN_KEY ) ) {
            final BaseBundle bundle = ( (FsmContext) changeEvent.mFsmContext ).getBundle( FsmContext.BundleType.GALLERY );
            // Hides the overlay only when the gallery opens with the custom animation flag; a
            // missing bundle counts as false.
            if ( bundle == null || !bundle.getBoolean( "SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false ) ) {
                return;
            }
            this.runOnUiThread( this::hide );
            return;
        }
        else {
            // On app closing the background stops taking touches and listeners are removed, though
            // a pending save keeps the save listener.
            if ( changeEvent.isEntering( StateHelper.STATE_KEYS_APP_CLOSING ) ) {
                if ( this.mBg != null ) {
                    this.mBg.setOnTouchListener(null);
                }
                this.registerPostCaptureListener(false);
            }
        }
    }

    public final void dismissWindow() {
        this.mParentView.animate().cancel();
        this.mPostCapture.animate().cancel();
        // Slides 100 px past the thumbnail's width, e.g. width 270 moves 370 px right.
        final int n = this.mPostCapture.getWidth() + 100;
        // The thumbnail ignores touches while sliding, then is re-enabled as the mask is hidden.
        this.mPostCapture.animate().translationXBy(n).setDuration(300L).withStartAction(() -> this.mPostCapture.setEnabled(false)).withEndAction(() -> {
            this.mPostCapture.setEnabled(true);
            this.mParentView.setVisibility(View.GONE);
        }).start();
        this.mEditButton.animate().translationXBy(n).setDuration(300L).start();
        // The background listener clears at once rather than when the slide ends.
        this.mBg.setOnTouchListener(null);
    }
}
