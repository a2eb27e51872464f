/*
 * Callback that receives the resolved notification permission, true when granted.
 */
package com.valtavik.service;

public interface NotificationsPermissionListener {
    void permissionStatusResolved(boolean isGranted);
}
