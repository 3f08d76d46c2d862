/*
 * Keeps typed values for string keys in memory and in one properties file. The constructor reads
 * the file once, turning each entry back into a typed value by its leading letter, and the getters
 * read only that in-memory map. An Editor gathers puts and removals, and commit applies them to
 * the same map, then rewrites the whole file from it.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

// a store of values kept in a properties file: each value is its type's first letter
// (String, Integer, Long, Float, Boolean) followed by its text
public class StoreFile
{
  private File file = null;
  private Map<String, Object> values = new HashMap<String, Object>();

  StoreFile(File file)
  {
    this.file = file;
    // A missing file gives an empty store; nothing is written until a commit.
    if (!file.exists())
      return;
    Properties properties = new Properties();
    try
    {
      InputStream in = new FileInputStream(file);
      try
      {
        properties.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException ex)
    {
      // A read error is printed, and loading goes on with whatever properties were read, possibly
      // none.
      ex.printStackTrace();
    }
    Iterator iterator = properties.stringPropertyNames().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      String text = properties.getProperty(key);
      String value = text.substring(1);
      // Example: "L42" becomes Long 42; "S" and any unlisted letter keep the rest as a String, so
      // "SIx" reads back as "Ix".
      switch (text.charAt(0))
      {
      case 'I':
        this.values.put(key, Integer.valueOf(value));
        break;
      case 'L':
        this.values.put(key, Long.valueOf(value));
        break;
      case 'F':
        this.values.put(key, Float.valueOf(value));
        break;
      case 'B':
        this.values.put(key, Boolean.valueOf(value));
        break;
      default:
        this.values.put(key, value);
      }
    }
  }

  public long getLong(String key, long defValue)
  {
    // Only a Long can be read here; an Integer stored under the key makes the cast throw
    // ClassCastException.
    Long value = (Long)this.values.get(key);
    return value != null ? value.longValue() : defValue;
  }

  public String getString(String key, String defValue)
  {
    String value = (String)this.values.get(key);
    return value != null ? value : defValue;
  }

  public Map<String, ?> getAll()
  {
    // A copy, so callers cannot change the store's map.
    return new HashMap<String, Object>(this.values);
  }

  public Editor edit()
  {
    return new Editor();
  }

  // whether the store's file still exists
  public boolean exists()
  {
    return this.file.exists();
  }

  public class Editor
  {
    // a null value removes its key
    private Map<String, Object> changes = new HashMap<String, Object>();
    /**
     * Set by clear(); commit empties the map before applying changes, so puts made on the same
     * Editor survive the clear.
     */
    private boolean clear = false;

    public void putString(String key, String value)
    {
      // A null value here acts like remove.
      this.changes.put(key, value);
    }

    public void putInt(String key, int value)
    {
      this.changes.put(key, Integer.valueOf(value));
    }

    public void putLong(String key, long value)
    {
      this.changes.put(key, Long.valueOf(value));
    }

    public void putFloat(String key, float value)
    {
      this.changes.put(key, Float.valueOf(value));
    }

    public void putBoolean(String key, boolean value)
    {
      this.changes.put(key, Boolean.valueOf(value));
    }

    public void remove(String key)
    {
      this.changes.put(key, null);
    }

    public void clear()
    {
      this.clear = true;
    }

    public boolean commit()
    {
      // The outer map itself, so committed values reach the getters even if writing the file
      // fails.
      Map<String, Object> values = StoreFile.this.values;
      if (this.clear)
        values.clear();
      Iterator iterator = this.changes.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        if (entry.getValue() == null)
          values.remove(entry.getKey());
        else
          values.put((String)entry.getKey(), entry.getValue());
      }
      // Emptied so the Editor can be reused for a later commit.
      this.changes.clear();
      this.clear = false;

      Properties properties = new Properties();
      iterator = values.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        Object value = entry.getValue();
        // The first letter of the class's simple name tags the type: putLong(k, 5) is stored as
        // "L5" and a String "x" as "Sx".
        properties.setProperty((String)entry.getKey(), value.getClass().getSimpleName().charAt(0) + value.toString());
      }
      try
      {
        OutputStream out = new FileOutputStream(StoreFile.this.file);
        try
        {
          properties.store(out, null);
        }
        finally
        {
          out.close();
        }
        return true;
      }
      catch (IOException ex)
      {
        // The in-memory values have already changed when false is returned.
        return false;
      }
    }
  }
}
