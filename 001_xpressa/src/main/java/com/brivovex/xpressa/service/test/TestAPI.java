package com.brivovex.xpressa.service.test;

import com.brivovex.stapi.PAddress;
import com.brivovex.xpressa.sys.Shell;

/**
 * The phone actions a remote test can call through the TestDaemon.
 */
public class TestAPI
{
   /**
    * Dials the given address
    */
   public void dial( String strAddress )
   {
      Shell.getInstance().getDialingStrategy().dial( new PAddress( strAddress ) );
   }

   /**
    * Aborts the pending dial
    */
   public void abort()
   {
      Shell.getInstance().getDialingStrategy().abort();
   }
}
