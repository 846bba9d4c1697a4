package com.brivovex.xpressa.service.test;

import java.io.Serializable;

/**
 * A remote test command: the name of a TestAPI method and its string arguments.
 */
public class TestCommand implements Serializable
{
   public String   strCommand;
   public String[] strOptions;

   public TestCommand( String strCommand, String[] strOptions )
   {
      this.strCommand = strCommand;
      this.strOptions = strOptions;
   }
}
