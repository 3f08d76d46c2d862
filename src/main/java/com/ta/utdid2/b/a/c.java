package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.f;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c
{
  private String a = "";
  private String b = "";

  private boolean c = false;

  private boolean d = false;
  private boolean e = false;
  private SharedPreferences a_5 = null;
  private b a_6 = null;

  private SharedPreferences.Editor a_7 = null;
  private b.a_2 a_8 = null;
  private Context mContext = null;
  private d a_9 = null;

  private boolean f_3 = false;

  public c(Context context, String dirName, String prefsName, boolean sharedFlag, boolean pullFromExternal)
  {
    this.c = sharedFlag;
    this.f_3 = pullFromExternal;
    this.a = prefsName;
    this.b = dirName;
    this.mContext = context;

    long localTime = 0L;
    if (context != null)
    {
      this.a_5 = this.mContext.getSharedPreferences(prefsName, 0);
      localTime = this.a_5.getLong("t", 0L);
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
    if (!com.ta.utdid2.a.a.f.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        this.e = true;
        this.d = true;
      }
      else if (state.equals("mounted_ro"))
      {
        this.d = true;
        this.e = false;
      }
      else
      {
        this.e = false;
        this.d = false;
      }
    }
    else
    {
      this.e = false;
      this.d = false;
    }
    // timestamps that decide below whether "t2" is written again
    long localStamp = localTime;
    long externalStamp = 0L;
    if (((this.d) || (this.e)) && (context != null) && (!com.ta.utdid2.a.a.f.isEmpty(dirName)))
    {
      this.a_9 = a(dirName);
      if (this.a_9 != null)
      {
        boolean opened = false;
        long externalTime = 0L;
        try
        {
          this.a_6 = this.a_9.a(prefsName, 0);
          externalTime = this.a_6.getLong("t", 0L);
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
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
              else if (localTime < externalTime)
              {
                a(this.a_6, this.a_5);
                this.a_5 = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else
              {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
            }
            else
            {
              localStamp = this.a_5.getLong("t2", 0L);
              externalStamp = this.a_6.getLong("t2", 0L);
              if ((localStamp < externalStamp) && (localStamp > 0L)) {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
              else if ((localStamp > externalStamp) && (externalStamp > 0L)) {
                a(this.a_6, this.a_5);
                this.a_5 = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((localStamp == 0L) && (externalStamp > 0L)) {
                a(this.a_6, this.a_5);
                this.a_5 = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((externalStamp == 0L) && (localStamp > 0L)) {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
              else if (localStamp == externalStamp)
              {
                a(this.a_5, this.a_6);
                this.a_6 = this.a_9.a(prefsName, 0);
              }
            }
          }
          catch (Exception ex)
          {
          }
        }
      }
    }
    if ((localStamp != externalStamp) || ((localStamp == 0L) && (externalStamp == 0L)))
    {
      long now = System.currentTimeMillis();
      if ((!this.f_3) || ((this.f_3) && (localStamp == 0L) && (externalStamp == 0L)))
      {
        if (this.a_5 != null)
        {
          SharedPreferences.Editor editor = this.a_5.edit();
          editor.putLong("t2", now);
          editor.commit();
        }
        try
        {
          if (this.a_6 != null)
          {
            b.a_2 storeEditor = this.a_6.a();
            storeEditor.a("t2", now);
            storeEditor.commit();
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  private d a(String dirName)
  {
    File dir = a_5(dirName);
    if (dir != null)
    {
      this.a_9 = new d(dir.getAbsolutePath());
      return this.a_9;
    }
    return null;
  }

  private File a_5(String dirName)
  {
    File storageRoot = Environment.getExternalStorageDirectory();
    if (storageRoot != null)
    {
      File dir = new File(String.format("%s%s%s", new Object[] { storageRoot.getAbsolutePath(), File.separator, dirName }));
      if (!dir.exists())
        dir.mkdirs();
      return dir;
    }
    return null;
  }

  private void a(SharedPreferences preferences, b store)
  {
    if ((preferences != null) && (store != null))
    {
      b.a_2 editor = store.a();
      if (editor != null)
      {
        editor.b();
        Iterator iterator = preferences.getAll().entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          if ((value instanceof String))
            editor.a(key, (String)value);
          else if ((value instanceof Integer))
            editor.a(key, ((Integer)value).intValue());
          else if ((value instanceof Long))
            editor.a(key, ((Long)value).longValue());
          else if ((value instanceof Float))
            editor.a(key, ((Float)value).floatValue());
          else if ((value instanceof Boolean))
            editor.a(key, ((Boolean)value).booleanValue());
        }
        editor.commit();
      }
    }
  }

  private void a(b store, SharedPreferences preferences)
  {
    if ((store != null) && (preferences != null))
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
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

  private boolean b()
  {
    if (this.a_6 != null)
    {
      boolean result = this.a_6.a_5();
      if (!result)
        commit();
      return result;
    }
    return false;
  }

  private void b_5()
  {
    if ((this.a_7 == null) && (this.a_5 != null))
      this.a_7 = this.a_5.edit();
    if ((this.e) && (this.a_8 == null) && (this.a_6 != null))
      this.a_8 = this.a_6.a();
    b();
  }

  public void putString(String key, String value)
  {
    if (com.ta.utdid2.a.a.f.isEmpty(key)) {
      return;
    }

    if (!key.equals("t"))
      b_5();
    else
      return;
    if (this.a_7 != null)
      this.a_7.putString(key, value);
    if (this.a_8 != null)
      this.a_8.a(key, value);
  }

  public void remove(String key)
  {
    if (!com.ta.utdid2.a.a.f.isEmpty(key)) {
      if (key.equals("t")) {
        return;
      }

      b_5();
      if (this.a_7 != null)
        this.a_7.remove(key);
      if (this.a_8 != null)
        this.a_8.a(key);
    }
  }

  public boolean commit()
  {
    long now = System.currentTimeMillis();
    boolean success = true;
    if (this.a_7 != null)
    {
      if ((!this.f_3) && (this.a_5 != null))
        this.a_7.putLong("t", now);
      if (!this.a_7.commit())
        success = false;
    }
    if ((this.a_5 != null) && (this.mContext != null))
    {
      this.a_5 = this.mContext.getSharedPreferences(this.a, 0);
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

    if (!com.ta.utdid2.a.a.f.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        d factory;
        if (this.a_6 == null)
        {
          factory = a(this.b);
          if (factory != null)
          {
            this.a_6 = factory.a(this.a, 0);
            if (!this.f_3)
              a(this.a_5, this.a_6);
            else
              a(this.a_6, this.a_5);
            this.a_8 = this.a_6.a();
          }
        }
        else if ((this.a_8 != null) && (!this.a_8.commit()))
        {
          success = false;
        }
      }

      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.a_6 != null)))
        try
        {
          if (this.a_9 != null)
            this.a_6 = this.a_9.a(this.a, 0);
        }
        catch (Exception ex)
        {
        }

    }

    return success;
  }

  public String getString(String key)
  {
    b();

    String str = "";
    if (this.a_5 != null)
    {
      str = this.a_5.getString(key, "");
      if (!com.ta.utdid2.a.a.f.isEmpty(str)) {
        return str;
      }

    }

    if (this.a_6 != null)
    {
      str = this.a_6.getString(key, "");
    }
    else
    {
      str = "";
    }
    return str;
  }
}
