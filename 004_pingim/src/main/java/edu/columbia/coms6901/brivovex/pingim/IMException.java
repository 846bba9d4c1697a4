package edu.columbia.coms6901.brivovex.pingim;

// ------------------------------------------------------------------------

/**
 ***  This throwable class handles exceptions thrown in this program.
 **/

public class   IMException extends Exception
{

// ---- Constructor --------------------------------------------------------

   /**
    ***  Constructs an exception with default settings
    **/

   public IMException()
   {
   // Even the no-argument form carries a message, so getMessage is not null for exceptions built
   // this way.
   super("Undefined Error");
   }


   /**
    ***  Constructs an exception with defined settings
    **/

   public IMException(String sMessage)
   {
   // The message is passed on unchanged, null included.
   super(sMessage);
   }

   } // end class
