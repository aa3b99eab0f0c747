/*
 * Saves and loads Coding objects as files in the app's private files directory, each file named
 * from a logical name by getFilename. Saving builds a Coder holding the class's ENCODER_VERSION,
 * read by reflection, plus whatever the object encodes into it, then writes that Coder to the
 * file. Loading reads a Coder back, requires the stored version to match the class's current one,
 * and builds the object through its public constructor that takes a Coder. The strict methods turn
 * failures into IOException, while the try variants log and return false or null.
 */
package com.zenretec.ads.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class Serialization
{
	public static boolean trySaveObject(Context context, Coding object, String name)
	{
		try
		{
			saveObject(context, object, name);
			return true;
		}
		catch (Exception e)
		{
			Log.e("Unable to save object '%s': %s", name, e.getMessage());
		}
		return false;
	}
	
	public static void saveObject(Context context, Coding object, String name) throws IOException
	{
		if (context == null)
		{
			throw new IllegalArgumentException("Context is null");
		}
		if (object == null)
		{
			throw new IllegalAccessError("Object is null");
		}
		if (name == null)
		{
			throw new IllegalArgumentException("Name is null");
		}
		
		String filename = getFilename(name);
		FileOutputStream stream = null;
		try
		{
			// Encoding happens before the file is opened, so a failing encode leaves any existing
			// file untouched rather than truncated by openFileOutput.
			Coder coder = encodeObject(object);
			stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			coder.write(stream);
		}
		catch (IOException e)
		{
			// Rethrown unchanged so the generic catch below doesn't wrap it again.
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Unable to save object '" + name + "': " + 
			                      e.getMessage());
		}
		finally
		{
			if (stream != null) stream.close();
		}
	}
	
	/**
	 * Returns null on any failure, including a missing file or a version mismatch.
	 */
	public static <T extends Coding> T tryLoadObject(Context context, Class<T> clazz, 
			                                  String name)
	{
		try
		{
			return loadObject(context, clazz, name);
		}
		catch (Exception e)
		{
			Log.e("Unable to load object '%s': %s", name, e.getMessage());
		}
		return null;
	}
	
	public static <T extends Coding> T loadObject(Context context, Class<T> clazz, String name)
	                                                                      throws IOException
	{
		String filename = getFilename(name);
		FileInputStream stream = null;
		try
		{
			stream = context.openFileInput(filename);
			Coder decoder = Coder.read(stream);
			return decodeObject(decoder, clazz);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (UnexpectedVersionException e)
		{
			throw new IOException("Can't read object '" + name + "': unexpected version: " +
					               e.getActualVersion() + " expected: " +
					               e.getExpectedVersion());
		}
		catch (Exception e)
		{
			throw new IOException("Unable to read object '" + name + "': " + 
					               e.getMessage());
		}
		finally
		{
			if (stream != null) stream.close();
		}
	}
	
	/**
	 * False when the files directory is unavailable, since fileForObject then returns null.
	 */
	public static boolean containsSavedObject(Context context, String name)
	{
		File file = fileForObject(context, name);
		return (file != null) && file.exists();
	}
	
	/**
	 * True only if the file existed and was deleted; any exception yields false.
	 */
	public static boolean deleteObject(Context context, String name)
	{
		try
		{
			File file = fileForObject(context, name);
			if ((file != null) && file.exists())
			{
				return file.delete();
			}
		}
		catch (Exception e)
		{
			// Do nothing
		}
		return false;
	}
	
	private static File fileForObject(Context context, String name)
	{
		File file = null;
		File dirfile = context.getFilesDir();
		if ((dirfile != null) && dirfile.exists())
		{
			String filename = getFilename(name);
			file = new File(dirfile, filename);
		}
		return file;
	}
	
	private static Coder encodeObject(Coding object)
	{
		Coder coder = new Coder();
		int version = getVersion(object);
		// A version of 0, meaning the class has no usable ENCODER_VERSION field, is not written.
		if (version > 0)
		{
			coder.encode(version, KEY_OBJECT_VERSION);
		}
		object.encode(coder);
		return coder;
	}
	
	private static <T extends Coding> T decodeObject(Coder decoder, Class<T> clazz) throws UnexpectedVersionException, CoderException
	{
		// Stored and current versions must match exactly: a file written at version 2 and read by
		// a class now at version 3 throws UnexpectedVersionException(3, 2), which loadObject
		// reports as an IOException.
		int version = decoder.decodeInt(KEY_OBJECT_VERSION);
		int expectedVersion = getVersion(clazz);
		if (version != expectedVersion)
		{
		   throw new UnexpectedVersionException(expectedVersion, version);
		}
		return constructObject(decoder, clazz);
	}
	
	private static <T extends Coding> T constructObject(Coder coder, Class<T> clazz) throws CoderException
	{
		try
		{
			// getConstructor finds only public constructors, so each class loaded this way needs a
			// public constructor taking a Coder; a missing one, or an exception thrown inside it,
			// becomes CoderException.
			Constructor<T> constructor = clazz.getConstructor(Coder.class);
			return constructor.newInstance(coder);
		}
		catch (Exception e)
		{
			throw new CoderException(e);
		}
	}
	
	private static int getVersion(Coding object)
	{
		return getVersion(object.getClass());
	}
	
	public static int getVersion(Class<? extends Coding> clazz)
	{
		try
		{
			// getField sees only public fields, and getInt(null) needs a static one, so an
			// instance field lands in the catch and yields 0.
			Field field = clazz.getField("ENCODER_VERSION");
			if ((field != null) &&
			    (field.getType() == Integer.TYPE))
			    {
			    	return field.getInt(null);
			    }
		}
		catch (Exception e)
		{
			// Do nothing
		}
		return 0;
	}
	
	private static String getFilename(String name)
	{
		// For example, the name "stats" maps to the file "com.zenretec.stats.db" in the app's
		// files directory.
		return "com.zenretec." + name + ".db";
	}
	
	/**
	 * Key under which the version is stored inside the Coder, alongside the object's own keys.
	 */
	private static final String KEY_OBJECT_VERSION = "com.zenretec.object.version";
	
	private static class CoderException extends Exception
	{
		private static final long serialVersionUID = -4937224190818230513L;

		public CoderException(Throwable cause)
		{
			super(cause);
		}
	}
	
	private static class UnexpectedVersionException extends Exception
	{
		private static final long serialVersionUID = 3416392972657653068L;

		/**
		 * Keeps both versions so loadObject can name them in its IOException message.
		 */
		public UnexpectedVersionException(int expectedVersion, int actualVersion)
		{
			super("Unexpected object version: " + actualVersion +
					" expected: " + expectedVersion);
			this.expectedVersion = expectedVersion;
			this.actualVersion = actualVersion;
		}
		
		public int getExpectedVersion()
		{
			return expectedVersion;
		}
		
		public int getActualVersion()
		{
			return actualVersion;
		}
		
		private int expectedVersion;
		private int actualVersion;
	}
}
