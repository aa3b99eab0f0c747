/*
 * Wraps a weak reference that must be non-null when created. Later, get returns null once the
 * referent has been collected, and isAlive reports whether it is still reachable.
 */
package com.zenretec.ads.implementation;

import java.lang.ref.WeakReference;

public class SafeWeakReference<T>
{
    private WeakReference<T> reference;
    
    protected SafeWeakReference(T object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Reference is null");
        }
        
        reference = new WeakReference<T>(object);
    }
    
    public T get()
    {
        return reference.get();
    }
    
    public boolean isAlive()
    {
        return (get() != null);
    }
}
