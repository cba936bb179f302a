/*
 * Holds shared static state for caching ColorStateList values: a lock object, a map whose keys are
 * held weakly, and a per-thread TypedValue slot. CacheKey compares by its Resources/Theme pair,
 * and each CacheEntry keeps the list together with the Configuration and theme hash it was built
 * under.
 */
package compat;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.Objects;
import java.util.WeakHashMap;

/**
 * The color state list cache of ResourcesCompat: one SparseArray of entries per Resources/Theme
 * pair, guarded by cacheLock.
 */
public final class ResourceCache {
    public static final Object cacheLock = new Object();

    /**
     * Keys are held weakly, so an entry can disappear once its CacheKey is no longer strongly
     * referenced elsewhere. The initial capacity is 0.
     */
    public static final WeakHashMap<CacheKey, SparseArray<CacheEntry>> colorStateCache = new WeakHashMap<>(0);

    /**
     * Each thread gets its own TypedValue slot, which is null until that thread sets it.
     */
    public static final ThreadLocal<TypedValue> typedValue = new ThreadLocal<>();

    public static final class CacheKey {
        public final Resources resources;
        public final Resources.Theme theme;

        public CacheKey(Resources resources, Resources.Theme theme) {
            this.resources = resources;
            this.theme = theme;
        }

        // A new key is made on every lookup, so keys match by their pair, not by identity.
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey other = (CacheKey) o;
            // A null theme matches only another null theme. resources must be non-null, or this
            // throws.
            return resources.equals(other.resources) && Objects.equals(theme, other.theme);
        }

        @Override
        public int hashCode() {
            return Objects.hash(resources, theme);
        }
    }

    public static final class CacheEntry {
        public final ColorStateList value;
        public final Configuration configuration;
        public final int themeHash;

        public CacheEntry(ColorStateList value, Configuration configuration, Resources.Theme theme) {
            this.value = value;
            this.configuration = configuration;
            this.themeHash = theme == null ? 0 : theme.hashCode();
        }
    }

    public static final class FrameworkColors {
        public static ColorStateList getColorStateList(Resources resources, int id, Resources.Theme theme) {
            return resources.getColorStateList(id, theme);
        }
    }
}
