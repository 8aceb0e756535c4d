package com.beltalio.common.util;

import com.beltalio.common.exception.ProcessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

public class Util {
	
	private static final Logger LOGGER = Logger.getLogger(Util.class);
	
	/**
	 * Splits on commas, trims each token and drops empty ones, so " a, ,b," gives [a, b]; null
	 * input gives an empty list, never null.
	 */
	public static List<String> csv2List(String dataIn) {
		List<String> list = new ArrayList<String>();
		if (dataIn != null) {
			StringTokenizer st = new StringTokenizer(dataIn, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				if (token.length() > 0) {
					list.add(token);
				}
			}
		}
		return list;
	}
	
	/**
	 * Joins with ", " so csv2List on the result gives back the same items; a null list throws, an
	 * empty one gives "".
	 */
	public static String list2Csv(List<String> dataIn) {
		StringBuffer sb = new StringBuffer();
		for (String item : dataIn) {
			sb.append(sb.length() > 0 ? ", "+item : item);
		}
		return sb.toString();
	}
	
	
	/**
	 * This method will attempt to add the file to the system class path 
	 * by file name
	 * 
	 * @param fileName
	 */
	public static void addFileToSystemClassPath(String fileName) throws IOException {

	    File file = new File(fileName);
	    URL       url = file.toURL();
	    LOGGER.debug("File URL=" + url);
	    
	    // From Java 9 on the system class loader is no URLClassLoader: the jar is then added
	    // through the Instrumentation that ClassPathAgent captured at start.
	    if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader)) {
	    	if (ClassPathAgent.getInstrumentation() == null) {
	    		throw new IOException("Error, could not add URL to system classloader - start with the agent");
	    	}
	    	ClassPathAgent.getInstrumentation().appendToSystemClassLoaderSearch(new JarFile(file));
	    	return;
	    }
	    URLClassLoader sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();

	    URL[] urls = sysLoader.getURLs();
	    // Compared case-insensitively on the URL text, so a path differing only in case counts as
	    // already present and is not added.
	    for(int i=0;i< urls.length;i++) {
	    	if(urls[i].toString().equalsIgnoreCase(url.toString())) {
				LOGGER.debug("URL "+url+" is already in the CLASSPATH");
	    		return;
	    	}
	    }
	 
	    Class sysclass = URLClassLoader.class;
	    try {
	    	Method addUrlMethod = null; 
	    	Method[] methods = sysclass.getDeclaredMethods();
	    	// Takes the last declared method named addURL; if none is found the call returns
	    	// silently without adding anything.
	    	for(Method method: methods) {
	    		if(method.getName().equals("addURL")) {
	    			addUrlMethod = method;
	    		}
	    	}	    
	    	if(addUrlMethod != null) {
	    		// addURL is protected on URLClassLoader, so it must be made accessible before it
	    		// can be invoked reflectively.
	    		addUrlMethod.setAccessible(true);
	    		addUrlMethod.invoke(sysLoader, new Object[]{ url }); 
	    	}
	    } catch (Throwable t) {
	    	LOGGER.error(t.getMessage(), t);
			throw new IOException("Error, could not add URL to system classloader");
	    }
	}
	
	
	/**
	 * Method to utility method to copy a resource from classpath to file system
	 * 
	 * @param resource - path of resource
	 * @param destRoot - destination directory to copy resource 
	 * @throws ProcessException 
	 */
	public static void copyClasspathResourceToFileSystem(String resource, String destRoot) throws ProcessException {
		
		String dirName = destRoot;
		String resourceName = resource;
		// A resource such as "a/b/c.txt" is copied under destRoot as a/b with file name c.txt; the
		// "/" separator of classpath names becomes the platform separator.
		if (resource.lastIndexOf("/") > -1) {
			dirName = dirName+File.separator+resource.substring(0, resource.lastIndexOf("/"));
			resourceName = resource.substring(resource.lastIndexOf("/")+1);
		}
		File file = new File(dirName+File.separator+resourceName);
		ClassLoader classLoader = Util.class.getClassLoader();

		LOGGER.debug("dirName = "+dirName);
		LOGGER.debug("resource file = "+file.getAbsolutePath());

	    
	    // Null when the resource is not on the classpath; that is reported before any existing
	    // file is touched.
	    InputStream is=classLoader.getResourceAsStream(resource);   
	    if (is == null) {
	    	throw new ProcessException("FileErr", "Resource not found on the class path - "+resource, null);
	    }
	    
    	// Any existing file is removed first so the copy starts from an empty file.
    	if(file.exists()) {
    		file.delete();
    	} 	   
		
	    FileOutputStream os=null;
	    try {	    	
	    	File dir = new File(dirName);
	    	dir.mkdirs();

	        file.createNewFile();
	    	
		    LOGGER.debug(file.getAbsolutePath());
	    	
	    	os=new FileOutputStream(file);
	    	byte bytes[]=new byte[1024];
	    	int bytesRead=is.read(bytes);
	    	// Copies until read returns 0 or -1; both streams are closed even if a write fails.
	    	while(bytesRead>0) {
	    		os.write(bytes,0,bytesRead);
	    		bytesRead=is.read(bytes);
	    	}
		} catch (IOException ioe) {
    		LOGGER.error(ioe.getMessage(), ioe);
			throw new ProcessException("FileErr", "IOException occurred while copying resource from class path to file system - "+ioe.getMessage(), ioe);
		} finally {
			try {
				is.close();
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
				LOGGER.error(ioe.getMessage(), ioe);
			}
		}
	}
	
	/**
	 * Returns "" for zero or negative times.
	 */
	public static String repeat(String dataIn, int times) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i< times; i++){
			sb.append(dataIn);
		}
		return sb.toString();
		
	}
	
}
