/*
 * Looks up Android resource ids by name through getIdentifier and keeps each answer in a shared
 * static map, so repeated lookups skip the search.
 */
package ui;

import android.content.Context;

import java.util.HashMap;

import logging.Logger;

public abstract class ResourceResolver {
    // resource ids looked up by name, keyed by name plus resource class name
    public static final HashMap cache = new HashMap();

    public static int getResourceId(String fileName, Class resourceType, Context context) {
        // The type passed to getIdentifier is the lowercased simple class name; for example, a
        // class named Drawable gives "drawable".
        String typeName = resourceType.getSimpleName().toLowerCase();
        String androidResourceType = typeName;
        HashMap hashMap = cache;
        StringBuilder keyBuilder = new StringBuilder(fileName);
        keyBuilder.append(resourceType.getSimpleName());
        String cacheKey = keyBuilder.toString();
        Integer cachedId;
        if (hashMap.containsKey(cacheKey)) {
            cachedId = (Integer) hashMap.get(cacheKey);
        } else {
            cachedId = null;
        }
        // Misses are cached too. getIdentifier gives 0 for an unknown name and an exception is
        // recorded as -1, and either value is stored and returned on later calls without a new
        // lookup.
        if (cachedId != null) {
            return cachedId;
        }
        int id;
        try {
            id = context.getResources().getIdentifier(fileName, androidResourceType, context.getPackageName());
        } catch (Exception e) {
            Logger.w(e, "ResourceFromString");
            id = -1;
        }
        StringBuilder keyBuilder2 = new StringBuilder(fileName);
        keyBuilder2.append(resourceType.getSimpleName());
        // The key is rebuilt in the same form as above, the name followed by the simple class
        // name; for example, "logo" with Drawable gives "logoDrawable".
        hashMap.put(keyBuilder2.toString(), Integer.valueOf(id));
        return id;
    }
}
