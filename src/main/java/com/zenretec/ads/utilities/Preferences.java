/*
 * Wraps an Android SharedPreferences store opened in private mode, staging every write in one
 * lazily created editor that save() commits and then drops. Put methods only stage changes, so
 * nothing reaches the store until save() runs, and the getters, which read the store directly,
 * don't see staged values before then. Each getter has a strict form that lets a value stored as
 * another type surface as ClassCastException, and a tryGet form that returns the default on any
 * failure.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple wrapper for SharedPreferences.
 * 
 */
public class Preferences 
{
    /**
     * Any Context works, and the name picks the store file, so wrappers opened with the same name
     * read the same data while each keeps its own pending editor.
     */
    public static Preferences open(Context owner, String name)
    {
        if (owner == null)
            throw new IllegalArgumentException("Activity is null");
        SharedPreferences prefs = owner.getSharedPreferences(name, 
                                                             Context.MODE_PRIVATE);
        return new Preferences(prefs);
    }
    
    /**
     * The clear is staged on the same editor as any earlier unsaved puts and committed with them;
     * SharedPreferences applies a clear before the puts of the same commit, so those staged values
     * survive it.
     */
    public void clear()
    {
        openEditor().clear();
        save();
    }
    
    /**
     * Instances come only from open().
     */
    private Preferences(SharedPreferences preferences) 
    {
        this.preferences = preferences;
    }
    
    /**
     * Stages the value only, as every put method here does; it is lost unless save() is called
     * afterwards.
     */
    public void putBoolean(String key, boolean value) 
    {
        openEditor().putBoolean(key, value);
    }
    
    public void putFloat(String key, float value) 
    {
        openEditor().putFloat(key, value);
    }
    
    public void putLong(String key, long value) 
    {
        openEditor().putLong(key, value);
    }
    
    public void putString(String key, String value) 
    {
        openEditor().putString(key, value);
    }
    
    /**
     * An absent key yields false.
     */
    public boolean getBoolean(String key) throws ClassCastException
    {
        return getBoolean(key, false);
    }
    
    public boolean getBoolean(String key, boolean defValue) throws ClassCastException
    {
        return preferences.getBoolean(key, defValue);
    }
    
    public boolean tryGetBoolean(String key)
    {
        return tryGetBoolean(key, false);
    }
    
    public boolean tryGetBoolean(String key, boolean defValue)
    {
        // Any exception, such as ClassCastException for a key stored as another type, leaves
        // result at defValue.
        boolean result = defValue;
        try
        {
            result = getBoolean(key, defValue);
        }
        catch (Exception e)
        {
            // Do nothing
        }
        return result;
    }
    
    public long getLong(String key) throws ClassCastException 
    {
        return getLong(key, 0);
    }
    
    public long getLong(String key, long defValue) throws ClassCastException 
    {
        return preferences.getLong(key, defValue);
    }
    
    public long tryGetLong(String key)
    {
        return tryGetLong(key, 0);
    }
    
    public long tryGetLong(String key, long defValue)
    {
        long result = defValue;
        try
        {
            result = getLong(key, defValue);
        }
        catch (Exception e)
        {
            // Do nothing
        }
        return result;
    }
    
    public float getFloat(String key) throws ClassCastException
    {
        return getFloat(key, 0.0f);       
    }
    
    public float getFloat(String key, float defValue) throws ClassCastException
    {
        return preferences.getFloat(key, defValue);
    }
    
    public float tryGetFloat(String key)
    {
        return tryGetFloat(key, 0.0f);
    }
    
    public float tryGetFloat(String key, float defValue)
    {
        float result = defValue;
        try
        {
            result = getFloat(key, defValue);
        }
        catch (Exception e)
        {
            // Do nothing
        }
        return result;
    }
    
    /**
     * With a null default, a missing key yields null.
     */
    public String getString(String key) throws ClassCastException
    {
        return getString(key, null);
    }

    public String getString(String key, String defValue) throws ClassCastException
    {
        return preferences.getString(key, defValue);
    }
    
    public String tryGetString(String key)
    {
        return tryGetString(key, null);
    }
    
    public String tryGetString(String key, String defValue)
    {
        String result = defValue;
        try
        {
            result = getString(key, defValue);
        }
        catch (Exception e) 
        {
            // Do nothing
        }
        return result;
    }
    
    /**
     * True only if every key is present; with no keys the loop never runs and the result is true.
     */
    public boolean contains(String ... keys)
    {
        for (String key : keys)
        {           
            if (!preferences.contains(key)) return false;
        }
        return true; 
    }
    
    /**
     * Commits synchronously, then nulls editor so the next put opens a fresh one; with nothing
     * staged, Debug.assertion is given false and the null guard makes the call a no-op.
     */
    public void save()
    {
        Debug.assertion(editor != null);
        if (editor != null)
        {
            editor.commit();
            editor = null;
        }
    }

    private SharedPreferences.Editor openEditor()
    {
        if (editor == null)
        {
            editor = preferences.edit();
        }
        return editor;
    }
    
    private SharedPreferences preferences;
    /**
     * Null whenever no changes are staged.
     */
    private SharedPreferences.Editor editor;

}
