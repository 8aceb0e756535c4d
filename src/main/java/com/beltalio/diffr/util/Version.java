/*
 * Four fixed public string constants in two max/message pairs, stored as opaque text; sMax and
 * iMax hold the same value.
 */
package com.beltalio.diffr.util;

public class Version
{

  public final static String sMax = "0vGTWatDPDw=";
  
  public final static String sMsg = "GKs+CrleIRptSV6d3D8BLTkifMRM/2lvqcpv91epkDgP9g1wVh83U5a/a+sUDqkIi/gIIoetPDH+pLACMkpDOKsgR6py2sWh";
  
  public final static String iMax = "0vGTWatDPDw=";
  
  public final static String iMsg = "GKs+CrleIRptSV6d3D8BLTkifMRM/2lvfFMQ3mkypvqWJe8t7mAvXb2E42KHVvDJDMo5aIqXQGnYrJRsRYcIqsU616TO4cqeKD+f960T3Yk=";
}
