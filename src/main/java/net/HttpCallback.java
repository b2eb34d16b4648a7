/*
 * Delivers a success or failure result to the overridable onSuccess and onFailure methods. When
 * constructed on a thread that has a Looper, the send methods post a Message to that thread's
 * Handler, so the callbacks run there. Otherwise the message is dispatched at once on the calling
 * thread. Message code 0 carries the result itself, and code 1 carries the exception inside a
 * one-element array.
 */
package net;

import android.os.Looper;
import android.os.Message;

public class HttpCallback {
    public android.os.Handler handler;
    public HttpCallback() {
        // The no-argument Handler constructor needs a Looper on the current thread, so the Handler
        // is created only when one exists and is bound to that thread.
        if(Looper.myLooper() != null) {
            handler = new android.os.Handler() {
                @Override
                public void handleMessage(Message msg) {
                    HttpCallback.this.dispatchMessage(msg);
                }
            };
        }
    }
    public void notifyFailure(Exception error)
    {
        onFailure(error);
    }
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                notifySuccess(msg.obj);
                break;
            case 1:
                // Failures arrive wrapped in an Object array whose index 0 holds the exception;
                // message codes other than 0 and 1 are ignored.
                Object[] response = (Object[])msg.obj;
                notifyFailure((Exception)response[0]);
                break;
        }
    }
    public void notifySuccess(Object result)
    {
        onSuccess(result);
    }
    public Message obtainMessage(int responseMessage, Object response) {
        Message msg = null;
        if(handler != null) {
            msg = handler.obtainMessage(responseMessage, response);
        } else {
            // Without a Handler, a pooled Message is filled by hand with the same code and object.
            msg = Message.obtain();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    public void sendFailure(Exception error)
    {
        sendMessage(obtainMessage(1, new Object[]{error}));
    }
    public void sendMessage(Message msg) {
        if(handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }
    public void sendSuccess(Object message) {
        // Exceptions raised while sending are printed and not passed on; without a Handler this
        // includes exceptions from onSuccess itself, while sendFailure has no such guard.
        try {
            sendMessage(obtainMessage(0, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing by default; subclasses override it to receive the result.
     */
    public void onSuccess(Object message) {

    }
    public void onFailure(Exception error) {

    }
}
