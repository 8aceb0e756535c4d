package com.beltalio.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * This utility class would help in extracting the contents of zip file.
 * The utility accepts an Input stream with the zip file contents. 
 * A failure is logged and thrown to the caller.
 */
public class ZipUtil {
	

    private static final int BUFFER = 2048;
	
    private static final Logger LOGGER = Logger.getLogger(ZipUtil.class);	
	
    public static void unzip(ZipInputStream zis, String extractFolder) throws IOException {
	    BufferedOutputStream dest = null;
	    try 
	      {
	        // Canonical path plus a trailing separator, so a sibling folder like "out2" does not
	        // pass the prefix check for "out".
	        String folderPath = new File(extractFolder).getCanonicalPath() + File.separator;
	        ZipEntry entry;
	        while((entry = zis.getNextEntry()) != null) 
	        {
	        	LOGGER.debug("Extracting: " +entry);
	            // skip entries that would be written outside the extract folder
	            File target = new File(extractFolder + File.separator + entry.getName());
	            // Entries whose resolved path escapes the extract folder, for example through
	            // "../", are logged and not written.
	            if (!target.getCanonicalPath().startsWith(folderPath)) {
	                LOGGER.error("Skipping zip entry outside of extract folder: " + entry.getName());
	                continue;
	            }
	            // Directory entries become folders, and a file's folders are made before it is written.
	            if (entry.isDirectory()) {
	                target.mkdirs();
	                continue;
	            }
	            target.getParentFile().mkdirs();
	            byte data[] = new byte[BUFFER];
	            FileOutputStream fos = new FileOutputStream(extractFolder + File.separator + entry.getName());
	            dest = new BufferedOutputStream(fos,BUFFER);
	            int bytesRead;
	            while ((bytesRead = zis.read(data, 0, BUFFER)) != -1) {
	                dest.write(data, 0, bytesRead);
	            }	
	            dest.flush();
	            dest.close();
	        }
	      } catch(FileNotFoundException e) {
	    	  LOGGER.error(e);
	    	  throw e;
	      } catch(IOException e) {
	    	  LOGGER.error(e);
	    	  throw e;
	      } finally {
	    	  // Closing a stream that is already closed does nothing.
	    	  if (dest != null) {
	    		  dest.close();
	    	  }
	    	  zis.close();
	      }	    	  
    }

}
