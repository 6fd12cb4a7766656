package com.motorola.camera.device;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.modes.TransitionHelpersKt;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the state machine that keeps track of various state
 * information for the camera hardware.
 */
public final class CameraStateManager extends SubStateMachine {
    /**
     * Insertion order is kept, so new listeners and the open/session id lists see cameras in the
     * order they were first opened.
     */
    public final LinkedHashMap<String, CameraStateManager.CameraStatusHolder> mCameraInfoMap = new LinkedHashMap<String, CameraStateManager.CameraStatusHolder>();
    public Object mFsmThreadId;

    @Override
    public void resetState() {
    }

    @Override
    public void onCaptureProgressed(CaptureResult result, String mId) {
    }

    @Override
    public void onCaptureCompleted(CaptureResult result, String mId) {
    }

    /**
     * A new listener is replayed every known camera's status as a copy, so it starts in sync
     * without waiting for the next change.
     */
    public synchronized void addStateListener(CameraStateManager.CameraStatusSmListener stateListener){
        super.addStateListener(stateListener);
        for (Map.Entry<String, CameraStateManager.CameraStatusHolder> ids : mCameraInfoMap.entrySet()) {
            // send the new listener a copy of each known camera status
            stateListener.onStatus(ids.getKey(), new CameraStateManager.CameraStatusHolder(ids.getValue()));
        }
    }

    /**
     * Set the status to indicate the camera hardware is able to be opened.
     * @param mId
     * @param status
     */
    public synchronized void setCameraOpen(String mId, CameraStateManager.Status status){
        if (Util.KPI_DEBUG) {
            Log.d("CameraStateManager", String.format("setCameraOpen id:%s status:%s", mId, status));
        }
        // Only setCameraOpen creates an entry; every other setter either ignores the call on an
        // empty map or throws for an unknown id.
        if(!mCameraInfoMap.containsKey(mId)){
            CameraStateManager.CameraStatusHolder csh = new CameraStateManager.CameraStatusHolder();
            mCameraInfoMap.put(mId, csh);
        }
        mCameraInfoMap.get(mId).mOpen = status;
        // Listeners get a copy of the holder, so changes they make do not reach this map.
        notifyStatus(mId);
    }

    /**
     * Set the status to indicate the capture session is able to be opened.
     * @param status
     */
    public synchronized void setCameraSession(String mId,  CameraStateManager.Status status){
        if (Util.KPI_DEBUG) {
            Log.d("CameraStateManager", String.format("setCameraSession fsmId:%s id:%s status:%s", mFsmThreadId, mId, status));
        } 
        // An empty map means nothing was opened or clear() ran, so late session updates are
        // dropped instead of thrown.
        if(mCameraInfoMap.isEmpty()){
            return;
        }
        if(!mCameraInfoMap.containsKey(mId)){
            throw new RuntimeException("Can't enable a session without the camera being opened");
        }
        mCameraInfoMap.get(mId).mSession = status;
        notifyStatus(mId);
    }

    public synchronized void setMaster(String mId, boolean master) {
        if(mCameraInfoMap.isEmpty()){
            return;
        }

        // With other cameras present, an unknown id means the caller skipped setCameraOpen, which
        // is treated as a programming error.
        if(!mCameraInfoMap.containsKey(mId)){
            throw new RuntimeException("Can't set master status without the camera being opened");
        }
        // No notifyStatus here: master, link and close-after-error changes reach listeners only
        // with the next status that does notify.
        mCameraInfoMap.get(mId).mIsMaster = master;
    }

    public synchronized void setLinked(String mId, boolean linked) {
        if(mCameraInfoMap.isEmpty()){
            return;
        }
        if(!mCameraInfoMap.containsKey(mId)){
            throw new RuntimeException("Can't set link status without the camera being opened, cameraId:" + mId);
        }
        mCameraInfoMap.get(mId).mIsLinked = linked;
    }

    public synchronized void setCloseAfterError (String mId, boolean needCloseAfterError) {
        if(mCameraInfoMap.isEmpty()){
            return;
        }

        if(!mCameraInfoMap.containsKey(mId)){
            throw new RuntimeException("Can't set CloseAfterError status without the camera being opened, cameraId:" + mId);
        }
        mCameraInfoMap.get(mId).mNeedCloseAfterError = needCloseAfterError;
    }

