/*
 * Adds nothing to androidx FileProvider; all behaviour comes from the base class.
 */
package com.valtavik.utils;

import androidx.core.content.FileProvider;

public class CasinoFileProvider extends FileProvider {
}
