/*
 * Requests a Play Integrity token for a caller-supplied nonce and hands the token or an error text
 * to a Listener. attest builds the request using MainActivity.current(). It adds the cloud project
 * number from the external resource "gcm_defaultSenderId" when that parses as a long. If the
 * number is missing or unparsable this is only logged, and the request is sent without it. The
 * success and failure handlers translate the task result and do nothing when the listener is null.
 */
package com.valtavik.utils;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class PlayIntegrityHelper {

    // Exactly one of the two methods is called per attest call, and only if the listener is
    // non-null.
    public interface Listener {
        void onSucceed(String token);

        void onFailed(String error);
    }

    public static void attest(@NonNull String nonce, Listener listener) {
        MainActivity activity = MainActivity.current();
        IntegrityManager integrityManager = IntegrityManagerFactory.create(activity.getApplicationContext());
        IntegrityTokenRequest.Builder integrityParams = IntegrityTokenRequest.builder().setNonce(nonce);
        String googleCloudProjectNumber = ExternalResources.getString("gcm_defaultSenderId");
        if (googleCloudProjectNumber != null) {
            try {
                // Long.parseLong rejects anything but an optional sign and decimal digits, so
                // surrounding spaces end in the catch below.
                integrityParams.setCloudProjectNumber(Long.parseLong(googleCloudProjectNumber));
            } catch (NumberFormatException e) {
                Log.e("[PlayIntegrityHelper] Can't parse project number: " + e.getMessage());
            }
        } else {
            Log.e("[PlayIntegrityHelper] There's no project number");
        }
        // Activity-scoped task listeners are removed automatically when that activity stops, so a
        // result arriving after that reaches no Listener.
        integrityManager.requestIntegrityToken(integrityParams.build())
                .addOnSuccessListener(activity, response -> dispatchSuccess(listener, response))
                .addOnFailureListener(activity, exception -> dispatchFailure(listener, exception));
    }

    private static void dispatchSuccess(Listener listener, IntegrityTokenResponse response) {
        if (listener != null) {
            listener.onSucceed(response.token());
        }
    }

    // An ApiException message gets its status code prefixed, as "Google Play API error [code]
    // message"; any other exception passes its plain message.
    private static void dispatchFailure(Listener listener, @NonNull Exception e) {
        if (e instanceof ApiException) {
            if (listener != null) {
                ApiException apiException = (ApiException) e;
                listener.onFailed("Google Play API error [" + apiException.getStatusCode() + "] " + apiException.getMessage());
            }
        } else {
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
        }
    }
}
