package com.valtavik.service;

/**
 * Told when a clicked notification has been queued; the game then reads the queue through
 * NotificationUtility.getClickedNotifications.
 */
public interface NotificationClickListener {
    /**
     * Takes no arguments; the clicked notifications are read from the queue afterwards.
     */
    void notificationsClicked();
}
