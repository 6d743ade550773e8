/*
 * Has no members; the abstract modifier keeps it from being instantiated.
 */
package com.torrator.qingyan;

public abstract class ShareConstants {
}
