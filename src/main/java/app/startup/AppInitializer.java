/*
 * Discovers startup components from a metadata Bundle and creates each one once, with its
 * dependencies first. discoverAndInitialize collects each metadata key whose value equals the
 * androidx_startup string and whose class implements Initializer, then calls doInitialize on each.
 * doInitialize builds the component, recursively creates its dependencies, calls create and caches
 * the result in mInitialized. The shared initializing set tracks the current creation path to
 * catch cycles. getInstance hands out the single shared instance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;

import androidx.startup.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Discovers the {@link Initializer} components listed in the given metadata
 * and initializes them together with their dependencies.
 */
public final class AppInitializer {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    public static volatile AppInitializer sInstance;

    public static final Object sLock = new Object();

    public final Context mContext;

    /**
     * Classes named in metadata that implement Initializer.
     */
    public final HashSet mDiscovered;

    /**
     * Maps each component class to the object its create returned; a key here means that component
     * is done.
     */
    public final HashMap mInitialized;

    public AppInitializer(Context context) {
        // The application context is what every component's create receives.
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet();
        mInitialized = new HashMap();
    }

    /**
     * Only the first call's context is used; later calls ignore theirs.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    public final void discoverAndInitialize(
            Bundle metadata) {

        String startup = mContext.getString(
                R.string.androidx_startup);
        if (metadata != null) {

            try {
                HashSet initializing =
                        new HashSet();

                // Discovery and Dependency ordering is only applied to Initializer components.
                for (String key : metadata.keySet()) {

                    String value = metadata.getString(key, null);
                    // Only keys whose value matches the startup string are loaded. An unknown
                    // class name makes forName throw, which is rethrown as StartupException.
                    if (startup.equals(value)) {

                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            mDiscovered.add(clazz);
                        }
                    }
                }
                // mDiscovered grows across calls, so a second call revisits earlier components,
                // and those return their cached results.
                for (Class component : (HashSet<Class>) mDiscovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    public final Object doInitialize(
            Class component,
            HashSet initializing) {
        Object result;
        boolean isTracingEnabled = androidx.tracing.Trace.isEnabled();

        try {
            if (isTracingEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // A class already on the current path means a dependency loop. For example, if A needs
            // B and B needs A, creating A adds A, and B's dependency then reaches A again.
            if (initializing.contains(component)) {

                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName());
                throw new IllegalStateException(message);
            }
            if (!mInitialized.containsKey(component)) {

                initializing.add(component);
                try {
                    // Each component needs a no-argument constructor. Any failure here, in a
                    // dependency or in create is wrapped in StartupException, so a cycle found
                    // deeper also arrives wrapped.
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer initializer =
                            (Initializer) instance;
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class clazz : (List<Class>) dependencies) {
                            if (!mInitialized.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(mContext);
                    initializing.remove(component);
                    mInitialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                // Already created, so the cached object is returned without calling create again.
                result = mInitialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
        return result;
    }
}
