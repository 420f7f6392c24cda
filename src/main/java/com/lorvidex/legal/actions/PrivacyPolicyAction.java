/*
 * Runs one privacy policy request on an AsyncTask and delivers its outcome by reflection to a
 * plain listener object. execute starts the task, doInBackground turns any exception into the
 * outcome, and onPostExecute passes it to handOn on the main thread. setListener must be called
 * before the task finishes, since handOn reads the listener's class.
 */
package com.lorvidex.legal.actions;

import android.os.AsyncTask;

import com.lorvidex.energy.boost.annotations.WhenError;
import com.lorvidex.energy.boost.annotations.WhenSuccess;
import com.lorvidex.legal.PrivacyPolicyService;
import com.lorvidex.legal.model.PrivacyPolicyRequest;
import com.lorvidex.legal.storage.PrivacyPolicyStorage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Asks the service for the privacy policy off the main thread, then hands the result to the
 * listener's methods annotated {@code @WhenSuccess(successHandlers = PrivacyPolicyAction.class)},
 * or the exception to its {@code @WhenError(errorHandlers = PrivacyPolicyAction.class)} methods,
 * on the main thread. A cancelled action hands on nothing.
 */
public class PrivacyPolicyAction {

    private final PrivacyPolicyService service;
    private final PrivacyPolicyRequest request;
    private final PrivacyPolicyStorage storage;
    private Object listener;
    /**
     * Null until execute runs; cancel relies on that check.
     */
    private AsyncTask<Void, Void, Object> task;

    public PrivacyPolicyAction(PrivacyPolicyService service, PrivacyPolicyRequest request, PrivacyPolicyStorage storage) {
        this.service = service;
        this.request = request;
        this.storage = storage;
    }

    public PrivacyPolicyAction setListener(Object listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return service.getPrivacyPolicy(request);
                } catch (Exception e) {
                    // Returning the exception instead of throwing keeps the worker thread alive
                    // and lets handOn tell failure from success by type.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object outcome) {
                handOn(outcome);
            }
        }.execute();
    }

    /**
     * Before execute there is no task, and cancel does nothing.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    private void handOn(Object outcome) {
        boolean failed = outcome instanceof Exception;
        // getMethods lists only public methods, inherited ones included, so a handler must be
        // public; every matching method is invoked, in no set order.
        for (Method method : listener.getClass().getMethods()) {
            WhenSuccess success = method.getAnnotation(WhenSuccess.class);
            WhenError error = method.getAnnotation(WhenError.class);
            // A method carrying both annotations is chosen by the one that fits the outcome: an
            // IOException outcome reads errorHandlers and ignores successHandlers.
            Class[] handlers = failed ? (error == null ? null : error.errorHandlers())
                    : (success == null ? null : success.successHandlers());
            if (handlers != null && Arrays.asList(handlers).contains(PrivacyPolicyAction.class)) {
                try {
                    // The outcome is the only argument, so a handler must take one parameter
                    // accepting a PrivacyPolicyResult or the exception, else invoke throws
                    // IllegalArgumentException.
                    method.invoke(listener, outcome);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // The handler's own exception is rethrown, wrapped in a RuntimeException, on
                    // the main thread.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
