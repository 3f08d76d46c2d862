/*
 * Opens stores as files named inside one folder.
 */
package com.ta.utdid2.b.a;

import java.io.File;

public class StoreFolder
{
  private String folderPath = "";

  public StoreFolder(String folderPath)
  {
    this.folderPath = folderPath;
  }

  // mode is getSharedPreferences's; the store is a file of that name in the folder
  public StoreFile getStoreFile(String name, int mode)
  {
    // Each call builds a new StoreFile that reads the file afresh, so two calls share no in-memory
    // values.
    return new StoreFile(new File(this.folderPath, name));
  }
}
