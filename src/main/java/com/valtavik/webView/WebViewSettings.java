/*
 * Carries the requested screen orientation from WebViewBridge to WebViewActivity inside the intent
 * as a Parcelable. Only the orientation id is written to the parcel, and both constructors turn an
 * int id back into an OrientationType through fromInt.
 */
package com.valtavik.webView;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class WebViewSettings implements Parcelable {
    private final OrientationType orientation;

    /**
     * Unknown ids fall back to UNSPECIFIED; for example, 7 gives UNSPECIFIED.
     */
    public WebViewSettings(int orientation) {
        this.orientation = OrientationType.fromInt(orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OrientationType getOrientation() {
        return orientation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written, not the ActivityInfo value; the parcel constructor reads it back with
        // fromInt, so a round trip keeps the same constant.
        dest.writeInt(orientation.getId());
    }

    /**
     * Reads the single int in the order writeToParcel wrote it.
     */
    protected WebViewSettings(Parcel in) {
        orientation = OrientationType.fromInt(in.readInt());
    }

    public static final Creator<WebViewSettings> CREATOR = new Creator<WebViewSettings>() {
        @Override
        public WebViewSettings createFromParcel(Parcel in) {
            return new WebViewSettings(in);
        }

        @Override
        public WebViewSettings[] newArray(int size) {
            return new WebViewSettings[size];
        }
    };

    // OrientationType

    public enum OrientationType {
        /**
         * Each constant pairs an outside id with the ActivityInfo orientation that WebViewActivity
         * passes to setRequestedOrientation.
         */
        UNSPECIFIED(-1, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
        PORTRAIT(0, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
        LANDSCAPE(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        BOTH(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        private final int id;
        private final int value;

        OrientationType(int id, int value) {
            this.id = id;
            this.value = value;
        }

        /**
         * Searches the four constants in turn; any id outside -1 to 2 returns UNSPECIFIED.
         */
        public static OrientationType fromInt(int id) {
            for (OrientationType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return UNSPECIFIED;
        }

        public int getId() {
            return id;
        }

        public int getValue() {
            return value;
        }
    }
}
