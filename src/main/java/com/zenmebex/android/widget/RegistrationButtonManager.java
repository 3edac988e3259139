/*
 * Drives a register/unregister button for one event. setEnabled shows the button and, the first
 * time only, starts RegistrationStatusTask to fetch the event's status. A click on a changeable
 * status starts RegistrationRequestTask, which sends the opposite of the current state. Both tasks
 * share RegistrationTask. It shows a progress bar before the request, and afterwards, on the UI
 * thread, hides the bar and passes the parsed result to setRegistrationStatus. That method updates
 * the label and highlight, and turns a null result into an error status. onClick reads
 * registrationStatus, so it relies on setEnabled(true) having stored one first.
 */
package com.zenmebex.android.widget;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.EventActivity;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.data.providers.AssignedEventProvider;
import com.zenmebex.android.util.Log;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URI;

import okhttp3.Response;

public class RegistrationButtonManager {
    EventActivity activity;
    ActionButton button;
    long eventId;
    public boolean isEnabled;
    RegistrationStatus registrationStatus;

    public static class RegistrationStatusTask extends RegistrationTask {
        private final Endpoint endpoint;
        private final URI uri;

        public RegistrationStatusTask(RegistrationButtonManager manager) {
            super(manager);
            this.endpoint = manager.getEndpoint();
            this.uri = manager.getRegistrationStatusUri();
        }

