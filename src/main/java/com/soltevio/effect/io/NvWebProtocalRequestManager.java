/*
 * Runs HTTP requests on a pool of worker threads and reports results to native code through
 * nativeHeaderReady and nativeRequestFinished, both posted to the main looper. startRequest
 * records a Request in m_requestMap, appends it to m_requestQueue, wakes waiting workers and grows
 * the pool. It can also schedule a Timer task that marks the request expired and aborts it.
 * Workers take requests from the queue under the manager's monitor and read bodies in 128 KiB
 * chunks, checking the aborted flag between steps. release aborts every mapped request, then stops
 * and joins all workers.
 */
package com.soltevio.effect.io;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NvWebProtocalRequestManager {
	
    private static final String TAG = "Http Request Manager";

    /**
     * These codes are passed to nativeRequestFinished as retCode.
     */
    private static final int ERROR_OK = 0;
    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_NETWORK = 2;
    private static final int ERROR_TIMEOUT = 3;
    private static final int ERROR_ABORTED = 4;

    /**
     * Body reads use this short socket timeout and retry; 10000 / 30 gives up to 333 consecutive
     * timeouts, about 10 seconds of stall, before a network error.
     */
    private static final int m_bodyReadTimeoutMs = 30;
    private static final int m_connectionTimeoutMs = 30000;
    private static final int m_connectionReadTimeoutMs = 10000;
    private static final int m_bodyReadRealTimeoutMs = 10000;

    private long m_managerId;

    private int m_maxWorkerNum;

    /**
     * Bound to the main looper, so native callbacks and timer-driven aborts all run on the main
     * thread.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by the first startRequest that has a nonzero maxTimeMs.
     */
    private Timer m_timer = null;
    private AtomicBoolean m_exiting = new AtomicBoolean(false);

    /**
     * FIFO of requests not yet taken by a worker; it is guarded by the manager's monitor, which
     * workers also wait on.
     */
    private ArrayList<Request> m_requestQueue = new ArrayList<>();
    private Map<Long, Request> m_requestMap = new HashMap<>();

    private ArrayList<Worker> m_workers = new ArrayList<>();

    public class Request {
        public long m_id;
        public String m_urlStr;
        public String m_requestMethod;
        public Map<String, String> m_requestHeaderMap;
        public byte[] m_requestBody;

        public int m_responseCode = 0;
        public byte[] m_responseData = null;
        public int m_responseDataSizeInBytes = 0;

        public TimerTask m_timerTask = null;

        /**
         * m_expired is set by the timer before the abort, so an expired request reports
         * ERROR_TIMEOUT instead of ERROR_ABORTED.
         */
        public AtomicBoolean m_aborted = new AtomicBoolean(false);
        public AtomicBoolean m_expired = new AtomicBoolean(false);
    }

    // Local methods

    private void appendResponseData(Request from, byte[] to, int sizeInBytes) {
        // The first chunk is kept by reference, not copied, which is why the reader allocates a
        // fresh buffer after handing one over. Later chunks grow the array by copying, for example
        // 131072 + 5000 bytes gives 136072.
        if (from.m_responseData == null) {
            from.m_responseData = to;
            from.m_responseDataSizeInBytes = sizeInBytes;
            return;
        }

        byte[] oldData = from.m_responseData;
        int oldSize = from.m_responseDataSizeInBytes;
        int newSize = oldSize + sizeInBytes;
        from.m_responseData = new byte[newSize];
        System.arraycopy(oldData, 0, from.m_responseData, 0, oldSize);
        System.arraycopy(to, 0, from.m_responseData, oldSize, sizeInBytes);
        from.m_responseDataSizeInBytes = newSize;
    }

    /**
     * An unknown id returns without effect, logging only when warnOnInvalidId is set.
     */
    private void doAbortRequest(long id, boolean warnOnInvalidId) {
        Request r = m_requestMap.get(id);
        if (r == null) {
            if (warnOnInvalidId)
                Log.e(TAG, "Failed to find request! id=" + id);
            return;
        }

        // The flag is set first, so a worker already processing this request stops at its next
        // check.
        r.m_aborted.set(true);

        if (r.m_timerTask != null) {
            r.m_timerTask.cancel();
            r.m_timerTask = null;
        }

        boolean wasQueued;
        synchronized (this) {
            // A request still queued is never seen by a worker, so only this method can report it.
            // Expired ones get ERROR_TIMEOUT here, while caller-aborted queued ones get no
            // callback at all.
            wasQueued = m_requestQueue.remove(r);
        }

        m_requestMap.remove(id);
        if (wasQueued && r.m_expired.get())
            nativeRequestFinished(m_managerId, id, ERROR_TIMEOUT, null, 0);
    }

    // Internal worker

    public class Worker extends Thread {

        /**
         * True while ProcessRequest runs; startRequest reads it to decide whether to add a worker.
         */
        public AtomicBoolean m_working = new AtomicBoolean(false);

        /**
         * Returns an ERROR_ code and stores the status code and body on the Request. It returns
         * early with TIMEOUT or ABORTED whenever the aborted flag is seen.
         */
        private int ProcessRequest(final Request r) {
            if (r.m_aborted.get())
                return r.m_expired.get() ? ERROR_TIMEOUT : ERROR_ABORTED;

            int retCode = ERROR_OK;
            boolean errNetwork = false;
            boolean errUnknown = false;
            boolean connected = false;
            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) (new URL(r.m_urlStr)).openConnection();
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
                e.printStackTrace();
                return ERROR_NETWORK;
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
                e.printStackTrace();
                return ERROR_UNKNOWN;
            }
            try {
                connection.setRequestMethod(r.m_requestMethod);

                // A body is sent only for POST or PUT; bodies given with other methods are
                // ignored.
                if (r.m_requestBody != null && (r.m_requestMethod.equals("POST") || r.m_requestMethod.equals("PUT")))
                    connection.setDoOutput(true);

                if (r.m_requestHeaderMap != null) {
                    for (Map.Entry<String, String> entry : r.m_requestHeaderMap.entrySet())
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // 30 s to connect and 10 s to read while waiting for the response headers.
                connection.setConnectTimeout(m_connectionTimeoutMs);
                connection.setReadTimeout(m_connectionReadTimeoutMs);

                connection.connect();
                connected = true;

                if (r.m_aborted.get())
                    return r.m_expired.get() ? ERROR_TIMEOUT : ERROR_ABORTED;

                if (connection.getDoOutput()) {
                    OutputStream os = connection.getOutputStream();
                    os.write(r.m_requestBody);

                    if (r.m_aborted.get())
                        return r.m_expired.get() ? ERROR_TIMEOUT : ERROR_ABORTED;
                }

                r.m_responseCode = connection.getResponseCode();

                // Builds lines such as "Content-Type:text/html\r\n", keeping only the first value
                // of each header and skipping the null-keyed status line.
                String headers = "";
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    String key = entry.getKey();
                    if (key != null && !key.isEmpty()) {
                        List<String> header = entry.getValue();
                        headers += key;
                        headers += ":";
                        headers += header.get(0);
                        headers += "\r\n";
                    }
                }

                final String allHeaders = headers;
                // Posted from this worker thread before its finish callback, so the main looper
                // delivers headers first.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeHeaderReady(m_managerId, r.m_id, r.m_responseCode, allHeaders);
                    }
                });

                InputStream is;
                byte[] buf = new byte[128 * 1024];
                int tgt;
                int ret;
                int retryTimes = 0;

                // Switching to the short timeout lets the loop below check the aborted flag
                // roughly every 30 ms while no data arrives.
                connection.setReadTimeout(m_bodyReadTimeoutMs);

                is = r.m_responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // With no stream to read, the request finishes as ERROR_OK with no body.
                if (is == null)
                    return retCode;
                tgt = 0;
                ret = 0;
                while (true) {
                    if (r.m_aborted.get())
                        return r.m_expired.get() ? ERROR_TIMEOUT : ERROR_ABORTED;

                    try {
                        ret = is.read(buf, tgt, buf.length - tgt);
                    } catch (SocketTimeoutException e) {
                        if (++retryTimes > (m_bodyReadRealTimeoutMs / m_bodyReadTimeoutMs)) {
                            errNetwork = true;
                            Log.e(TAG, "Read timeout!");
                            break;
                        }
                        continue;
                    }

                    // At end of stream, any partly filled buffer is flushed before leaving.
                    if (ret < 0) {
                        if (tgt > 0)
                            appendResponseData(r, buf, tgt);
                        break;
                    }

                    tgt += ret;
                    // A full buffer is handed to appendResponseData, which may keep the array, so
                    // a new one is allocated.
                    if (tgt >= buf.length) {
                        appendResponseData(r, buf, tgt);
                        buf = new byte[128 * 1024];
                        tgt = 0;
                    }
                    // Reset after each successful read, so the retry limit counts only consecutive
                    // stalls.
                    retryTimes = 0;
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
                e.printStackTrace();
                errNetwork = true;
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
                e.printStackTrace();
                errUnknown = true;
            } finally {
                // only a connection that was established gets disconnected
                if (connected) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }

            // retCode is still ERROR_OK here, and a network error takes precedence over an unknown
            // one.
            if (retCode == ERROR_OK) {
                if (errNetwork)
                    retCode = ERROR_NETWORK;
                else if (errUnknown)
                    retCode = ERROR_UNKNOWN;
            }

            return retCode;
        }

        @Override
        public void run() {

            while (true) {

                Request r = null;
                synchronized (NvWebProtocalRequestManager.this) {
                    // Exit is checked under the lock before taking work, so a worker woken by
                    // release returns without taking a request.
                    if (m_exiting.get())
                        return;
                    if (!m_requestQueue.isEmpty()) {
                        r = m_requestQueue.remove(0);
                    } else {
                        try {
                            NvWebProtocalRequestManager.this.wait();
                        } catch (InterruptedException e) {
                            Log.w(TAG, "" + e.getMessage());
                            return;
                        }
                    }
                }

                // A wake-up from wait leaves r null, so the loop goes back to re-check the queue
                // and the exit flag.
                if (r == null)
                    continue;

                m_working.set(true);
                final int retCode = ProcessRequest(r);
                m_working.set(false);

                // Caller aborts produce no callback, because doAbortRequest has already removed
                // the request from the map.
                if (retCode == ERROR_ABORTED)
                    continue;

                final Request request = r;
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Map cleanup and timer cancel happen on the main thread just before the
                        // result is reported.
                        Request r = m_requestMap.remove(request.m_id);
                        if (r == null)
                            Log.e(TAG, "Remove a non-exist request! id=" + request.m_id);
                        if (request.m_timerTask != null) {
                            request.m_timerTask.cancel();
                            request.m_timerTask = null;
                        }

                        nativeRequestFinished(m_managerId, request.m_id, retCode, request.m_responseData, request.m_responseDataSizeInBytes);
                    }
                });
            }
        }
    }

    public NvWebProtocalRequestManager(long managerId, int maxWorkerNum) {
        m_managerId = managerId;
        // A value below 1 still allows one worker.
        m_maxWorkerNum = Math.max(maxWorkerNum, 1);
    }

    public void release() {

        // abortRequest removes each id from the map, so this loop drains it one entry at a time.
        while (!m_requestMap.isEmpty()) {
            long id = m_requestMap.entrySet().iterator().next().getKey();
            abortRequest(id);
        }

        synchronized (NvWebProtocalRequestManager.this) {
            // Setting the flag and calling notifyAll lets idle workers return; busy workers were
            // just aborted and stop at their next flag check.
            m_exiting.set(true);
            m_requestQueue.clear();
            NvWebProtocalRequestManager.this.notifyAll();
        }

        for (Worker w : m_workers) {
            try {
                w.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "" + e.getMessage());
            }
        }
        m_workers.clear();
    }

    public boolean startRequest(long id,
                                String urlStr,
                                String requestMethod,
                                Map<String, String> requestHeaderMap,
                                byte[] requestBody,
                                long maxTimeMs) {

        final Request r = new Request();
        r.m_id = id;
        r.m_urlStr = urlStr;
        r.m_requestMethod = requestMethod;
        r.m_requestHeaderMap = requestHeaderMap;
        r.m_requestBody = requestBody;

        // A duplicate id returns false without queuing anything.
        if (m_requestMap.put(id, r) != null) {
            Log.e(TAG, "Request already exists! id=" + id);
            return false;
        }

        synchronized (this) {
            m_requestQueue.add(r);
            this.notifyAll();
        }

        // The first request always creates a worker. After that, a worker is added only below
        // m_maxWorkerNum and when all existing workers are busy, for example max 2 with one busy
        // worker gives a second one.
        boolean canCreateNewWorker = true;
        if (!m_workers.isEmpty()) {
            if (m_workers.size() >= m_maxWorkerNum)
                canCreateNewWorker = false;
            else {
                for (Worker w : m_workers) {
                    if (!w.m_working.get()) {
                        canCreateNewWorker = false;
                        break;
                    }
                }
            }
        }

        if (canCreateNewWorker) {
            Worker worker = new Worker();
            worker.start();
            m_workers.add(worker);
            Log.d(TAG, "Worker number grows to " + m_workers.size());
        }

        // A maxTimeMs of zero means the request has no deadline.
        if (maxTimeMs != 0) {
            if (m_timer == null)
                m_timer = new Timer();
            r.m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; the abort itself is posted to the main thread.
                    r.m_expired.set(true);
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            doAbortRequest(r.m_id, false);
                        }
                    });
                }
            };
            m_timer.schedule(r.m_timerTask, maxTimeMs);
        }

        return true;
    }

    public void abortRequest(long id) {
        doAbortRequest(id, true);
    }

    private native void nativeHeaderReady(long managerId, long requestId, int statusCode, String responseHeaders);
    private native void nativeRequestFinished(long managerId, long requestId, int retCode, byte[] body, int bodySize);
}
