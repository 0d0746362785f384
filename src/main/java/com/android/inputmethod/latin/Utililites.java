/*
 * An empty abstract class: it declares no members and cannot be instantiated.
 */
package com.android.inputmethod.latin;

public abstract class Utililites {
}
