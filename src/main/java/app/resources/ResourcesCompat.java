/*
 * Resolves a ColorStateList for a resource id through a cache keyed by Resources and theme. A
 * cached entry is used only while its configuration and theme hash still match, and a stale one is
 * evicted. On a miss, a non-color value is inflated from XML and cached; plain colors and failed
 * inflations go to the framework lookup. The nested classes forward straight to the matching
 * Context methods.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.res.ColorStateListInflaterCompat;
import compat.ResourceCache;

import java.io.File;
import java.util.WeakHashMap;

@SuppressLint({"PrivateConstructorForUtilityClass"})
public class ResourcesCompat {
    public static final Object lock = new Object();

    public static final class ContextApi21 {
        public static Drawable getDrawableById(Context context, int id) {
            return context.getDrawable(id);
        }

        public static File getNoBackupDir(Context context) {
            return context.getNoBackupFilesDir();
        }

        public static File getCodeCacheDir(Context context) {
            return context.getCodeCacheDir();
        }
    }

    public static final class ContextApi23 {
        public static <T> T getSystemService(Context context, Class<T> type) {
            return context.getSystemService(type);
        }

        public static String getSystemServiceName(Context context, Class<?> type) {
            return context.getSystemServiceName(type);
        }

        public static int getColor(Context context, int id) {
            return context.getColor(id);
        }
    }

    public static final class ContextActivityApi {
        public static void startActivities(Context context, Intent[] intents, Bundle options) {
            context.startActivities(intents, options);
        }

        public static void startActivity(Context context, Intent intent, Bundle options) {
            context.startActivity(intent, options);
        }
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourceCache.CacheKey key = new ResourceCache.CacheKey(resources, theme);
        ColorStateList result = null;
        // Lookups and writes both lock ResourceCache.cacheLock, while inflation runs outside the
        // lock.
        synchronized (ResourceCache.cacheLock) {
            SparseArray<ResourceCache.CacheEntry> entries = ResourceCache.colorStateCache.get(key);
            if (entries != null && entries.size() > 0) {
                ResourceCache.CacheEntry entry = entries.get(i);
                if (entry != null) {
                    // An entry is valid when its configuration equals the current one and either
                    // theme is null with a stored hash of 0 or the hash equals the theme's;
                    // otherwise it is removed and the miss path rebuilds it.
                    if (entry.configuration.equals(resources.getConfiguration())
                            && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                        result = entry.value;
                    } else {
                        entries.remove(i);
                    }
                }
            }
        }
        if (result == null) {
            // One TypedValue per thread is reused for resolving the resource.
            ThreadLocal<TypedValue> typedValues = ResourceCache.typedValue;
            TypedValue value = typedValues.get();
            if (value == null) {
                value = new TypedValue();
                typedValues.set(value);
            }
            // With resolveRefs set to true, references are followed to the final value, so a color
            // alias reports a color type.
            resources.getValue(i, value, true);
            int type = value.type;
            ColorStateList list = null;
            // Plain color values (types 28..31) are not inflated from XML
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                XmlResourceParser xml = resources.getXml(i);
                try {
                    list = ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            if (list != null) {
                synchronized (ResourceCache.cacheLock) {
                    WeakHashMap<ResourceCache.CacheKey, SparseArray<ResourceCache.CacheEntry>> cache = ResourceCache.colorStateCache;
                    SparseArray<ResourceCache.CacheEntry> entries = cache.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(key, entries);
                    }
                    // The entry stores the configuration and theme at insert time, which the
                    // validity check above compares against later.
                    entries.append(i, new ResourceCache.CacheEntry(list, key.resources.getConfiguration(), theme));
                    result = list;
                }
            } else {
                // Results taken from here are not added to this cache.
                result = ResourceCache.FrameworkColors.getColorStateList(resources, i, theme);
            }
        }
        return result;
    }
}
