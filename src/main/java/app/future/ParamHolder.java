/*
 * Holds one public, mutable map of untyped parameters for callers to share.
 */
package app.future;

import java.util.HashMap;
import java.util.Map;

public class ParamHolder {

    public final Map map = new HashMap();
}
