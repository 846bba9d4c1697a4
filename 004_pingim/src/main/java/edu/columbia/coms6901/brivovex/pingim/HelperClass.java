package edu.columbia.coms6901.brivovex.pingim;

// ------------------------------------------------------------------------

/**
 ***  This class contains common helper methods for sub-classes
 **/

public class HelperClass
{

// ---- Variables ----------------------------------------------------------

   /** Reference to the application */
   protected PingIM application = null;

// ---- Methods ------------------------------------------------------------

   /**
    ***  This method re-assigns a reference to the application.
    ***
    ***  @param app   Reference to the application
    **/

   public void setApplication(PingIM app)
   {
   // Subclasses read application, which stays null until this is called; the static methods in
   // subclasses do not use it.
   application = app;
   }

   } // end class
