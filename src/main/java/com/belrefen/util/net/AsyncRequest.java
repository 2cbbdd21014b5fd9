/*
 * Runs one HTTP request on its own thread and reports back on the main thread. run may sleep, gets
 * params from buildParams, then sends either a multipart POST through createFormCallback or a
 * plain GET or POST, and passes the body to onStringReceived or onBytesReceived on the worker
 * thread. It then posts to ResultHandler, which calls the ResultCallback with callbackId and then
 * onFinished. Once the shared cancelled flag is set, neither the body hooks nor onResult fire.
 */
package com.belrefen.util.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belrefen.util.net.HttpClient.FormCallback;

import java.util.Map;

import org.json.JSONException;

public abstract class AsyncRequest extends Thread {

    protected HttpClient client;
    protected short callbackId;
    public Map<String, String> params;
    // 2 reads the response as bytes, any other value as text
    protected int requestMode;
    // 1 is GET, 2 is POST
    private int requestMethod;
    /**
     * Sleep in milliseconds at the start of run, skipped if disableDelay was called first.
     */
    protected int delayMillis = 0x182;
    protected String url;
    private boolean delayStart = true;
    private Handler resultHandler;
    private ResultCallback listener;
    private boolean cancelled;
    private boolean simpleMode;

    /**
     * The handler is bound to the main looper, so results reach the main thread whichever thread
     * builds the request; the defaults are text reading and POST.
     */
    public AsyncRequest(ResultCallback listener, short callbackId) {
        super();
        this.callbackId = callbackId;
        this.listener = listener;
        this.requestMode = 1;
        this.requestMethod = 2;
        client = new HttpClient();
        resultHandler = new ResultHandler(Looper.getMainLooper());
    }

    protected abstract Map<String, String> buildParams();

    /**
     * Only 1 and 2 are accepted; any other value throws and leaves the current method unchanged.
     */
    public void setRequestMethod(int requestMethod) {
        switch (requestMethod) {
        case 2:
		case 1:
			this.requestMethod = requestMethod;
			break;
		default:
			throw new IllegalArgumentException("requestType must be GET or POST");
		}
    }

    /**
     * it occurred errors will trigger before onFinished
     */
    protected void onError(Exception e) {
    }

    /**
     * called with the response text unless the request was cancelled
     *
     * @param ret
     * @throws org.json.JSONException
     */
    protected void onStringReceived(String ret) throws JSONException {
    }

    protected void onBytesReceived(byte[] bytes) {
    }

    /**
     * <li>called once the request has finished or has been cancelled
     */
    protected void onFinished() {
    }

    /**
     * <li>override this method to upload file data
     * <li>don't forget to call
     * {@linkplain #enableSimpleRequest} method to open this special request
     * mode
     */
    public FormCallback createFormCallback() {
        return null;
    }

    protected final void enableSimpleRequest() {
        simpleMode = true;
    }

    /**
     * skip the delay before the request is sent
     */
    protected final void disableDelay() {
        delayStart = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Works from any thread: the client closes its connection, the listener is dropped and
     * onFinished runs on the caller's thread, and the set flag makes ResultHandler skip its own
     * onFinished. client is checked because ResultHandler nulls it after a normal finish.
     */
    public final void cancel() {
        cancelled = true;
        if (client != null) {
            client.cancel();
        }
        clearListener();
        onFinished();
    }

    public final void clearListener() {
        listener = null;
    }

    @Override
    public void run() {
        if (delayStart) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Params are built on the worker thread after the delay; the client appends them as a
        // query for GET or sends them as the body or form fields for POST.
        params = buildParams();
        client.setParams(params);

        // With an empty url no request is sent, but the result message below is still posted, so
        // onResult is still called.
        if (!cancelled && !TextUtils.isEmpty(url)) {
            if (simpleMode) {
                doSimpleRequest();
            } else {
                doRequest();
            }
        }

        resultHandler.sendEmptyMessage(1);
    }

    /**
     * Always POST, whatever requestMethod says; a null FormCallback makes the client send a
     * url-encoded body instead of multipart.
     */
    private void doSimpleRequest() {
        FormCallback cb = createFormCallback();
        client.setFormCallback(cb);

        String ret;
        byte[] bytes;
        try {
            switch (requestMode) {
                case 2: {
                    bytes = client.postBytes(url);
                    if (!cancelled) {
                        onBytesReceived(bytes);
                    }
                }
                break;
                default: {
                    ret = client.postString(url);
                    if (!cancelled) {
                        onStringReceived(ret);
                    }
                }
                break;
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    private void doRequest() {
        String ret;
        byte[] bytes;
        boolean isGet = requestMethod == 1;
        try {
            switch (requestMode) {
                // A non-200 response gives null bytes here, while the text branch gets an empty
                // string. Any exception goes to onError, and the result message is still posted
                // afterwards.
                case 2: {
                    if (isGet) {
                        bytes = client.getBytes2(url);
                    } else {
                        bytes = client.postBytes(url);
                    }
                    if (!cancelled) {
                        onBytesReceived(bytes);
                    }
                }
                break;
                default: {
                    if (isGet) {
                        ret = client.getText(url);
                    } else {
                        ret = client.postString(url);
                    }
                    if (!cancelled) {
                        onStringReceived(ret);
                    }
                }
                break;
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Marking the request done makes a repeated message a no-op, and clearing the listener
            // keeps onResult to one call.
            if (!cancelled && msg.what == 1) {
                cancelled = true;

                if (listener != null) {
                    listener.onResult(callbackId);
                    listener = null;
                }

                client = null;

                onFinished();
            }
        }
    }

}
