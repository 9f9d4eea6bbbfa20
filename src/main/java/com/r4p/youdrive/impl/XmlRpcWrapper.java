/*
 * Wraps an Apache XML-RPC client so the rest of the program can call remote procedures by name and
 * get back an int, boolean, double, string, string array or nothing. Arguments can be a few ints,
 * doubles and booleans, or a single string. The constructor builds one shared client with a fixed
 * server URL and timeouts. Every helper then boxes its arguments into an Object array, calls
 * execute on that client and casts the reply. Most helpers catch any exception, print it and
 * return a preset default, while the methods ending in Ex print and rethrow so callers can tell
 * failure from a real value.
 */
package com.r4p.youdrive.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcWrapper {

    /**
     * Holds the server URL and timeouts; the constructor fills it in before handing it to the
     * client, so it is ready before any remote call.
     */
    private  XmlRpcClientConfigImpl urXmlRpcClientCfg = new XmlRpcClientConfigImpl();   // create the configuration
    private  XmlRpcClient urXmlRpcClient;       // create the client

    public XmlRpcWrapper(String serverAddress, String serverPort) {
        try {
            String url = new StringBuilder( "http://" ).append( serverAddress ).append(":").append(serverPort ).toString();
            urXmlRpcClientCfg.setServerURL( new URL(url)   );     // set the server URL to connect to
            // Apache XML-RPC timeouts are in milliseconds: a connection must open within 50 ms and
            // a reply arrive within 1000 ms, otherwise execute throws and the helpers fall back to
            // their defaults.
            urXmlRpcClientCfg.setConnectionTimeout(50);
            urXmlRpcClientCfg.setReplyTimeout(1000);
        } catch ( MalformedURLException e1 ) {
            // If host and port do not form a valid URL the trace is printed and construction
            // carries on, so the client below still receives this configuration.
            e1.printStackTrace();
        }

        // Created outside the try so the client field is set even when building the URL failed.
        urXmlRpcClient = new XmlRpcClient();                            // create the new client
        urXmlRpcClient.setConfig(urXmlRpcClientCfg);                    // assign custom configuration
    }

    //--------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------

    // Ritorna un tipo di dato int
    protected  int intReturnMethod(String functionMethod) {
        // Procedures that take no arguments are called with no parameter array.
        Object[] params = null;
        // -1 is what the caller gets when the call or the cast fails; because the catch takes any
        // Exception, a reply that is not an Integer is handled like a network error.
        Integer retVal = -1;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::intReturnMethod " + e.toString());
        }

        return retVal.intValue();
    }

    /**
     * Same call as intReturnMethod, but the exception is rethrown after logging, so a returned
     * value always comes from the server and -1 is never a failure marker here.
     */
    protected  int intReturnMethodEx(String functionMethod) throws Exception {
        Object[] params = null;
        Integer retVal = -1;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::intReturnMethod " + e.toString());
            throw e;
        }

        return retVal.intValue();
    }

    // Ritorna un tipo di dato int
    protected  int intReturnMethod(String functionMethod, int par_1) {

        // The int is boxed so the XML-RPC layer sends it as an int value; array order is the order
        // of the remote procedure's parameters.
        Object[] params = new Object[] { new Integer(par_1) };
        Integer retVal = -1;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::intReturnMethod " + e.toString());
        }

        return retVal.intValue();
    }

    // Ritorna un tipo di dato int
    protected  int intReturnMethodEx(String functionMethod, int par_1) throws Exception {

        Object[] params = new Object[] { new Integer(par_1) };
        Integer retVal = -1;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::intReturnMethod " + e.toString());
            throw e;
        }

        return retVal.intValue();
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato int e ne riceve 2
    protected  int intReturnMethod(String functionMethod, int par_1, int par_2) {

        // Two ints, e.g. (3, 7), travel as params {3, 7}; any failure again yields -1.
        Object[] params = new Object[] { new Integer(par_1), new Integer(par_2) };
        Integer retVal = -1;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::intReturnMethod " + e.toString());
        }

        return retVal.intValue();
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato boolean
    protected  boolean boolReturnMethod(String functionMethod) {

        Object[] params = null;
        // false is also the result of any failure, so a remote false and an error look the same to
        // the caller.
        Boolean retVal = false;
        try {
            retVal = (Boolean) urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::boolReturnMethod " + e.toString());
        }

        return retVal.booleanValue();
    }

    // Ritorna un tipo di dato boolean
    protected  boolean boolReturnMethod(String functionMethod, int par_1) {

        Object[] params = new Object[] { new Integer(par_1) };
        Boolean retVal = false;
        try {
            retVal = (Boolean) urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::boolReturnMethod " + e.toString());
        }

        return retVal.booleanValue();
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato stringa
    protected  String stringReturnMethod(String functionMethod) {

        Object[] params = null;
        // The empty string is returned when the call or the cast fails.
        String retVal = "";
        try {
            retVal = (String) urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::stringReturnMethod " + e.toString());
        }

        return retVal;
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato array di stringhe
    protected  String[] stringArrayReturnMethod(String functionMethod) {

        Object[] params = null;
        // The reply is expected as an XML-RPC array, which the client delivers as Object[].
        Object[] retVal = null;
        try {
            retVal = (Object[]) urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::stringArrayReturnMethod " + e.toString());
            // On failure callers get a one-element array holding an empty string, so the result
            // has length 1 rather than being empty or null.
            retVal = new Object[] { new String("") };
        }

        // Copies the elements into a new String[]: a reply {"a","b"} becomes String[]{"a","b"},
        // and an element that is not a String makes copyOf throw ArrayStoreException.
        return Arrays.copyOf(retVal, retVal.length, String[].class);
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void
    protected  void voidReturnMethod(String functionMethod) {

        // The reply is cast to Integer only to complete the call and is then dropped; any failure,
        // including a reply of another type, is printed and swallowed, so the caller never learns
        // of it.
        Object[] params = null;
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    // Ritorna un tipo di dato void e prende in input 1 parametro
    protected  void voidReturnMethod(String functionMethod, int par_1) {

        Object[] params = new Object[] { new Integer(par_1) };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 2 parametri
    protected  void voidReturnMethod(String functionMethod, int par_1, int par_2) {

        Object[] params = new Object[] { new Integer(par_1), new Integer(par_2) };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 3 parametri
    protected  void voidReturnMethod(String functionMethod, double par_1, int par_2, int par_3) {

        // Argument types and order must match the remote procedure: (0.5, 1, 2) is sent as double
        // 0.5 followed by ints 1 and 2.
        Object[] params = new Object[] { new Double(par_1), new Integer(par_2), new Integer(par_3) };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 4 parametri
    protected  void voidReturnMethod(String functionMethod, int par_0, double par_1, double par_2, double par_3) {

        // Java picks among the four-argument overloads by argument types, so a call like (name, 1,
        // 2.0, 3.0, 4.0) lands here, with an int first and three doubles after.
        Object[] params = new Object[] { new Integer(par_0), new Double(par_1), new Double(par_2), new Double(par_3)  };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }
    /**
     * Differs from the form above only in types and order: (1.0, 2.0, 3, 4) sends two doubles and
     * then two ints.
     */
    protected  void voidReturnMethod(String functionMethod, double par_1, double par_2, int par_3, int par_4) {

        Object[] params = new Object[] { new Double(par_1), new Double(par_2), new Integer(par_3), new Integer(par_4) };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 5 parametri
    protected  void voidReturnMethod(String functionMethod, int par_0, double par_1, double par_2, double par_3, double par_4) {

        Object[] params = new Object[] { new Integer(par_0), new Double(par_1), new Double(par_2), new Double(par_3), new Double(par_4)  };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 6 parametri
    protected  void voidReturnMethod(String functionMethod, int par_0, double par_1, double par_2, double par_3, double par_4, boolean par_5) {

        // The boolean is boxed last and sent as an XML-RPC boolean after the int and the four
        // doubles.
        Object[] params = new Object[] { new Integer(par_0), new Double(par_1), new Double(par_2), new Double(par_3), new Double(par_4), new Boolean(par_5)  };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 3 parametri
    protected  void voidReturnMethod(String functionMethod, int par_0, double par_1, boolean par_2) {

        Object[] params = new Object[] { new Integer(par_0), new Double(par_1), new Boolean(par_2)  };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato void e prende in input 1 parametro
    protected  void voidReturnMethod(String functionMethod, String par_1) {

        // The string goes into the array as is, with no boxing needed.
        Object[] params = new Object[] { par_1 };
        Integer retVal = null;
        try {
            retVal = (Integer)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::voidReturnMethod " + e.toString());
        }
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato double e prende in input 1 parametro
    protected  double doubleReturnMethod(String functionMethod, int par_0) {

        Object[] params = new Object[] { new Integer(par_0) };
        // -1.0 is returned on failure; a reply that is an int rather than a double fails the
        // Double cast and also gives -1.0.
        Double retVal = -1.0;
        try {
            retVal = (Double)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::doubleReturnMethod " + e.toString());
        }

        return retVal.doubleValue();
    }

    //-------------------------------------------------------------
    // Ritorna un tipo di dato double e prende in input 1 parametro
    protected  double doubleReturnMethodEx(String functionMethod, int par_0) throws Exception {

        Object[] params = new Object[] { new Integer(par_0) };
        Double retVal = -1.0;
        try {
            retVal = (Double)urXmlRpcClient.execute( functionMethod, params );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: XmlRpcWrapper::doubleReturnMethod " + e.toString());
            // Rethrowing keeps the caller from mistaking a failure for a genuine -1.0 value.
            throw e;
        }

        return retVal.doubleValue();
    }
}
