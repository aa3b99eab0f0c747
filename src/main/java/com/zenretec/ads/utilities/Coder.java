/*
 * Holds a map from keys to Serializable values: encode writes values in, typed decode methods read
 * them back, and write and read save or load the whole map with Java object serialization. Typed
 * decoding doesn't throw for a missing key or a value of another type; it returns null, false or
 * zero instead.
 */
package com.zenretec.ads.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Coder {
    
    private Map<String, Serializable> dataMap;
    
    public Coder() {
        this.dataMap = new HashMap<String, Serializable>();
    }
    
    /**
     * Keeps the given map itself, so later encode calls change that same map.
     */
    public Coder(Map<String, Serializable> dataMap) {
        this.dataMap = dataMap;
    }
    
    /**
     * Reads exactly one object, the map written by write; IO errors pass through unchanged, while
     * other failures such as an unknown class or a non-Map object are wrapped in an IOException
     * carrying their message.
     */
    protected static Coder read(InputStream inputStream) throws IOException {
        try {
            ObjectInputStream in = new ObjectInputStream(inputStream);
            @SuppressWarnings("unchecked")
            Map<String, Serializable> dataMap = (Map<String, Serializable>)in.readObject();
            return new Coder(dataMap);
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException("Unable to deserialize coder: " + e.getMessage());
        }
    }
    
    /**
     * Flushes but doesn't close, leaving the stream to the caller.
     */
    protected void write(OutputStream outputStream) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(outputStream);
        out.writeObject(dataMap);
        out.flush();
    }
    
    public void encode(Serializable object, String key) {
        // A later encode with the same key replaces the earlier value.
        dataMap.put(key, object);
    }
    
    public String decodeString(String key) {
        Object value = decode(key);
        return value instanceof String ? (String)value : null;
    }
    
    public boolean decodeBoolean(String key) {
        Object value = decode(key);
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
    }
    
    public byte decodeByte(String key) {
        Object value = decode(key);
        // Any Number is narrowed, so 300 stored as an Integer decodes as the byte 44.
        return value instanceof Number ? ((Number)value).byteValue() : 0;
    }
    
    public short decodeShort(String key) {
        Object value = decode(key);
        return value instanceof Number ? ((Number)value).shortValue() : 0;
    }
    
    public char decodeChar(String key) {
        Object value = decode(key);
        // A non-Character value falls back to a Number's value cast to char; for example, Integer
        // 65 decodes as 'A', and a missing key gives char 0.
        return value instanceof Character ? ((Character)value).charValue() : (char)decodeShort(key); 
    }
    
    public int decodeInt(String key) {
        Object value = decode(key);
        return value instanceof Number ? ((Number)value).intValue() : 0;
    }
    
    public long decodeLong(String key) {
        Object value = decode(key);
        return value instanceof Number ? ((Number)value).longValue() : 0;
    }
    
    public float decodeFloat(String key) {
        Object value = decode(key);
        return value instanceof Number ? ((Number)value).floatValue() : 0;
    }
    
    public double decodeDouble(String key) {
        Object value = decode(key);
        return value instanceof Number ? ((Number)value).doubleValue() : 0;
    }
    
    private Object decode(String key) {
        return dataMap.get(key);
    }
}
