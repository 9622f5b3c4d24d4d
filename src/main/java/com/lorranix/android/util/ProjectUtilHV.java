/*
 * Subclass of ProjectUtil that inherits everything and adds nothing.
 */
package com.lorranix.android.util;

public class ProjectUtilHV extends ProjectUtil {
}
