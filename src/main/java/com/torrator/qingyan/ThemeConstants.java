/*
 * Empty and abstract, so no instance of it can be created.
 */
package com.torrator.qingyan;

public abstract class ThemeConstants {
}
