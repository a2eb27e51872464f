package com.minolin.tapsdk.state;

/**
 * Java class so that Kotlin callers may use both getState()/setState() and the property form.
 * Volatile because the state is read from the main, IO, default and JS bridge threads.
 */
public class SdkStateHolder {

  /**
   * Starts as not_started_yet. Volatile makes each set visible to the next get on any other
   * thread.
   */
  private volatile SdkState state = SdkState.not_started_yet;

  public SdkState getState() {
    return state;
  }

  public void setState(SdkState state) {
    this.state = state;
  }
}