    /**
     * Set the stream status of each camera
     * @param mId
     * @param status
     */
    public synchronized boolean setPreviewStatus(String mId, int status) {
        if(mCameraInfoMap.isEmpty()){
            return false;
        }
        // Only status 1 on an unknown id throws; other values are logged and return false, since
        // the entry may already have been cleared.
        if(!mCameraInfoMap.containsKey(mId)){
            // opening a stream requires an opened camera
            if (1 == status) {
                throw new RuntimeException("Can't set stream status: " + TransitionHelpersKt.stringValueOf(status) +
                                           " without the camera being opened,cid="+mId);
            }
            Log.w("CameraStateManager",  "camera status: " + TransitionHelpersKt.stringValueOf(status) +", it's infoMap has been cleared,cid="+mId);
            return false;
        }

        mCameraInfoMap.get(mId).mPreview = status;
        notifyStatus(mId);
        return true;
    }

    /**
     * Get the current stream status.
     * @param mId
     */
    public synchronized  int getPreviewStatus(String mId) {
        // An unknown id returns 2, matching the default mPreview of a new holder.
        if(mCameraInfoMap.containsKey(mId)){
            return mCameraInfoMap.get(mId).mPreview;
        }
        // same default stream status as a new holder
        return 2;
    }

    /**
     * Check whether the given camera is the master.
     * @param cameraId
     */
    public synchronized boolean isMaster(String cameraId){
        if (!(mCameraInfoMap.containsKey(cameraId))) {
            return false;
        }
        return mCameraInfoMap.get(cameraId).mIsMaster;
    }

    public synchronized CameraStateManager.Status getCameraSession(String mId){
        if(!mCameraInfoMap.containsKey(mId)){
            return CameraStateManager.Status.UNUSED;
        }else{
            CameraStateManager.CameraStatusHolder csh = mCameraInfoMap.get(mId);
            // A null holder exists only during clear(), which maps each id to null before
            // notifying.
            if(csh == null){
                return CameraStateManager.Status.UNUSED;
            }else{
                return csh.mSession;
            }
        }
    }

    /**
     * Get the current status of the camera.
     * @param mId
     */
    public synchronized CameraStateManager.Status getCameraOpen(String mId){
        if(!mCameraInfoMap.containsKey(mId)){
            return CameraStateManager.Status.UNUSED;
        }else{
            // A null entry during clear() reads as CLOSE, whereas an id that is absent reads as
            // UNUSED.
            if(mCameraInfoMap.get(mId) == null){
                return CameraStateManager.Status.CLOSE;
            }
            return mCameraInfoMap.get(mId).mOpen;
        }
    }

    /**
     * Clear the open camera status.
     */
    public synchronized void clear(){
        // Each id is set to null before notifying, so listeners receive a default holder (all
        // UNUSED, preview 2); replacing a value during iteration is allowed, adding or removing
        // keys is not.
        for (String id : mCameraInfoMap.keySet()) {
            mCameraInfoMap.put(id, null);
            notifyStatus(id);
        }
        // The map is emptied only after every listener has been notified, so the setters then
        // return early.
        mCameraInfoMap.clear();
    }

    /**
     * Get the camera ids that are currently open.
     */
    public synchronized ArrayList<String> getOpenCameraIds(){
        ArrayList<String> ret = new ArrayList<String>();
        for (Map.Entry<String, CameraStateManager.CameraStatusHolder> ids : mCameraInfoMap.entrySet()) {
            // A null holder, seen by a listener while clear() runs, counts as not open.
            if(ids.getValue() != null && ids.getValue().mOpen == CameraStateManager.Status.OPEN){
                ret.add(ids.getKey());
            }
        }
        return ret;
    }


    /**
     * Get the camera ids whose sessions are currently open.
     */
    public synchronized ArrayList<String> getOpenSessionCameraIds(){
        ArrayList<String> ret = new ArrayList<String>();
        for (Map.Entry<String, CameraStateManager.CameraStatusHolder> ids : mCameraInfoMap.entrySet()) {
            if(ids.getValue() != null && ids.getValue().mSession == CameraStateManager.Status.OPEN){
                ret.add(ids.getKey());
            }
        }
        return ret;
    }

