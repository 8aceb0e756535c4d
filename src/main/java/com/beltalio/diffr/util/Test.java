/*
 * A manual console harness in which each private method exercises one part of the program on its
 * own. These cover Castor marshalling of a CompareConfig, variable substitution, a full comparison
 * reported to standard output, loading a JAR at run time, listing packaged compare configurations,
 * data type validation and the encryption helper. main runs only the encryption check. Most tests
 * print any exception and its stack trace rather than propagating it.
 */
package com.beltalio.diffr.util;

import com.beltalio.common.bean.DataTypeValidator;
import com.beltalio.common.util.EncodingCipher;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.CompareConfigType;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.DialectFactory;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.event.SysOutListener;
import com.beltalio.diffr.presentation.ConfigXmlChooserPanel;
import com.beltalio.diffr.service.DiffManager;
import com.beltalio.diffr.service.VariableSubstituterImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * 
 * Just a class to test components
 * In development.
 * 
 */
public class Test
{

  public static void main(String[] args)
  {

    // Only this test runs; any other is reached by changing this call.
    testEncript();

  }


  /**
   * Just a test to find out if castor works
   */
  private static void testMarshall()
  {

    // No mapping is given here, so Castor falls back to introspecting the bean properties.
    CompareConfig config = new CompareConfig();
    ConnectionParam con = new ConnectionParam();
    con.setConnectionString("connectionstring");
    config.setLeftConnection(con);
    // The same ConnectionParam object is set as both the left and the right side.
    config.setRightConnection(con);
    Variable var = new Variable();
    var.setName("some var name");
    config.setSprintVariables(new Variable[] { var });
    try
    {
      Marshaller.marshal(config, new PrintWriter(System.out));
    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  /**
   * Just a test to find out if castor works
   */
  private static void testUnMmarshallAndMarshal()
  {

    try
    {
      Mapping mapping = new Mapping();

      // The mapping is looked up on the class path, so the resources folder must be on it.
      mapping.loadMapping(Test.class.getClassLoader().getResource("resources/compare-config-mapping.xml"));

      // unmarshall

      Unmarshaller unmarshaller = new Unmarshaller(mapping);

      // Round trip: the stored configuration is read through the mapping, then written straight
      // back to standard output with the same mapping.
      CompareConfig config = (CompareConfig) unmarshaller.unmarshal(new InputSource(new FileInputStream("C:/development/examplecorp/diffr/src/resources/compare-configs/compare_cpsu.xml")));

      // marshall

      Marshaller marshaller = new Marshaller(new OutputStreamWriter(System.out));
      // The mapping must be set before marshal, or the output would follow introspection instead.
      marshaller.setMapping(mapping);
      marshaller.marshal(config);

    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  /**
   * Just a test to find out if castor works
   */
  private static void testVariableLookup()
  {

    try
    {
      Mapping mapping = new Mapping();

      mapping.loadMapping(Test.class.getClassLoader().getResource("resources/compare-config-mapping.xml"));

      Unmarshaller unmarshaller = new Unmarshaller(mapping);

      CompareConfig config = (CompareConfig) unmarshaller.unmarshal(new InputSource(new FileInputStream("xml/input.xml")));

      // Plain, not type-safe, substitution, so this dialect supplies no enclosures. With
      // clnt_id_n=5 and plan_n=7 the line prints "5 AND plan_n = 7 and"; names not defined in the
      // file stay as written.
      VariableSubstituterImpl vlHelper = new VariableSubstituterImpl(config.getSprintVariables(), DialectFactory.getDialect("default"));

      System.out.println(vlHelper.substituteVariables("${clnt_id_n} AND plan_n = ${plan_n} and"));

    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  /**
   * Test compare
   * 
   */
  private static void testCompare()
  {

    try
    {
      Mapping mapping = new Mapping();

      mapping.loadMapping(Test.class.getClassLoader().getResource("resources/compare-config-mapping.xml"));

      // unmarshall

      Unmarshaller unmarshaller = new Unmarshaller(mapping);

      CompareConfig config = (CompareConfig) unmarshaller.unmarshal(new InputSource(new FileInputStream("xml/input.xml")));

      DiffManager mgr = new DiffManager(config, null);

      mgr.addListener(new SysOutListener());

      // The listener is registered first so that the comparison's events reach standard output.
      mgr.compare(config);

    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  /**
   * testLoadLibrary
   * 
   * Just a test of how to load jar
   */
  private static void testLoadLibrary()
  {

    try
    {

      File f1 = new File("C:\\development\\examplecorp\\thirdparty\\db\\sqljdbc.jar");

      System.out.println("File URL=" + f1.toURL() + "****");

      // The JAR must be added to the system class loader before Class.forName can find the driver
      // class in it.
      addURL(f1.toURL());

      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

      System.out.println("Successfully loaded com.microsoft.sqlserver.jdbc.SQLServerDriver");

    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  /**
   * A helper method used for testing/loading jars on the fly
   * 
   * @param u
   * @throws IOException
   */
  public static void addURL(URL u) throws IOException
  {

    // Precondition: the system class loader must be a URLClassLoader, or this cast throws.
    URLClassLoader sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
    URL urls[] = sysLoader.getURLs();
    for (int i = 0; i < urls.length; i++)
    {
      // URLs are compared case-insensitively as text, so a JAR already on the class path is not
      // added twice.
      if (urls[i].toString().equalsIgnoreCase(u.toString()))
      {
        System.out.println("URL " + u + " is already in the CLASSPATH");
        return;
      }
    }
    Class sysclass = URLClassLoader.class;
    try
    {
      Method addUrlMethod = null;
      // addURL is protected in URLClassLoader, so it is found by reflection among the declared
      // methods, and each method name is printed along the way.
      Method[] methods = sysclass.getDeclaredMethods();
      for (Method method : methods)
      {
        System.out.println(method.getName());
        if (method.getName().equals("addURL"))
          addUrlMethod = method;
      }
      // If no method named addURL turns up, nothing is added and the method returns quietly.
      if (addUrlMethod != null)
      {
        // setAccessible lifts the protected access check so that invoke can call the method on the
        // system loader.
        addUrlMethod.setAccessible(true);
        addUrlMethod.invoke(sysLoader, new Object[] { u });
      }
    } catch (Throwable t)
    {
      t.printStackTrace();
      // Any reflective failure is printed and then reported as the IOException the signature
      // declares.
      throw new IOException("Error, could not add URL to system classloader");
    }
  }


  private static void testResources()
  {

    try
    {
      ConfigXmlChooserPanel panel = new ConfigXmlChooserPanel();
      // Lists each configuration type packaged with the application, as reported by the chooser
      // panel.
      for (CompareConfigType config : panel.getPackagedCompareConfigTypes())
      {
        System.out.println("name: " + config.getName());
        System.out.println("description: " + config.getDescription());
      }

      System.out.println("Success");
    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  private static void testDataTypeValidator()
  {

    try
    {

      // Edge cases: a digit string far past the int range, and an empty string.
      System.out.println("int-" + DataTypeValidator.INT.isValid("2292347247235235553453245"));
      System.out.println("string-" + DataTypeValidator.STRING.isValid(""));

    } catch (Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }

  }


  private static void testWhile()
  {

    int a = 0;
    int b = 5;
    int c = a * b;
    // Trace: a runs from 1 to 10, giving c = 5, 10, … 50; c equals b only when a is 1, so the "b
    // is c" lines print once.
    while (a < 10)
    {
      a++;
      c = a * b;
      System.out.println(a + " x " + b + " = " + c);
      if (c == b)
      {
        System.out.println("b is c");
        System.out.println("b is really c");
      }
    }

  }


  private static void testEncript()
  {

    // Prints each plain text next to its encrypted form; unlike most tests here, exceptions are
    // not caught.
    EncodingCipher ec = new EncodingCipher();

    System.out.println("3->  " + ec.encrypt("3"));

    String msg1 = "You cannot compare more than 3 sprints with this version of the tool";

    System.out.println(msg1 + "->  " + ec.encrypt(msg1));

    String msg2 = "You cannot compare more than 3 items in a set with this version of the tool";

    System.out.println(msg2 + "->  " + ec.encrypt(msg2));

  }

}
