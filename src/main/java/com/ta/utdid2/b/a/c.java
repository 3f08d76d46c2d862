/*
 * Keeps one key-value store in two copies: an app-private SharedPreferences file and a StoreFile
 * in a folder on external storage. The constructor opens both and copies the whole newer side over
 * the other, judged by "t", or by "t2" when pullFromExternal is set. It may then stamp "t2" with
 * the current time. Writers call putString or remove, which buffer into lazily opened editors for
 * both copies, then commit, which stamps "t", writes both copies and reopens them. getString reads
 * the preferences first and falls back to the external copy.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c
{
  private String prefsName = "";
  private String dirName = "";

  private boolean sharedFlag = false;

  /**
   * Set from the external storage state at construction; only externalWritable decides whether the
   * external editor is opened.
   */
  private boolean externalReadable = false;
  private boolean externalWritable = false;
  /**
   * Either copy may be null: preferences when no Context is given, store when external storage is
   * unusable or the file failed to open.
   */
  private SharedPreferences preferences = null;
  private StoreFile store = null;

  /**
   * Opened lazily by openEditors and kept across commits, so later changes are buffered into the
   * same editors until the next commit.
   */
  private SharedPreferences.Editor preferencesEditor = null;
  private StoreFile.Editor storeEditor = null;
  private Context mContext = null;
  private StoreFolder storeFolder = null;

  /**
   * When set, the constructor reconciles by "t2" instead of "t", and commit no longer stamps "t".
   */
  private boolean pullFromExternal = false;

  public c(Context context, String dirName, String prefsName, boolean sharedFlag, boolean pullFromExternal)
  {
    this.sharedFlag = sharedFlag;
    this.pullFromExternal = pullFromExternal;
    this.prefsName = prefsName;
    this.dirName = dirName;
    this.mContext = context;

    long localTime = 0L;
    if (context != null)
    {
      this.preferences = this.mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      // Last local commit time; 0 when the file is new or carries no stamp.
      localTime = this.preferences.getLong("t", 0L);
    }
    String state;
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      state = null;
      ex.printStackTrace();
    }
    // "mounted" gives read-write, "mounted_ro" read-only, and any other state or a failed query
    // gives neither.
    if (!StringUtils.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        this.externalWritable = true;
        this.externalReadable = true;
      }
      else if (state.equals("mounted_ro"))
      {
        this.externalReadable = true;
        this.externalWritable = false;
      }
      else
      {
        this.externalWritable = false;
        this.externalReadable = false;
      }
    }
    else
    {
      this.externalWritable = false;
      this.externalReadable = false;
    }
    // timestamps that decide below whether "t2" is written again
    long localStamp = localTime;
    long externalStamp = 0L;
    // The external copy is used only with a Context and a non-empty folder name.
    if (((this.externalReadable) || (this.externalWritable)) && (context != null) && (!StringUtils.isEmpty(dirName)))
    {
      this.storeFolder = getStoreFolder(dirName);
      if (this.storeFolder != null)
      {
        boolean opened = false;
        long externalTime = 0L;
        try
        {
          this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
          externalTime = this.store.getLong("t", 0L);
          // Stays false if the external file can't be opened or read, which leaves externalStamp
          // at 0.
          opened = true;
        }
        catch (Exception ex)
        {
        }
        if (opened)
        {
          externalStamp = externalTime;
          try
          {
            if (!pullFromExternal)
            {
              // the newer copy by "t" wins; on a tie the local one is written out
              if (localTime > externalTime)
              {
                copyToStore(this.preferences, this.store);
                // Each copy is followed by reopening the target, so later reads see what was just
                // written.
                this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
              }
              else if (localTime < externalTime)
              {
                copyToPreferences(this.store, this.preferences);
                this.preferences = this.mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
              }
              else
              {
                copyToStore(this.preferences, this.store);
                this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
              }
            }
            else
            {
              // Here the "t2" stamps replace "t". Example: local 0 and external 7 copies the
              // external data into the preferences. Local 5 and external 7 copies the preferences
              // out. Equal stamps, including both 0, also copy the preferences out.
              localStamp = this.preferences.getLong("t2", 0L);
              externalStamp = this.store.getLong("t2", 0L);
              if ((localStamp < externalStamp) && (localStamp > 0L)) {
                copyToStore(this.preferences, this.store);
                this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
              }
              else if ((localStamp > externalStamp) && (externalStamp > 0L)) {
                copyToPreferences(this.store, this.preferences);
                this.preferences = this.mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
              }
              else if ((localStamp == 0L) && (externalStamp > 0L)) {
                copyToPreferences(this.store, this.preferences);
                this.preferences = this.mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
              }
              else if ((externalStamp == 0L) && (localStamp > 0L)) {
                copyToStore(this.preferences, this.store);
                this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
              }
              else if (localStamp == externalStamp)
              {
                copyToStore(this.preferences, this.store);
                this.store = this.storeFolder.getStoreFile(prefsName, Context.MODE_PRIVATE);
              }
            }
          }
          catch (Exception ex)
          {
          }
        }
      }
    }
    // Example without pullFromExternal: local "t" 5 and external "t" 3 copies the preferences out,
    // then both files get "t2" = now. Equal nonzero stamps skip this write. With pullFromExternal,
    // "t2" is written only when both stamps were 0.
    if ((localStamp != externalStamp) || ((localStamp == 0L) && (externalStamp == 0L)))
    {
      long now = System.currentTimeMillis();
      if ((!this.pullFromExternal) || ((this.pullFromExternal) && (localStamp == 0L) && (externalStamp == 0L)))
      {
        if (this.preferences != null)
        {
          SharedPreferences.Editor editor = this.preferences.edit();
          editor.putLong("t2", now);
          editor.commit();
        }
        try
        {
          if (this.store != null)
          {
            StoreFile.Editor storeEditor = this.store.edit();
            storeEditor.putLong("t2", now);
            storeEditor.commit();
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  private StoreFolder getStoreFolder(String dirName)
  {
    // Also caches the folder in storeFolder, which commit later uses to reopen the file.
    File dir = getExternalDir(dirName);
    if (dir != null)
    {
      this.storeFolder = new StoreFolder(dir.getAbsolutePath());
      return this.storeFolder;
    }
    return null;
  }

  private File getExternalDir(String dirName)
  {
    File storageRoot = Environment.getExternalStorageDirectory();
    if (storageRoot != null)
    {
      // The path is the external storage root plus dirName. The result of mkdirs isn't checked, so
      // the File is returned even if creation failed.
      File dir = new File(String.format("%s%s%s", storageRoot.getAbsolutePath(), File.separator, dirName));
      if (!dir.exists())
        dir.mkdirs();
      return dir;
    }
    return null;
  }

  private void copyToStore(SharedPreferences preferences, StoreFile store)
  {
    if ((preferences != null) && (store != null))
    {
      StoreFile.Editor editor = store.edit();
      if (editor != null)
      {
        // The destination is cleared first, so it ends up holding exactly the source's String,
        // int, long, float and boolean entries, "t" and "t2" included. Values of other types are
        // dropped.
        editor.clear();
        Iterator iterator = preferences.getAll().entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          if ((value instanceof String))
            editor.putString(key, (String)value);
          else if ((value instanceof Integer))
            editor.putInt(key, ((Integer)value).intValue());
          else if ((value instanceof Long))
            editor.putLong(key, ((Long)value).longValue());
          else if ((value instanceof Float))
            editor.putFloat(key, ((Float)value).floatValue());
          else if ((value instanceof Boolean))
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        }
        editor.commit();
      }
    }
  }

  private void copyToPreferences(StoreFile store, SharedPreferences preferences)
  {
    if ((store != null) && (preferences != null))
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        // The same full replacement as copyToStore, in the opposite direction.
        editor.clear();
        Iterator iterator = store.getAll().entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          if ((value instanceof String))
            editor.putString(key, (String)value);
          else if ((value instanceof Integer))
            editor.putInt(key, ((Integer)value).intValue());
          else if ((value instanceof Long))
            editor.putLong(key, ((Long)value).longValue());
          else if ((value instanceof Float))
            editor.putFloat(key, ((Float)value).floatValue());
          else if ((value instanceof Boolean))
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        }
        editor.commit();
      }
    }
  }

  private boolean checkStoreFile()
  {
    if (this.store != null)
    {
      // If the external file is gone, commit() is run at once; the returned value reports whether
      // the file existed before that.
      boolean result = this.store.exists();
      if (!result)
        commit();
      return result;
    }
    return false;
  }

  private void openEditors()
  {
    if ((this.preferencesEditor == null) && (this.preferences != null))
      this.preferencesEditor = this.preferences.edit();
    // The external editor is opened only when storage was writable at construction.
    if ((this.externalWritable) && (this.storeEditor == null) && (this.store != null))
      this.storeEditor = this.store.edit();
    checkStoreFile();
  }

  public void putString(String key, String value)
  {
    if (StringUtils.isEmpty(key)) {
      return;
    }

    // Empty keys and the reserved "t" stamp are ignored. Other values are only buffered until
    // commit().
    if (!key.equals("t"))
      openEditors();
    else
      return;
    if (this.preferencesEditor != null)
      this.preferencesEditor.putString(key, value);
    if (this.storeEditor != null)
      this.storeEditor.putString(key, value);
  }

  public void remove(String key)
  {
    if (!StringUtils.isEmpty(key)) {
      // "t" is kept because the constructor compares it to pick the newer copy.
      if (key.equals("t")) {
        return;
      }

      openEditors();
      if (this.preferencesEditor != null)
        this.preferencesEditor.remove(key);
      if (this.storeEditor != null)
        this.storeEditor.remove(key);
    }
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean success = true;
    if (this.preferencesEditor != null)
    {
      // Only the preferences copy gets "t" here; the external file gets it only through a full
      // copy. The stamp is skipped in pull mode.
      if ((!this.pullFromExternal) && (this.preferences != null))
        this.preferencesEditor.putLong("t", now);
      if (!this.preferencesEditor.commit())
        success = false;
    }
    if ((this.preferences != null) && (this.mContext != null))
    {
      // Reopened from the Context after the write.
      this.preferences = this.mContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    String state = null;
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    if (!StringUtils.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        StoreFolder factory;
        // External storage became mounted with no external copy yet: the file is created and
        // filled from the preferences, or the reverse in pull mode, and a fresh editor is opened
        // for later changes.
        if (this.store == null)
        {
          factory = getStoreFolder(this.dirName);
          if (factory != null)
          {
            this.store = factory.getStoreFile(this.prefsName, Context.MODE_PRIVATE);
            if (!this.pullFromExternal)
              copyToStore(this.preferences, this.store);
            else
              copyToPreferences(this.store, this.preferences);
            this.storeEditor = this.store.edit();
          }
        }
        else if ((this.storeEditor != null) && (!this.storeEditor.commit()))
        {
          success = false;
        }
      }

      // The external copy is reopened so that reads see the committed data; failures are ignored.
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.store != null)))
        try
        {
          if (this.storeFolder != null)
            this.store = this.storeFolder.getStoreFile(this.prefsName, Context.MODE_PRIVATE);
        }
        catch (Exception ex)
        {
        }

    }

    return success;
  }

  public String getString(String key)
  {
    // May trigger a commit if the external file has gone missing.
    checkStoreFile();

    String str = "";
    if (this.preferences != null)
    {
      // A missing key and a stored empty string both fall through to the external copy; if neither
      // copy has a value, "" is returned.
      str = this.preferences.getString(key, "");
      if (!StringUtils.isEmpty(str)) {
        return str;
      }

    }

    if (this.store != null)
    {
      str = this.store.getString(key, "");
    }
    else
    {
      str = "";
    }
    return str;
  }
}
