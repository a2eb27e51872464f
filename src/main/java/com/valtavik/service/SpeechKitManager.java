/*
 * Connects the Android SpeechRecognizer to a Unity object named "SpeechKit", sending each event
 * through UnitySendMessage. init asks for RECORD_AUDIO on the UI thread, builds a new recognizer
 * when access is granted and recognition is available, and reports availability. After that, start
 * begins listening and stop asks the recognizer to stop. The recognizer callbacks report when
 * recording begins, the top result, or a failure. Static state (the recognizer, the recording flag
 * and the retry count) is shared between the public calls and the callbacks, and all recognizer
 * work is posted to the UI thread.
 */
package com.valtavik.service;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SpeechKitManager {
    /**
     * Recording is false from a start() call until the recognizer reports it is ready for speech,
     * and that gap is when ERROR_NO_MATCH is retried.
     */
    private static Boolean recording = false;
    /**
     * The single recognizer; it is created only in init and is destroyed and set to null after a
     * result, a reported error or cancel, after which start and stop do nothing until init runs
     * again.
     */
    private static SpeechRecognizer recognizer;
    
    /**
     * Counts consecutive no-match restarts; it is reset to 0 when the recognizer becomes ready and
     * whenever a failure is reported.
     */
    private static int retryCount = 0;
    /**
     * With a limit of 5, no-match errors before readiness restart listening while the count goes
     * 0→1 … 4→5; the sixth such error fails the check 5 < 5 and is reported.
     */
    private static int maxRetries = 5;
    
    static int getMaxRetries() { return maxRetries; }
    
    static int getRetryCount() {
    	return retryCount;
    }
    
    static Boolean isRecording() {
    	return recording;
    }

    /**
     * Unity receives InvokeFinishRecording at once on the calling thread, then
     * InvokeFailedRecognize with an empty code once the UI thread has destroyed the recognizer.
     */
    public static void cancel() {
    	invokeFinishRecording();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseRecognizer();
                notifyFailedRecognize("");
            }
        });
    }
    
	static SpeechRecognizer getRecognizer() {
    	return recognizer;
	}
	
	static void setRetryCount(int value) {
		retryCount = value;
	}
	
	static void setRecording(Boolean value) {
		recording = value;
	}
	
	static void setRecognizer(SpeechRecognizer speechRecognizer) {
		recognizer = speechRecognizer;
	}
	
	/**
	 * Does nothing when no recognizer exists, so callers need not check first.
	 */
	static void releaseRecognizer() {
		destroyRecognizer();
		
	}
	
	static void notifyBeginRecording() {
		invokeBeginRecording();
	}
    
    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) UnityPlayer.currentActivity;
                PermissionManager permissionManager = activity.getPermissionManager();
                permissionManager.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionManager.PermissionListener() {
                    @Override
                    public void onSuccess(boolean isGranted) {
                        // Availability needs both the permission and a recognition service on the
                        // device; the same value is sent to Unity below in either case.
                        boolean available = isGranted && isRecognitionAvailable();
                        if (available) {
                            // An earlier recognizer is destroyed first, so calling init twice does
                            // not leave the previous one alive.
                            releaseRecognizer();
                            setRecognizer(SpeechRecognizer.createSpeechRecognizer(UnityPlayer.currentActivity.getApplicationContext()));
                            getRecognizer().setRecognitionListener(new RecognitionListener() {
                                        // Readiness marks recording as started, clears the retry
                                        // count, and tells Unity that recording has begun.
                                        public void onReadyForSpeech(Bundle params) {
                                        	setRecording(true);
                                        	setRetryCount(0);
                                        	notifyBeginRecording();
                                        }

                                        public void onBeginningOfSpeech() {
                                        }

                                        public void onRmsChanged(float rmsdB) {
                                        }

                                        public void onBufferReceived(byte[] buffer) {
                                        }

                                        public void onEndOfSpeech() {
                                        }

                                        public void onError(int error) {
                                        	// These locals shadow the static fields and capture
                                        	// their values at the time of the error.
                                        	Boolean recording = SpeechKitManager.isRecording();
                                        	int retryCount = SpeechKitManager.getRetryCount();
                                        	// ERROR_NO_MATCH before recording has started: retry up to the retry limit
                                        	if(error == SpeechRecognizer.ERROR_NO_MATCH && !recording && retryCount < SpeechKitManager.getMaxRetries()) {
                                				retryCount++;
	                                        	setRetryCount(retryCount);
	                                        	// The restart reuses the same recognizer; start
	                                        	// posts to the UI thread and sets recording back to
	                                        	// false, so a later no-match still counts as
	                                        	// retryable.
	                                        	SpeechKitManager.start();
	                                        	return;
                                        	}

		                                    // Any other error, a no-match after readiness, or a
		                                    // no-match past the limit resets the count, destroys
		                                    // the recognizer, and sends Unity the error code as a
		                                    // decimal string.
		                                    setRetryCount(0);
	                                        releaseRecognizer();
                                            notifyFailedRecognize(Integer.toString(error));
                                        }

                                        public void onPartialResults(Bundle partialResults) {
                                        }

                                        public void onEvent(int eventType, Bundle params) {
                                        }

                                        public void onResults(Bundle results) {
                                            ArrayList<String> values =
                                                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                            // Only the top hypothesis is sent. A null or empty list
                                            // leaves the recognizer alive and tells Unity nothing.
                                            if (values != null && !values.isEmpty()) {
                                                notifySuccessRecognize(values.get(0));
                                                // The recognizer is destroyed after success, so init
                                                // must run again before the next start.
                                                releaseRecognizer();
                                            }
                                        }
                                    }
                            );
                        }
                        // The payload is "1" when a recognizer was built and "0" otherwise.
                        notifyPermissionResponse(available);
                    }
                });
            }
        });
    }
    
    public static boolean isRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(UnityPlayer.currentActivity.getApplicationContext());
    }

    static void notifyFailedRecognize(String code) {
        invokeFailedRecognize(code);
    }

    static void notifyPermissionResponse(boolean isAvailable) {
        invokePermissionResponse(isAvailable);
    }

    static void notifySuccessRecognize(String text) {
        invokeSuccessRecognize(text);
    }

    /**
     * Setting the field to null after destroy makes repeated calls do nothing and makes start and
     * stop skip their work.
     */
    private static void destroyRecognizer() {
        if (null != recognizer) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /* Calls to Unity hooks */
    private static void invokeBeginRecording() {
        Log.d("xxx 3begin3 recording");
        // Each invoke method sends a message to the "SpeechKit" object with the named method and a
        // string payload; here the payload is empty.
        HWUtils.UnitySendMessage("SpeechKit", "InvokeBeginRecording", "");
    }

    private static void invokeFailedRecognize(String code) {
        Log.d("xxx 3begin invokeFailedRecognize");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFailedRecognize", code);
    }

    private static void invokeFinishRecording() {
        Log.d("xxx 3begin 3invokeFinishRecording");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFinishRecording", "");
    }

    private static void invokePermissionResponse(boolean isAvailable) {
        Log.d("xxx 3begin invokePermissionResponseGranted");
        // The boolean is sent as "1" or "0", since UnitySendMessage carries only strings.
        HWUtils.UnitySendMessage("SpeechKit", "InvokePermissionResponseGranted", isAvailable ? "1" : "0");
    }

    private static void invokeSuccessRecognize(String text) {
        Log.d("xxx 3begin 3invokeSuccessRecognize");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeSuccessRecognize", text);
    }

    public static void start() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a recognizer (init not yet run, access denied, or released after a
                // result or failure), this does nothing and Unity is not told.
                if (null != getRecognizer()) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    // Partial results are off, so only onResults delivers text.
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Recording is cleared before listening starts, so a no-match that arrives
                    // before onReadyForSpeech is treated as retryable.
                    setRecording(false);
                    getRecognizer().startListening(intent);
                }
            }
        });
    }

    public static void stop() {
    	// Unity is told that recording finished right away, whether or not a recognizer exists;
    	// stopListening does not release the recognizer, and its result or error still arrives
    	// through the callbacks.
    	invokeFinishRecording();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != getRecognizer()) {
                    getRecognizer().stopListening();
                }
            }
        });
    }
}
