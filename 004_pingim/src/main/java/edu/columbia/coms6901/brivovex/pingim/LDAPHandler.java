package edu.columbia.coms6901.brivovex.pingim;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPHandler extends HelperClass
{

    /**
     * Connection settings are shared by all instances and read only by connect, so changing them
     * does not affect an open connection until disconnect and connect run again.
     */
    private static String LDAPServer;
    private static int port;
    private static String bindDN;
    private static String bindPWD;
    private static String searchBase;
    /**
     * True only between a successful connect and the next disconnect; it keeps connect from
     * opening a second context and disconnect from closing one that does not exist.
     */
    private static boolean connected=false;
    private static DirContext ldapContext;
    /**
     * LDAP filter used by findBuddies; because it is static, every new instance resets it in its
     * constructor to match all entries that have a cn attribute.
     */
    private static String sSearchPhrase;

    LDAPHandler(PingIM app) {
        setApplication( app );
        sSearchPhrase = "(cn=*)";
    }

    public static void setHostname( String sHostName ) {
        LDAPServer = sHostName;
    }

    public static void setPort( int iPort ) {
        port = iPort;
    }

    public static void setLDAPUser( String sDN ) {
        bindDN = sDN;
    }

    public static void setLDAPUserPassword( String sPassword ) {
        bindPWD = sPassword;
    }

    public static void setLDAPRoot( String sRoot ) {
        searchBase = sRoot;
    }

    public static void connect() throws NamingException {

        String serverURL;
        Properties properties = new Properties();

        if ( connected == true ) {
            return;
        }

        serverURL = "ldap://" + LDAPServer + ":" + port;

        properties.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"  );
        properties.put( Context.PROVIDER_URL, serverURL );
        if ( (bindDN != null) && (! bindDN.equals("")) ) {            
            properties.put( Context.SECURITY_PRINCIPAL, bindDN );
        }
        if ( (bindPWD != null) && (! bindPWD.equals("")) ) {
            properties.put( Context.SECURITY_CREDENTIALS, bindPWD );
        }

        try {
            // connected is set only after the context is created, so a failed bind leaves it false
            // and the NamingException reaches the caller.
            ldapContext = new InitialDirContext( properties );
            connected = true;
        }
        catch (NamingException e) {
            throw e;
        }
        return;
    }

    /**
     * Calling this when not connected does nothing, which lets addBuddy call it unconditionally
     * before reconnecting.
     */
    public static void disconnect() throws NamingException {

        if ( connected == false ) {
            return;
        }

        ldapContext.close();
        connected = false;
    }

    /**
     * Always returns a new list, never null. The list is empty when there is no connection (after
     * an error dialog) or when the search fails (after a popup); a search that fails partway keeps
     * the buddies already added. The search covers the whole subtree under searchBase with no
     * count limit and a time limit of 30000 milliseconds.
     */
    public BuddyList findBuddies() {

        BuddyList buddies = new BuddyList();
        buddies.setApplication( application );

        if ( connected == false ) {
            GuiUtilities.printError(
                application,
                "No LDAP connection has been established.\n\nPlease re-configure LDAP settings and re-establish a connection",
                null);
            return buddies;
        }

        try {

            SearchControls constraints = new SearchControls();
            constraints.setSearchScope( SearchControls.SUBTREE_SCOPE );
            constraints.setCountLimit( 0 ); // all records...should add this as a setting?
            constraints.setTimeLimit( 30000 ); //...ditto the timeout?

            NamingEnumeration results = ldapContext.search(
                searchBase,
                sSearchPhrase,
                constraints);

            while ( (results != null) && (results.hasMore()) ) {

                SearchResult searchResult = (SearchResult) results.next();
                // This is the name as the search returned it, which can be relative to the search
                // base; the delete and expiration methods append the base when it is missing.
                String sDN = searchResult.getName();
                GuiUtilities.consoleLog("Found buddy: '" + sDN + '\'');
                Attributes attributes = searchResult.getAttributes();
                // Entries with no attributes, and entries lacking either cn or sip, are skipped
                // without any message.
                if (attributes != null) {
                    String sCN = null;
                    String sSIP = null;
                    String sDeviceName = null;
                    int iBuddyType = Buddy.ADDRESSBOOK_BUDDY;

                    // Only the first value of cn, sip and devicename is kept, and any other
                    // attribute is ignored.
                    NamingEnumeration attribute = attributes.getAll();
                    while (attribute != null && attribute.hasMoreElements()) {
                        Attribute thisAttribute = (Attribute) attribute.next();

                        if (thisAttribute != null &&
                            thisAttribute.getID() != null &&
                            thisAttribute.getID().equals("cn")){
                                Enumeration value = thisAttribute.getAll();
                                if (value != null && value.hasMoreElements())
                                    sCN = (String) value.nextElement();
                        }
                        else if ((thisAttribute != null) &&
                                    (thisAttribute.getID() != null) &&
                                    (thisAttribute.getID().equals("sip"))) {
                             Enumeration value = thisAttribute.getAll();
                             if (value != null && value.hasMoreElements()) {
                                 sSIP = (String) value.nextElement();
                             }
                        }
                        else if ((thisAttribute != null) &&
                                    (thisAttribute.getID() != null) &&
                                    (thisAttribute.getID().equals("devicename"))) {

                             Enumeration value = thisAttribute.getAll();
                             if (value != null && value.hasMoreElements()) {
                                 sDeviceName = (String) value.nextElement();
                             }
                        }
                        else if ( (thisAttribute != null) &&
                                  (thisAttribute.getID() != null) &&
                                  (thisAttribute.getID().equals("ou" )) ){

                            Enumeration value = thisAttribute.getAll();

                            // Every ou value is scanned and the last recognised one wins. For
                            // example, values pingim_phone then pingim_machine give X10_BUDDY;
                            // with neither value the type stays ADDRESSBOOK_BUDDY.
                            while(value != null && value.hasMoreElements()) {

                                String sValue = (String) value.nextElement();

                                if (sValue.equals("pingim_phone")) {
                                    iBuddyType = Buddy.BRIVOVEX_BUDDY;
                                }
                                else if (sValue.equals("pingim_machine")) {
                                    iBuddyType = Buddy.X10_BUDDY;
                                }
                            }
                        }
                    }

                    if (sCN != null && sSIP != null) {
                        Buddy newBuddy = new Buddy( sDN, sSIP, sCN, iBuddyType );
                        // Machine buddies also carry a device name
                        if (iBuddyType == Buddy.X10_BUDDY) {
                            newBuddy.setDeviceName(sDeviceName);
                        }
                        buddies.add(newBuddy);
                    }
                }
            }
        }
        catch (NamingException e) {
            System.err.println("Search failed.");
            e.printStackTrace();
            GuiUtilities.popup(application, "Search failed.");
        }

        return buddies;
    }


    /**
     * Returns false for a null buddy, for a type other than phone or machine, or when the entry
     * cannot be created. Otherwise it returns true, even if the reconnect afterwards fails. The ou
     * markers written here are the same values findBuddies reads back to choose the type.
     */
    public boolean addBuddy( Buddy buddy ) {

        if ( buddy == null ) {
            return false;
        }

        // Passing true makes attribute IDs case-insensitive within this set.
        Attributes attributes = new BasicAttributes(true);
        Attribute attributeSurname = new BasicAttribute("sn");
        Attribute attributeCommonName = new BasicAttribute("cn");
        Attribute attributeObjectClass = new BasicAttribute("objectclass");
        Attribute attributeOrgUnit = new BasicAttribute("ou");
        Attribute attributeSIP = new BasicAttribute("sip");
        Attribute attributeDevice = new BasicAttribute("devicename");

        attributeSurname.add( buddy.getSurname() );
        attributeObjectClass.add( "top" );
        attributeObjectClass.add( "person" );
        attributeObjectClass.add( "OrganizationalPerson" );
        attributeObjectClass.add( "pingim" );
        attributeCommonName.add( buddy.getCN() );

        if (buddy.getBuddyType() == Buddy.BRIVOVEX_BUDDY) {

            attributeSurname.add( buddy.getSurname() );
            attributeOrgUnit.add( "pingim_phone" );
        }
        else if (buddy.getBuddyType() == Buddy.X10_BUDDY) {
            attributeOrgUnit.add( "pingim_machine" );
            attributeDevice.add( buddy.getDeviceName() );
        }
        else {
            return false;
        }

        attributeSIP.add( buddy.getSIPAddress() );
        attributes.put( attributeSIP );
        attributes.put( attributeObjectClass );
        attributes.put( attributeOrgUnit );
        attributes.put( attributeCommonName );
        attributes.put( attributeSurname );
        // devicename is written only for machine buddies; for phone buddies that attribute holds
        // no value and is left out.
        if (buddy.getBuddyType() == Buddy.X10_BUDDY) {
            attributes.put( attributeDevice );
        }

        try {
            // The DN is used as given, without the search-base appending that deleteBuddy and the
            // expiration methods perform.
            ldapContext.createSubcontext(
                buddy.getDN(),
                attributes);
        }
        catch ( NamingException e ) {
            GuiUtilities.printError(application, "Cannot add buddy.", e);
            return false;
        }
       //reconnect and reload the buddy list with its subscriptions
        try{
            disconnect();
            connect();
        }catch(Exception e){
            GuiUtilities.printError(application,"Cannot connect to LDAP server",e);
        }
        // The order matters: subscriptions are dropped and the shared list is reset before
        // findBuddies runs again, and subscriptions are set up again only afterwards.
        BuddyList.unsubscribeToBuddies();
        BuddyList.reset();
        findBuddies();
        BuddyList.subscribeToBuddies();
       return true;

    }


    /**
     * Throws IMException for a null buddy or a buddy with no DN, and passes on any directory
     * error. If the DN does not already contain the search base text, ",base" is appended, so with
     * base o=lab the name cn=Ann becomes cn=Ann,o=lab.
     */
    public void deleteBuddy( Buddy buddy ) throws IMException, NamingException {

        if ( buddy == null ) {
            throw new IMException("Cannot delete invalid buddy");
        }

        String sDN = buddy.getDN();
        if ( sDN == null ) {
            throw new IMException("Buddy has no Distinguished Name");
        }

        try {

            if ( sDN.indexOf( getSearchBase() ) == -1 ) {
                sDN = sDN + "," + getSearchBase();
            }

            ldapContext.destroySubcontext( sDN );
        }
        catch (NamingException e) {
            throw e;
        }
    }

    protected static String getSearchBase() {
       return searchBase;
    }

    /**
     * Reads sip-expires from the buddy's entry and parses it with the default locale's date-time
     * format, the same format setBuddyExpirationTime writes. Returns null for a null buddy and on
     * any failure, including an entry with no such attribute or text that does not parse.
     */
    public static Date getBuddyExpirationTime(Buddy buddy)
    {
        if(buddy == null) {
            return null;
        }

        try {

            // Names from findBuddies are relative to the search base
            String sDN = buddy.getDN();
            if ( sDN.indexOf( getSearchBase() ) == -1 ) {
                sDN = sDN + "," + getSearchBase();
            }
            Attributes attributes = ldapContext.getAttributes(sDN);
            if ( attributes == null ) {
                return null;
            }

            Attribute attrExpires = attributes.get("sip-expires");
            String sExpires = (String) attrExpires.get();
            if (sExpires != null) {
                 DateFormat dateFormatter = DateFormat.getDateTimeInstance();
                 return dateFormatter.parse(sExpires);
            }

            return null;

        }
        catch(NamingException e) {
            return null;
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Replaces the entry's sip-expires value with the date written in the default locale's
     * date-time style, so reading it back needs the same locale. Returns false for null input or
     * any failure, and true once the modify call returns.
     */
    public static boolean setBuddyExpirationTime(Buddy buddy, Date dtExpires)
    {
        DateFormat dateFormatter = DateFormat.getDateTimeInstance();

        if(buddy == null || dtExpires == null) {
            return false;
        }

        Attributes attributes = new BasicAttributes(true);
        Attribute attributeExpires = new BasicAttribute("sip-expires");
        attributeExpires.add(dateFormatter.format(dtExpires));
        attributes.put(attributeExpires);

        try {

            String sDN = buddy.getDN();
            if ( sDN.indexOf( getSearchBase() ) == -1 ) {
                sDN = sDN + "," + getSearchBase();
            }
            ldapContext.modifyAttributes(sDN, DirContext.REPLACE_ATTRIBUTE, attributes);
            return true;
        }
         catch(NamingException e) {
            return false;
        }
        catch(Exception e) {
            return false;
        }
    }
}
