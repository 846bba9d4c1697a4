/*
 * Runs a background thread that serves test clients one connection at a time on a loopback-only
 * port. For each connection it reads serialized TestCommand objects and invokes the public TestAPI
 * method named by the command, passing each option as a String argument. run binds the socket and
 * sets the started flag, then loops over connections. Each connection ends on "quit" or on any
 * error. processCommand does the reflective lookup and call, and turns any failure into a true
 * result that run writes back to the client.
 */
package com.brivovex.xpressa.service.test;

import com.brivovex.xpressa.service.Logger;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TestDaemon is a thread that listens for client connections
 * and forwards the received test commands to the TestAPI
 */
public class TestDaemon extends Thread
{

   public static final int TEST_PORT = 8155;


   ////////////////////////////////////////////////////////////////////////////
   // Public Methods
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Constructor
    */
   public TestDaemon()
   {
      super( "JTestDaemon" );
      // Stays false until run binds the socket, so isStarted also reports false if binding fails.
      m_bStarted = false;
   }

   public boolean isStarted() { return m_bStarted; }

   /**
    * extract the command arguments and forward the method to the command api
    * return true if the command failed
    *
    * @param cmd COMMAND parsed from the client socket connection
    * @return true if interface execution failed
    */
   protected boolean processCommand( TestCommand cmd )
   {
      boolean bReturn = false;
      Method m = null;

      // The lookup signature is one String per option, so a command with two options matches only
      // a method taking (String, String).
      Class[]  cparms = new Class[cmd.strOptions.length];

      for (int i = 0; i < cmd.strOptions.length; i++)
         cparms[i] = String.class;

      try
      {
          // getMethod matches names case-sensitively and finds only public methods, including
          // inherited ones.
          m = m_api.getClass().getMethod( cmd.strCommand, cparms );
      }
      catch ( NoSuchMethodException ex )
      {
         bReturn = true;
         ex.printStackTrace();
      }
      if (m == null)
         bReturn = true;
      else
      try
      {
          Object[]  oparms = new Object[cmd.strOptions.length];

          for (int i = 0; i < cmd.strOptions.length; i++)
             oparms[i] = cmd.strOptions[i];

          // The method's return value is discarded; exceptions it throws arrive wrapped and only
          // mark the command as failed.
          m.invoke( m_api, oparms );

      }
      catch (Exception e)
      {
         bReturn = true;
         e.printStackTrace();
      }

      return bReturn;

   }


   /**
    * run loops forever; it starts up a server socket and monitors for
    * connections. The socket listens on this machine's loopback address only,
    * since the commands carry no authentication.
    */
   public void run()
   {
      try
      {
         // A backlog of 1 queues at most one pending client while the current one is being served
         // on this thread.
         m_socket = new ServerSocket( TEST_PORT, 1, InetAddress.getLoopbackAddress() );
         m_bStarted = true;
      }
      catch (IOException ex)
      {
         System.out.println( "Unable to start TestDaemon on port " + TEST_PORT + ": " + ex );
         return;
      }

      while (true)
      {
         Socket s = null;
         try
         {
            Logger.post( "TestDaemon", 0, "Waiting for connection",
                    Integer.toString( TEST_PORT ) );
            s = m_socket.accept();
            Logger.post( "TestDaemon", 0, "Connection Accepted",
                    s.getInetAddress().toString() );

            boolean bDone = false;

            ObjectInputStream input =
               new ObjectInputStream( s.getInputStream() )
               {
                  // Only TestCommand, String and String[] may be deserialized. Any other class
                  // throws InvalidClassException before it is loaded, which ends this connection
                  // through the inner catch.
                  protected Class resolveClass( ObjectStreamClass desc )
                     throws IOException, ClassNotFoundException
                  {
                     String name = desc.getName();
                     if ( !name.equals( TestCommand.class.getName() )
                          && !name.equals( String.class.getName() )
                          && !name.equals( String[].class.getName() ) )
                        throw new InvalidClassException( name,
                                "Unexpected class in test command stream" );
                     return super.resolveClass( desc );
                  }
               };
            // The input stream is built first, and its constructor blocks until the client's
            // stream header arrives, so a client must create its output stream before reading
            // replies.
            ObjectOutputStream output =
               new ObjectOutputStream( s.getOutputStream() );

            while ( !bDone )
            {

               try
               {
                  bDone = false;

                  TestCommand CMD = (TestCommand)input.readObject();

                  // raise the priority while handling commands
                  try
                  {
                     currentThread().setPriority(MAX_PRIORITY);
                  }
                  catch (Exception x) {}

                  Logger.post( "TestDaemon", 0, "Received command",
                          CMD.strCommand );

                  // quit is matched ignoring case and gets no reply. Every other command gets one
                  // boolean, true meaning failure.
                  if ( CMD.strCommand.equalsIgnoreCase( "quit" ) )
                     bDone = true;
                  else
                  {
                     output.writeBoolean( processCommand( CMD ) );
                     output.flush();
                  }
               }
               catch ( Exception ex )
               {
                  // Any error, including EOF when the client disconnects, ends this connection's
                  // loop.
                  ex.printStackTrace();
                  bDone = true;
                  Logger.post( "TestDaemon", 0, "Finished" );
               }
            }

            try
            {
               // Close failures are ignored and the outer loop returns to accept.
               input.close();
               output.close();
               s.close();
            }
            catch (Exception ex) {}
         }
         catch ( IOException ex )
         {
            // e.g. a client that closes before sending its stream header
            try
            {
               // s is still null if accept itself threw.
               if ( s != null )
                  s.close();
            }
            catch (IOException x) {}
         }
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   // Instance Variables
   ////////////////////////////////////////////////////////////////////////////

   protected ServerSocket m_socket;
   protected boolean m_bStarted;
   /**
    * One TestAPI instance, created with the daemon, serves every connection in turn.
    */
   protected TestAPI m_api = new TestAPI();

}
