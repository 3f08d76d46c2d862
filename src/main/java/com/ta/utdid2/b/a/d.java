package com.ta.utdid2.b.a;

import java.io.File;

public class d
{
  private String folderPath = "";

  public d(String folderPath)
  {
    this.folderPath = folderPath;
  }

  // mode is getSharedPreferences's; the store is a file of that name in the folder
  public b a(String name, int mode)
  {
    return new b(new File(this.folderPath, name));
  }
}
