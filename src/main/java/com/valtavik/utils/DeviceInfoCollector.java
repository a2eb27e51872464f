/*
 * Builds one JSON report of the device: Build and VERSION fields first, then the results of five
 * probes. The probes read system properties through reflection, test fixed file paths, look for
 * launchable packages, and capture the output lines of two shell commands through runCommand. A
 * probe that fails inside its try returns null, and collectDeviceInfo then leaves that key out
 * instead of failing the report. Only a JSONException from the puts makes the whole result null.
 * The property and package probes read UnityPlayer.currentActivity, so an activity must exist when
 * collectDeviceInfo runs.
 */
package com.valtavik.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoCollector {
    /**
     * Names looked up by readSystemProperties; a name is reported only when its value is
     * non-empty, so the JSON holds just the ones set on this device.
     */
    private static final String[] qemuProperties = new String[]{
            "init.svc.qemud",
            "init.svc.qemu-props",
            "qemu.hw.mainkeys",
            "qemu.sf.fake_camera",
            "qemu.sf.lcd_density",
            "ro.kernel.android.qemud",
            "ro.kernel.qemu.gles",
            "ro.kernel.qemu"
    };

    /**
     * Paths tested with File.exists by findEmulatorFiles; the entries without a leading slash,
     * such as x86.prop, resolve against the process's working directory rather than the filesystem
     * root.
     */
    private static final String[] emulatorFiles = new String[]{
            // Genymotion
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",

            // Android x86
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "ueventd.android_x86.rc",
            "x86.prop",

            // ttVM_x86
            "ueventd.ttVM_x86.rc",
            "init.ttVM_x86.rc",
            "fstab.ttVM_x86",

            // vbox86
            "fstab.vbox86",
            "init.vbox86.rc",
            "ueventd.vbox86.rc",

            // Andy,
            "fstab.andy",
            "ueventd.andy.rc",

            // Nox
            "fstab.nox",
            "init.nox.rc",
            "ueventd.nox.rc"
    };

    /**
     * Package names checked by suspiciousPackages; a name is reported only if its launch intent
     * resolves to at least one activity.
     */
    private static final String[] emulatorPackages = new String[]{
            // GenyMotion
            "com.google.android.launcher.layouts.genymotion",

            // Blue Stacks
            "com.bluestacks",
            "com.bluestacks.appmart",
            "com.bluestacks.settings",
            "com.bluestacks.filemanager",

            "com.bignox.app",

            // VPhone
            "com.vphone.launcher",
    };

    /**
     * Probe keys appear only when the probe returned non-null, so consumers must treat
     * kernel_modules, props, suspicious_system_files, network_interfaces and suspicious_packages
     * as optional. An empty array or object is still added, which tells "probe ran and found
     * nothing" apart from "probe failed".
     */
    @Nullable
    static JSONObject collectDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("fingerprint", Build.FINGERPRINT);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("product", Build.PRODUCT);
            deviceInfo.put("hardware", Build.HARDWARE);
            deviceInfo.put("build_id", Build.ID);
            deviceInfo.put("display", Build.DISPLAY);
            deviceInfo.put("board", Build.BOARD);
            deviceInfo.put("bootloader", Build.BOOTLOADER);
            deviceInfo.put("radio", Build.getRadioVersion());

            // Build.SERIAL is read only below API 26, where it is not yet deprecated; its own try
            // means an exception here is logged and skipped without ending the report.
            try {
                if (VERSION.SDK_INT < VERSION_CODES.O)
                    //noinspection deprecation
                    deviceInfo.put("serial", Build.SERIAL);
            } catch (Exception err) {
                err.printStackTrace();
            }

            int versionSdkInt = VERSION.SDK_INT;

            // SUPPORTED_ABIS lists the most preferred ABI first, and the JSONArray keeps that
            // order.
            deviceInfo.put("supported_abis", new JSONArray(Build.SUPPORTED_ABIS));

            deviceInfo.put("type", Build.TYPE);
            deviceInfo.put("tags", Build.TAGS);

            // system version
            JSONObject version = new JSONObject();
            version.put("incremental", VERSION.INCREMENTAL);
            version.put("release", VERSION.RELEASE);

            // BASE_OS, SECURITY_PATCH and PREVIEW_SDK_INT exist only from API 23, so older devices
            // produce a version object without these three keys.
            if (versionSdkInt >= VERSION_CODES.M) {
                version.put("base_os", VERSION.BASE_OS);
                version.put("security_patch", VERSION.SECURITY_PATCH);
                version.put("preview_sdk_int", VERSION.PREVIEW_SDK_INT);
            }
            version.put("sdk_int", versionSdkInt);
            version.put("codename", VERSION.CODENAME);
            deviceInfo.put("version", version);

            // extended device info
            JSONArray kernelModules = kernelModules();
            if (kernelModules != null)
                deviceInfo.put("kernel_modules", kernelModules);

            JSONObject props = readSystemProperties();
            if (props != null)
                deviceInfo.put("props", props);

            JSONArray suspFiles = findEmulatorFiles();
            if (suspFiles != null)
                deviceInfo.put("suspicious_system_files", suspFiles);

            JSONArray netInterfaces = networkInterfaces();
            if (netInterfaces != null)
                deviceInfo.put("network_interfaces", netInterfaces);

            JSONArray suspPackages = suspiciousPackages();
            if (suspPackages != null)
                deviceInfo.put("suspicious_packages", suspPackages);

            return deviceInfo;

        } catch (JSONException err) {
            err.printStackTrace();
            return null;
        }
    }

    @Nullable
    private static JSONObject readSystemProperties() {
        try {
            final JSONObject properties = new JSONObject();

            final ClassLoader classLoader = UnityPlayer.currentActivity.getClassLoader();
            final Class<?> systemProperties = classLoader.loadClass("android.os.SystemProperties");
            final Method getMethod = systemProperties.getMethod("get", String.class);

            for (String name : qemuProperties) {
                String value = (String) getMethod.invoke(systemProperties, name);

                if (value != null && !value.isEmpty())
                    properties.put(name, value);
            }

            return properties;
        } catch (Exception err) {
            err.printStackTrace();

            return null;
        }
    }

    @Nullable
    private static JSONArray findEmulatorFiles() {
        try {
            JSONArray arr = new JSONArray();

            for (String file : emulatorFiles) {
                if (new File(file).exists()) {
                    arr.put(file);
                }
            }

            return arr;

        } catch (Exception err) {
            err.printStackTrace();

            return null;
        }
    }

    /**
     * One entry per name listed in /sys/module, the kernel's module directory; null if the ls
     * process cannot be started.
     */
    @Nullable
    private static JSONArray kernelModules() {
        return runCommand("ls /sys/module/");
    }

    /**
     * Raw netcfg output, one line per entry with no parsing; where the binary is absent exec
     * throws an IOException and the result is null.
     */
    @Nullable
    private static JSONArray networkInterfaces() {
        return runCommand("netcfg");
    }

    @Nullable
    private static JSONArray suspiciousPackages() {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        if (packageManager == null)
            return null;

        try {
            JSONArray packages = new JSONArray();

            for (String pkg : emulatorPackages) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);

                // A null launch intent means the package is absent or has no launcher entry; the
                // second check keeps only intents that MATCH_DEFAULT_ONLY resolves to an activity.
                if (launchIntent != null) {
                    if (!packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                        packages.put(pkg);
                    }
                }
            }

            return packages;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    @Nullable
    private static JSONArray runCommand(String command) {
        Process process = null;
        try {
            JSONArray arr = new JSONArray();

            process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            // one array entry per output line
            while ((line = bufferedReader.readLine()) != null) {
                arr.put(line);
            }

            // Waiting only after the read loop keeps a process with large output from blocking on
            // a full pipe that nothing is reading.
            process.waitFor();

            return arr;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Destroying the process also closes its streams, whether or not reading finished.
            if (process != null)
                process.destroy();
        }

        return null;
    }
}
