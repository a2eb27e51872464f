/*
 * Calls MainActivity.current() by reflection and returns its result, or logs and returns null if
 * the class or method cannot be reached.
 */
package com.valtavik.utils;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Получает текущую активити через рефлексию, вызывая статический метод current() у MainActivity.
 */
public class ActivityProvider {

  private static Method currentMethod;

  @Nullable
  public static Activity current() {
    try {
      // The Method is resolved once and cached; InvocationTargetException also covers an exception
      // thrown inside current() itself.
      if (currentMethod == null) currentMethod = Class.forName("com.valtavik.activities.MainActivity").getMethod("current");
      return (Activity) currentMethod.invoke(null);
    } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException exception) {
      exception.printStackTrace();
      android.util.Log.e("Unity", "[ActivityProvider] Can't get activity: " + exception);
    }
    return null;
  }
}
