package com.valtavik.minolin.service;

/**
 * Receives MinoLinEventType values as ints, paired with a placement tag or an error
 * description.
 */
public interface MinoLinMessageListener {

  void message(int eventType, String data);

}
