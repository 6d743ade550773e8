/*
 * Gson TypeToken subclass whose captured type is plain Object.
 */
package com.torrator.qingyan.common;

import com.google.gson.reflect.TypeToken;

public final class ObjectTypeToken extends TypeToken<Object> {
}
