package com.beltalio.diffr.util;

import java.io.File;

public class Util
{
  /**
   * Returns the home of the application user preferences and settings
   */
  public static String getAppHome()
  {
    // Built from the user.home property, for example "/home/u" plus separator plus "diffr".
    return System.getProperty("user.home") + File.separator + "diffr";
  }
  
}
