package com.valtavik.minolin.service;

/**
 * Event codes handed to MinoLinMessageListener; the numbers, not the names, cross the
 * boundary.
 */
public enum MinoLinEventType {

  CONTENT_SHOWN(0),
  CONTENT_DISMISSED(1),
  CONTENT_DID_ERROR(2),
  CONTENT_SDK_READY(3);

  private final int value;

  MinoLinEventType(int value) {
    this.value = value;
  }

  /**
   * The value listeners receive as eventType; changing a number breaks receivers that compare
   * ints.
   */
  public final int getInt() {
    return this.value;
  }

}
