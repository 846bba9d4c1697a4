/*
 * Keeps one directory connection and a current base name, and walks a search result one entry at a
 * time. Set credentials and port first, then call connect, which builds the context and a fresh
 * SearchControls. Scope, count and time limits only take effect if set after connect, because
 * those setters do nothing while the controls are null. findFirst starts a search under m_ldapNode
 * and stores the enumeration in answer; findNext continues it and findClose closes it. downDir and
 * upDir edit m_ldapNode and then call findFirst again. Each entry's attributes are copied into a
 * caller-supplied LDAPEntry.
 */
package com.brivovex.xpressa.app.phonebook;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * PTLDAPManager class generates and Manages LDAP Contexts
 *
 */
public class PTLDAPManager {

    String          m_ldapServer     = null;
    /**
     * Kept as a string because connect appends it directly to the server name.
     */
    String          m_ldapPort       = "389";
    String          m_ldapNode       = null;
    String          m_searchSpec     = null;
    String          m_username       = null;
    String          m_password       = null;

    /**
     * Created only by a successful connect; until then the find and navigation methods return
     * false.
     */
    SearchControls  ctls             = null;
    int             m_BatchSize      = 0;
    DirContext      ctx              = null;
    /**
     * Cursor shared by findFirst, findNext and findClose; findFirst replaces it and closes any
     * previous one.
     */
    NamingEnumeration  answer        = null;
    SearchResult    sr               = null;

    /**
     * Values for setSearchDepth: one level below the node, or the whole subtree.
     */
    public final static int SEARCH_DEPTH_CURRENT = SearchControls.ONELEVEL_SCOPE;
    public final static int SEARCH_DEPTH_ALL     = SearchControls.SUBTREE_SCOPE;

    /**
     * Constructor
     */
    public PTLDAPManager(String ldapserver) {

       m_ldapServer = ldapserver;
       // Default batch size, replaced by the argument of connect.
       m_BatchSize = 10;
    }

