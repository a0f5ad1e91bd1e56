/*
 * Holds one static HashMap shared by all code in the process.
 */
package app.epg;

import java.util.HashMap;
import java.util.Map;

public abstract class LookupCache
{
    public static Map cache = new HashMap();
}
