package edu.columbia.coms6901.brivovex.pingim;

import java.util.Date;

/*****************************************************************************
* PingIM
*
* This class is used to keep track of who wants to be notified of this user's
* state.  Once a user uses the PingIM client to subscribe to the state of
* other users, they will get a notification back if the state of that client
* changes.
*****************************************************************************/
public class Subscriber
{
/*****************************************************************************
* MEMBER DATA
*****************************************************************************/
    /*************************************************************************
    * The SIP address of the subscriber
    *************************************************************************/
    private String sSIPAddress;
    
    /*************************************************************************
    * The next time we have to send a NOTIFY to this subscriber
    *************************************************************************/
    private Date dtNextNotifyTime;

/*****************************************************************************
* PUBLIC METHODS
*****************************************************************************/

    /*************************************************************************
    * Constructor
    *************************************************************************/
    public Subscriber()
    {
        sSIPAddress = null;
        dtNextNotifyTime = null;
    }
    
    /*************************************************************************
    * Set the SIP Address
    *************************************************************************/
    public void setSIPAddress(String sSIPAddress)
    {
        this.sSIPAddress = sSIPAddress;
    }
    
    /*************************************************************************
    * Get the SIP Address
    *************************************************************************/
    public String getSIPAddress()
    {
        return sSIPAddress;
    }
    
    /*************************************************************************
    * Set the next notification time to this subscriber
    *************************************************************************/
    public void setNotifyTime(Date dtNextNotifyTime)
    {
        this.dtNextNotifyTime = dtNextNotifyTime;
    }

    /*************************************************************************
    * Get the next notification time for this subscriber.
    *************************************************************************/
    public Date getNotifyTime()
    {
        return dtNextNotifyTime;
    }
}