    public boolean connect(int batchsize) {

       boolean bSuccess = false;
       m_BatchSize = batchsize;
       
       // Add port to the end; the server name itself stays as given, so a second connect
       // builds the same URL
       String ldapURL = m_ldapServer + ":" + m_ldapPort;
       Hashtable h = new Hashtable();

       // The environment values are strings, so the batch size is converted before it is stored.
       h.put( "java.naming.batchsize", Long.toString( m_BatchSize ));
       h.put(   Context.INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory" );
       h.put(   Context.PROVIDER_URL, ldapURL );
       // Credentials are supplied only when a username was set; with a null username the bind is
       // anonymous.
       if (m_username != null) {
           h.put( Context.SECURITY_PRINCIPAL, m_username );
           h.put( Context.SECURITY_CREDENTIALS, m_password );
       }

       // Cleared first, so a failed connect leaves ctx null and later searches return false
       // instead of using the old context.
       ctx = null;


       try {
            ctx = new InitialDirContext(h);

            // Create SearchControls object.
            ctls = new SearchControls();
            bSuccess = true;
        }

        catch (Exception ex) {
            ex.printStackTrace();
      }

      return bSuccess;
    }

    /**
     * Reads the entry's ou value and prepends it to the current node. For example, "dc=example"
     * with ou "Sales" becomes "ou=Sales, dc=example". The node stays changed even when the
     * following search finds nothing.
     */
    public boolean downDir(LDAPEntry entry,
                                  LDAPEntry retval,
                                  int count) {

      String unit = "";
      Attribute att = (Attribute)entry.get("ou");

      try {
          unit = (String)att.get();
          m_ldapNode = "ou=" + unit + ", " + m_ldapNode;
          setNode(m_ldapNode);

          // count is not applied to the search; findFirst only prints it in a size-limit warning.
          return findFirst(null,retval,count);

      } catch (Exception ne) {
            // An entry without an ou attribute, e.g. an organization, ends up here too.
            System.out.println("ERROR: Can't navigate down to unit: " + unit);
            return false;
      }
    }

    /**
     * Same as the entry form, but it takes the unit name directly, so no attribute lookup can
     * fail.
     */
    public boolean downDir(String dirpath,
                                  LDAPEntry retval,
                                  int count) {
       try {
          m_ldapNode = "ou=" + dirpath + ", " + m_ldapNode;
          setNode(m_ldapNode);
          return(findFirst(null, retval, count));
       } catch (Exception errp) {
            System.out.println("ERROR: Can't navigate down to unit: " +
                                dirpath);
            return false;
         }
      }

    /**
     * Closes the current enumeration; if no search has run, the resulting exception is caught and
     * printed.
     */
    public void findClose() {

        try {
            answer.close();
        } catch (NamingException e) {
            System.out.println("findClose: Naming Exception Caught");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
  
    /**
     * Returns true only when at least one entry was found and copied into retval. A null or empty
     * filter becomes "(objectClass=*)", which matches every entry at the chosen scope.
     */
    public boolean findFirst(String searchSpec, LDAPEntry retval, int count) {

       boolean bRet = false;
       
       if (ctx == null || ctls == null) {

           return false;
       }

       if (searchSpec == null || searchSpec.equals("")) {

           searchSpec = "(objectClass=*)";
       }

       m_searchSpec = searchSpec;

       try {
          if (answer != null) {
            // if there is already an answer, close it
            answer.close();
          }
          answer = ctx.search(m_ldapNode, searchSpec, ctls);
          // retval is cleared only after the search call returns, so a search that throws leaves
          // the caller's previous entry untouched.
          retval.clear();

          if (answer.hasMore()) {

              sr = (SearchResult) answer.next();
              putInLDAPEntry(sr.getAttributes(), retval);
              bRet = true;
          }
          
	  } catch ( SizeLimitExceededException e ) {

		  // A size-limit hit lands here with bRet still false unless the first entry was already
		  // copied.
		  System.out.println("WARNING: Too many entries: count = " + count);


       } catch (NameNotFoundException e ) {

          System.out.println("ERROR: Object not found.");
          return bRet;
       } catch (Exception e) {
       }

       return bRet;
    }

    /**
     * Continues the enumeration opened by findFirst. It clears retval first, so a false result
     * always leaves the entry empty.
     */
    public boolean findNext(LDAPEntry retval) {

       boolean bRet = false;
       retval.clear();

        if (ctx == null || ctls == null) {

            return false;
        }
        
       try {

           if (answer.hasMore()) {
 
               sr = (SearchResult) answer.next();
               putInLDAPEntry(sr.getAttributes(), retval);
               bRet = true;
           } 

       } catch ( SizeLimitExceededException e ) {

          System.out.println("WARNING: Too many entries.");
       } catch (Exception e) {
          e.printStackTrace();
       }

       return bRet;
    }

    public String getDN() {
       return m_ldapNode;
    }

    /**
     * Attribute ids are lower-cased, matching LDAPEntry, which looks up keys such as "objectclass"
     * and "ou" in lower case.
     */
    private static void putInLDAPEntry(Attributes a,
                                         LDAPEntry retval) {

       if (a == null) {
         return;
       }

       try {
          NamingEnumeration names;

          for (names = a.getAll(); names != null &&
                                  names.hasMoreElements(); ) {
             Attribute att = (Attribute)names.next();

             // If two attribute ids differ only in case, the later one replaces the earlier under
             // the same key.
             retval.put(att.getID().toLowerCase(), att);
          }
      } catch (Exception e) {
         e.printStackTrace();
      }
    }

    /**
     * Binds as this user on the next connect; null connects anonymously.
     */
    public void setCredentials(String username, String password) {

        m_username = username;
        m_password = password;
    }

    public void setCountLimit(int limit) {

        // Has no effect before connect, and connect creates a new SearchControls that discards it.
        if (ctls != null) {
            ctls.setCountLimit(limit);
        }
    }

    public void setNode(String searchNode) {

       m_ldapNode = searchNode;
    }

    public void setPort(String port) {

        m_ldapPort = port;
    }

    /**
     * Expects SEARCH_DEPTH_CURRENT or SEARCH_DEPTH_ALL; like the other limits, it applies only
     * after connect.
     */
    public void setSearchDepth(int value) {

       // ctls.ONELEVEL_SCOPE and ctls.SUBTREE_SCOPE

       if (ctls != null) {
 
           ctls.setSearchScope(value);
       }
    }

    public void setTimeLimit(int millisec) {

        if (ctls != null) {
 
            ctls.setTimeLimit(millisec);
         }
    }

    /**
     * Drops the leftmost name component up to the first comma and then searches again. For
     * example, "ou=Sales, dc=example" becomes "dc=example". A node without a comma is left
     * unchanged, and the method returns false.
     */
    public boolean upDir(LDAPEntry retval, int count) {
       
       if (ctx == null || ctls == null) {

           return false;
       }

     try {

       int comma = m_ldapNode.indexOf(",");

       if (comma != -1) {
          m_ldapNode = m_ldapNode.substring(comma + 1);
          m_ldapNode = m_ldapNode.trim();
          setNode(m_ldapNode);
          return findFirst(null,retval, count);
       } else {

          System.out.println("WARNING: Cannot navigate up one directory.");
          return false;
       }
      } catch (Exception e) {
         return false;
      }
    }
}