    /**
     * Check to see if all cameras are closed.
     */
    public synchronized boolean allCamerasClosed(){
        boolean allClosed = true;
        for (CameraStateManager.CameraStatusHolder csh : mCameraInfoMap.values()) {
            // A null holder counts as closed; an empty map returns true.
            allClosed &= csh == null || CameraStateManager.Status.OPEN != csh.mOpen;
        }
        return allClosed;
    }

    /**
     * Check to see if all sessions are closed.
     */
    public synchronized boolean allCameraSessionsClosed() {
        boolean allClosed = true;
        for (CameraStateManager.CameraStatusHolder csh : mCameraInfoMap.values()) {
            // CLOSING counts as still open, so this is true only once every session has finished
            // closing.
            allClosed &= (csh == null) || !(CameraStateManager.Status.OPEN == csh.mSession || CameraStateManager.Status.CLOSING == csh.mSession);
        }
        return allClosed;
    }

    /**
     * Check to see if all sessions are open.
     */
    public synchronized boolean allCameraSessionsOpened(){
        boolean allOpen = true;
        for (CameraStateManager.CameraStatusHolder csh : mCameraInfoMap.values()) {
            // UNUSED counts as opened, so cameras that never started a session do not block this;
            // a null holder counts as opened, like a default UNUSED holder.
            allOpen &= (csh == null) || (CameraStateManager.Status.OPEN == csh.mSession) || (CameraStateManager.Status.UNUSED == csh.mSession);
        }
        return allOpen;
    }

    /**
     * Sends each listener its own copy; an id with no entry is sent a default holder.
     */
    public synchronized void notifyStatus(String cameraId) {
        for(Object listener : mStateListeners){
            ((CameraStateManager.CameraStatusSmListener) listener).onStatus(cameraId, new CameraStateManager.CameraStatusHolder(mCameraInfoMap.get(cameraId)));
        }
    }

/**
 * Helper class that holds the camera state machine state.
 */
public static final class CameraStatusHolder {
    /**
     * A new holder starts UNUSED for both camera and session, with preview 2, not master and not
     * linked.
     */
    public CameraStateManager.Status mOpen = CameraStateManager.Status.UNUSED;
    public CameraStateManager.Status mSession = CameraStateManager.Status.UNUSED;
    public int mPreview = 2;
    public boolean mIsMaster = false;
    public boolean mIsLinked = false;
    public boolean mNeedCloseAfterError = false;

    public CameraStatusHolder(){
    }

    /**
     * A null source leaves the defaults, so listeners still get a usable holder while clear() is
     * running.
     */
    public CameraStatusHolder(CameraStateManager.CameraStatusHolder src) {
        if (null != src){
            this.mOpen = src.mOpen;
            this.mSession = src.mSession;
            this.mPreview = src.mPreview;
            this.mIsMaster = src.mIsMaster;
            this.mIsLinked = src.mIsLinked;
            this.mNeedCloseAfterError = src.mNeedCloseAfterError;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CameraStatusHolder{");
        sb.append("mOpen=").append(mOpen);
        sb.append(", mSession=").append(mSession);
        // mPreview is written through the same formatter that setPreviewStatus uses in its
        // messages.
        sb.append(", mPreview=").append(TransitionHelpersKt.stringValueOf(mPreview));
        sb.append(", mIsMaster=").append(mIsMaster);
        sb.append(", mIsLinked=").append(mIsLinked);
        sb.append(", mNeedCloseAfterError=").append(mNeedCloseAfterError);
        sb.append('}');
        return sb.toString();
    }
}

/**
 * Receives a copy of a camera's status; a default holder means the camera's entry was cleared.
 */
public interface CameraStatusSmListener {
    void onStatus(String cameraId, CameraStateManager.CameraStatusHolder status);
}

/**
 * Enum that represents the camera state machine's states.
 */
public enum Status {OPEN, CLOSE, CLOSING, UNUSED}
}
