/*
 * Collects a request's callbacks into public fields. onStart records the id, and onSuccess or
 * onFailure record the outcome and set done. run() builds a runner, executes the request through
 * ApiClient wrapped in a CallbackRequest with the runner as listener, and blocks in await().
 * await() drains the main looper every 10 ms until done is set or 15 seconds pass.
 */
package com.ixtania.myplay.activity.api;

import android.content.Context;
import android.os.Looper;

import com.ixtania.myplay.activity.request.CallbackRequest;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs a request through {@link ApiClient} as the app does and waits on the main
 * looper for the listener to hear of the result.
 */
public final class RequestRunner implements ResponseListener {

    /**
     * Both ids stay -1 until the matching callback runs.
     */
    public int startedId = -1;
    public int resultId = -1;
    /**
     * result stays null after a failure, and errorType and errorMessage stay null after a success.
     */
    public Map<String, Object> result;
    public ApiClient.ErrorType errorType;
    public String errorMessage;
    private boolean done;

    public static RequestRunner run(Context context, BaseRequest request) {
        RequestRunner runner = new RequestRunner();
        new ApiClient().execute(new CallbackRequest(runner, context, request), runner, context);
        runner.await();
        return runner;
    }

    public void await() {
        long end = System.currentTimeMillis() + 15000;
        while (!done && System.currentTimeMillis() < end) {
            // Idling runs whatever has been posted to the main looper. Without it, a result
            // delivered there would never arrive and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // If the thread is interrupted, the wait returns at once without the timeout
                // check, even though done may still be false.
                return;
            }
        }
        if (!done) {
            // Failing here stops the test before its assertions read fields that no callback has
            // filled.
            throw new AssertionError("no answer within 15 s");
        }
    }

    @Override
    public void onStart(int requestId) {
        // onStart does not set done, so only a success or a failure ends await().
        startedId = requestId;
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        resultId = requestId;
        result = responseObjects;
        done = true;
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        resultId = requestId;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        done = true;
    }
}
