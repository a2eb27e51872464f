/*
 * Drives SpeechKitManager through a simulated speech recognizer and checks the messages it sends
 * to the game, read back from the Unity log tag. Before each test the manager's static recognizer
 * and retry count are reset and MainActivity is built. Every test except the denial case also
 * grants the microphone and registers a recognition service. The usual call order is init(), idle
 * the main looper, start(), idle again, then recognizer callbacks triggered through the shadow.
 * Each expected message list fixes both which messages are sent and their order.
 */
package com.valtavik.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SpeechKitManagerTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The recognizer and retry count are static and outlive a test, so both are cleared first;
        // otherwise retries spent in one test would carry into the next.
        SpeechKitManager.setRecognizer(null);
        SpeechKitManager.setRetryCount(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A device with a speech service and the microphone granted. */
    private void grantAndInstallRecognizer() {
        // SpeechRecognizer.isRecognitionAvailable looks for a service answering the
        // RecognitionService interface, so a placeholder component is registered with that intent
        // filter alongside the RECORD_AUDIO grant.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static List<String> sent() {
        // Keeps only log lines with the UnitySendMessage SpeechKit. prefix and strips it, leaving
        // entries such as InvokeBeginRecording() that tests compare as an ordered list.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("UnitySendMessage SpeechKit."))
                .map(msg -> msg.substring("UnitySendMessage SpeechKit.".length()))
                .collect(Collectors.toList());
    }

    private static ShadowSpeechRecognizer startedRecognizer() {
        SpeechKitManager.start();
        // Tasks queued on the main looper run before the latest recognizer is looked up.
        shadowOf(getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void recognizesSpeechAndSendsTheTextToTheGame() throws Exception {
        grantAndInstallRecognizer();
        assertTrue(SpeechKitManager.isRecognitionAvailable());
        SpeechKitManager.init();
        shadowOf(getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = startedRecognizer();
        // The intent asks for free-form language and disables partial results; because
        // getBooleanExtra defaults to true here, the next assertion also fails if that extra is
        // absent.
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertFalse(recognizer.getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Stopping after ready produces InvokeFinishRecording before any result arrives, as the
        // expected list shows.
        SpeechKitManager.stop();
        shadowOf(getMainLooper()).idle();
        // Results without a hypothesis are passed over.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        recognizer.triggerOnResults(results);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello world", "yellow")));
        // Of the two hypotheses only the first, hello world, is forwarded.
        recognizer.triggerOnResults(results);

        assertEquals(List.of("InvokePermissionResponseGranted(1)", "InvokeBeginRecording()",
                "InvokeFinishRecording()", "InvokeSuccessRecognize(hello world)"), sent());
        // The recognizer is released after the first result.
        assertTrue(recognizer.isDestroyed());
        assertNull(SpeechKitManager.getRecognizer());
    }

    @Test
    public void noMatchBeforeReadyIsRetriedFiveTimes() {
        grantAndInstallRecognizer();
        SpeechKitManager.init();
        shadowOf(getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = startedRecognizer();
        // Each of the first five ERROR_NO_MATCH errors arrives before onReadyForSpeech, is
        // absorbed as a retry and sends nothing to the game.
        for (int i = 0; i < 5; i++) {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(List.of("InvokePermissionResponseGranted(1)"), sent());
        // The sixth error exhausts the retries: the failure is sent with the raw error number
        // (ERROR_NO_MATCH is 7) and the recognizer is destroyed.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(List.of("InvokePermissionResponseGranted(1)", "InvokeFailedRecognize(7)"), sent());
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void errorWhileRecordingFailsAtOnce() {
        grantAndInstallRecognizer();
        SpeechKitManager.init();
        shadowOf(getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = startedRecognizer();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Once onReadyForSpeech has fired, the same no-match error is reported straight away
        // instead of being retried.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(List.of("InvokePermissionResponseGranted(1)", "InvokeBeginRecording()", "InvokeFailedRecognize(7)"), sent());
    }

    @Test
    public void cancelFinishesAndReportsAnEmptyFailure() {
        grantAndInstallRecognizer();
        SpeechKitManager.init();
        shadowOf(getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = startedRecognizer();
        // Cancelling before speech starts still sends InvokeFinishRecording, then a failure with
        // an empty argument instead of an error number.
        SpeechKitManager.cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("InvokePermissionResponseGranted(1)", "InvokeFinishRecording()", "InvokeFailedRecognize()"), sent());
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void deniedMicrophoneLeavesSpeechUnavailable() {
        SpeechKitManager.init();
        shadowOf(getMainLooper()).idle();
        // Without the grant, init() asks the activity for RECORD_AUDIO. The test answers with
        // request code 1 and a denial, which is sent as 0 and leaves no recognizer created.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("InvokePermissionResponseGranted(0)"), sent());
        assertNull(SpeechKitManager.getRecognizer());
    }
}