        @Override
        protected RegistrationStatus doInBackground(Void... v) {
            Response response = null;
            RegistrationStatus registrationStatus = null;
            try {
                response = this.endpoint.get(this.uri);
                // Only a 200 response with a body is parsed. Any other code leaves the result
                // null, which setRegistrationStatus turns into the error status.
                if (!(response == null || response.body() == null || response.code() != 200)) {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream()));
                    // Checking the first token means an array or bare value in the body is skipped
                    // rather than parsed, and the task returns null.
                    if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        registrationStatus = new Gson().fromJson(jsonReader, RegistrationStatus.class);
                    }
                    jsonReader.close();
                }
            } catch (IOException e) {
                // A network or parse failure is logged, and the task returns null like any other
                // failed check.
                Log.printStackTrace(e);
            } finally {
                // The body is closed in finally, so it is released whether parsing succeeded, was
                // skipped or threw.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
            return registrationStatus;
        }
    }

    public static class RegistrationRequestTask extends RegistrationTask {
        private final ContentResolver contentResolver;
        private final Uri contentUri;
        private final Endpoint endpoint;
        private final boolean register;
        private final URI uri;

        /**
         * Everything the background work needs is read from the activity here, on the calling
         * thread, so doInBackground uses only these final fields.
         */
        public RegistrationRequestTask(RegistrationButtonManager manager, boolean register) {
            super(manager);
            long eventId = manager.activity.getEventId();
            this.contentUri = AssignedEventProvider.getContentUri(manager.activity.getActiveGathering().getId(), eventId);
            this.contentResolver = manager.activity.getContentResolver();
            this.register = register;
            this.endpoint = manager.getEndpoint();
            this.uri = manager.getRegistrationUri();
        }

        @Override
        protected RegistrationStatus doInBackground(Void... v) {
            Response response = null;
            RegistrationStatus registrationStatus = null;
            try {
                // register true sends a POST and false a DELETE, both to the same registration URI
                // with an empty JSON body.
                if (this.register) {
                    response = this.endpoint.post(this.uri, JsonRequestBody.create(""));
                } else {
                    response = this.endpoint.delete(this.uri, JsonRequestBody.create(""));
                }
                if (!(response == null || response.body() == null || response.code() != 200)) {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream()));
                    if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        registrationStatus = new Gson().fromJson(jsonReader, RegistrationStatus.class);
                    }
                    jsonReader.close();
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                if (!(response == null || response.body() == null)) {
                    response.body().close();
                }
            }
            // The local assigned-events table is changed only when the server returned a parsed
            // status. Registered inserts the event's row, and otherwise the row is deleted. A
            // failure here does not change the status returned to the UI.
            if (registrationStatus != null) {
                // Keep the locally assigned events in sync with the server's answer.
                try {
                    if (registrationStatus.registered) {
                        this.contentResolver.insert(this.contentUri, null);
                    } else {
                        this.contentResolver.delete(this.contentUri, null, null);
                    }
                } catch (Exception e) {
                }
            }
            return registrationStatus;
        }

        @Override
        protected void onPostExecute(RegistrationStatus status) {
            super.onPostExecute(status);
            // super.onPostExecute has already stored the result, so manager.registrationStatus
            // here is the new status, or the error placeholder when the result was null.
            RegistrationButtonManager manager = this.manager.get();
            if (manager != null) {
                RegistrationStatus jsonStatus = manager.registrationStatus;
                String message = jsonStatus.button_message;
                if (!TextUtils.isEmpty(message)) {
                    // The server's message is shown only when the outcome differs from the
                    // request. For example, register=true but the answer has registered=false, and
                    // button_message is not empty.
                    if ((this.register && !jsonStatus.registered) || (!this.register && jsonStatus.registered)) {
                        manager.showAlert(message);
                    }
                }
            }
        }
    }

    /**
     * Base for both requests: it shows the progress bar before the request and, afterwards, hides
     * it and stores the result (null included) on the manager.
     */
    public static abstract class RegistrationTask extends AsyncTask<Void, Void, RegistrationStatus> {
        /**
         * Held weakly so a running task does not keep the manager and its activity reachable. Each
         * callback checks for null and does nothing once the manager is gone.
         */
        protected final WeakReference<RegistrationButtonManager> manager;

        public RegistrationTask(RegistrationButtonManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RegistrationButtonManager manager = this.manager.get();
            if (manager != null) {
                manager.button.showProgressBar();
            }
        }

        @Override
        protected void onPostExecute(RegistrationStatus status) {
            super.onPostExecute(status);
            RegistrationButtonManager manager = this.manager.get();
            if (manager != null) {
                manager.button.hideProgressBar();
                manager.setRegistrationStatus(status);
            }
        }
    }

    public RegistrationButtonManager(EventActivity activity, ActionButton button, long eventId) {
        this.activity = activity;
        this.button = button;
        this.eventId = eventId;
        // Clicks are forwarded to onClick, which does nothing while the manager is disabled.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistrationButtonManager.this.onClick();
            }
        });
    }

    /**
     * Field names double as the JSON keys Gson fills. registered defaults to false for the
     * statuses built by the constructors.
     */
    public class RegistrationStatus {
        public String button_label;
        public String button_message;
        boolean changeable;
        boolean registered;

        public RegistrationStatus(String label, boolean changeable) {
            this.button_label = label;
            this.changeable = changeable;
        }

        public RegistrationStatus(String label, String message, boolean changeable) {
            this.button_label = label;
            this.button_message = message;
            this.changeable = changeable;
        }
    }

    public Endpoint getEndpoint() {
        return this.activity.getGDApplication().getActiveGathering().getEndpoint();
    }

    /**
     * Appends the encoded segment "registration_status" to the event's resource URI. For example,
     * a resource ending in /events/42 gives /events/42/registration_status, converted to
     * java.net.URI for the endpoint.
     */
    public URI getRegistrationStatusUri() {
        return URI.create(Uri.parse(this.activity.getGatheringConfiguration().getResourceUri("events", this.eventId).toString()).buildUpon().appendEncodedPath(Uri.encode("registration_status")).build().toString());
    }

    public URI getRegistrationUri() {
        return URI.create(Uri.parse(this.activity.getGatheringConfiguration().getResourceUri("events", this.eventId).toString()).buildUpon().appendEncodedPath(Uri.encode("registration")).build().toString());
    }

    private void onClick() {
        if (this.isEnabled) {
            // A changeable status toggles: registered true sends an unregister request, false a
            // register request. A fixed status only shows its message.
            if (this.registrationStatus.changeable) {
                new RegistrationRequestTask(this, !this.registrationStatus.registered).execute();
            } else {
                showAlert(this.registrationStatus.button_message);
            }
        }
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DialogTheme_Style_Light);
        builder.setTitle(R.string.sorry);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.show();
    }

    /**
     * The status is fetched only the first time the button is enabled. Later calls reuse the
     * stored status.
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        // Disabling hides the button with GONE, so it takes no layout space.
        this.button.setVisibility(this.isEnabled ? View.VISIBLE : View.GONE);
        if (this.isEnabled && this.registrationStatus == null) {
            // The placeholder is not changeable, so clicks during the fetch never start a
            // registration request.
            setRegistrationStatus(new RegistrationStatus("Checking Status", false));
            new RegistrationStatusTask(this).execute();
        }
    }

    public void setRegistrationStatus(RegistrationStatus status) {
        // A null status, from a failed fetch or request, becomes a non-changeable error status
        // built from string resources.
        if (status == null) {
            status = new RegistrationStatus(this.activity.getResources().getString(R.string.button_registration_error), this.activity.getResources().getString(R.string.reservable_status_check_failed), false);
        }
        this.registrationStatus = status;
        // Changeable statuses pass 1.0 and fixed ones 0.5 as setLabel's second argument.
        this.button.setLabel(status.button_label, this.registrationStatus.changeable ? 1.0f : 0.5f);
        this.button.setHighlighted(status.registered);
    }
}
