package edu.columbia.coms6901.brivovex.pingim;

import java.util.Date;
import java.util.Vector;

// ------------------------------------------------------------------------

/**
 ***  This class represents the expiration thread
 **/

class ExpirationThread extends Thread
{

// ---- Variables ----------------------------------------------------------

   /** Reference to the application */
   private PingIM    application = null;
   /**
    * Checked once per pass, so a stop takes effect only after the current sleep ends.
    */
   private volatile boolean bStop = false;

// ---- Constructors -------------------------------------------------------

   /**
    ***  Constructor for ExpirationThread
    ***  This object is responsible for subscribing to user presence.
    ***  This object is activated every 10 seconds to check the
    ***  list of friends and re-subscribe to friends whose duration
    ***  has expired.
    ***
    ***  @param application   Reference to PingIM
    **/

   public ExpirationThread(PingIM application)
   {
   // --- Assign reference ---
   this.application = application;
   }

// ----   Accessor Methods ---------------------------------------------------

   /**
    ***  This method re-assigns a reference to the application.
    ***
    ***  @param application   Reference to the application
    **/

   public void setApplication(PingIM application)
   {
   this.application = application;
   }

// ---- Methods ------------------------------------------------------------

   /**
    ***  This method runs indefinitely and periodically resubscribes
    ***  or updates the subscription time [presense]
    **/

   public void run()
      {
      Vector            buddies;
      Buddy             buddy;
      Date              dtNow;
      Date              dtBuddyExp;

      /* ** for now, poll every ten seconds ** */
      while (!this.bStop)
         {
         dtNow = new Date();
         GuiUtilities.consoleLog("Start of ExceptionThread");

         /* ** we'll reference the buddies ** */
         buddies = BuddyList.getBuddyList();
         // Walks the live shared list each pass, so buddies added or removed between passes are
         // picked up.
         for (int iIterator = 0; iIterator < buddies.size(); iIterator++)
            {
            buddy = (Buddy)buddies.elementAt(iIterator);
            // Only Brivovex buddies hold presence subscriptions; X10 and address book entries are
            // skipped.
            if ((buddy == null) || (buddy.getBuddyType() != Buddy.BRIVOVEX_BUDDY))
               continue;

            /* ** determine if subscript has expired if any ** */
            dtBuddyExp = buddy.getExpirationTime();
            // A null expiry is treated as never subscribed, so that buddy is subscribed again on
            // every pass while it stays null.
            if (dtBuddyExp != null)
               {
               // Once expired, the old presence is no longer known: the state goes back to unknown
               // and the expiry is cleared before subscribing again.
               if (dtNow.after(dtBuddyExp))
                  {
                  buddy.setState(Buddy.STATE_UNKNOWN);
                  buddy.resetExpirationTime();
                  BuddyList.subscribeToBuddy(buddy);
                  }
               }
            else // buddy has never subscribed
               BuddyList.subscribeToBuddy(buddy);
            }

         // A ten-second pause follows; an interrupted sleep is ignored and the loop carries on.
         GuiUtilities.consoleLog("Stop of ExceptionThread");

         /* ** sleep ** */
         try
            { Thread.sleep(10000); }
         catch (Exception e)
            { }
         } // end while
      }


   /**
    ***  This method stops the main thread.
    **/

   public void stopThread()
   {
   bStop = true;
   }

   } // end class
