/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.lorranix.android.search;

public class CustomAdapterView {
}
