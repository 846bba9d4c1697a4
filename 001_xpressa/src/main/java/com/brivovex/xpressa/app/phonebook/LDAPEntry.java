package com.brivovex.xpressa.app.phonebook;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
 * An LDAP entry: its attributes keyed by lower-case attribute id.
 */
public class LDAPEntry extends Hashtable implements Cloneable {

    /**
     * Hashtable.clone is shallow. The copy has its own table but shares the Attribute objects with
     * this entry.
     */
    public LDAPEntry cloneEntry() {

      return (LDAPEntry)clone();

    }

    /**
     * Collects the contact values (phone numbers, e-mail addresses, ...)
     * of this entry, depending on its object classes.
     *
     * @return a Vector of Contact objects
     */
    public Vector getContacts() {
        // Contacts follow the order of the checks below. An entry with several object classes
        // collects the keys of every matching class.
        Vector atts = new Vector();

        Attribute objectClasses = (Attribute) get("objectclass");
        
        // No object classes: fall back to some common keys
        if (objectClasses == null) {
            // Without an objectclass attribute, only these three keys are consulted.
            getKeyAddToVector("Telephone Number", "telephonenumber", atts);
            getKeyAddToVector("EMail", "mail", atts);
            getKeyAddToVector("Extension", "extension", atts);
        }
        else {

            // inetOrgPerson Attributes
            if (objectClasses.contains("inetOrgPerson")) {
                getKeyAddToVector("Home Phone", "homePhone", atts);
                getKeyAddToVector("EMail", "mail", atts);
                getKeyAddToVector("Cell Phone", "mobile", atts);
                getKeyAddToVector("Pager", "pager", atts);
            }

            // newPilotPerson
            if (objectClasses.contains("newPilotPerson")) {
                getKeyAddToVector("Home Phone", "homePhone", atts);
                getKeyAddToVector("EMail", "janetMailBox", atts);
                getKeyAddToVector("EMail", "mail", atts);
                getKeyAddToVector("Cell Phone", "mobile", atts);
                getKeyAddToVector("Pager", "pager", atts);
            }

            // organizationalPerson Attributes
            if (objectClasses.contains("organizationalPerson")) {
                getKeyAddToVector("Home Phone", "homePhone", atts);
                getKeyAddToVector("FAX", "facsimileTelephoneNumber", atts);
                getKeyAddToVector("International ISDN",
                                  "internationalIsdnNumber", atts);
                getKeyAddToVector("Telex Number", "telexNumber", atts);
            }

            // organizationalRole Attributes
            if (objectClasses.contains("organizationalRole")) {
                getKeyAddToVector("Telephone Number", "telephoneNumber", atts);
                getKeyAddToVector("FAX", "facsimileTelephoneNumber", atts);
                getKeyAddToVector("International ISDN",
                                  "internationalIsdnNumber", atts);
                getKeyAddToVector("Telex Number", "telexNumber", atts);
            }

            // Person Attributes
            if (objectClasses.contains("person")) {
                getKeyAddToVector("Telephone Number", "telephoneNumber", atts);
            }

            // residentialPerson Attributes
            if (objectClasses.contains("residentialPerson")) {
                getKeyAddToVector("FAX", "facsimileTelephoneNumber", atts);
                getKeyAddToVector("International ISDN",
                                  "internationalIsdnNumber", atts);
                getKeyAddToVector("Telephone Number", "telephoneNumber", atts);
            }
        }
        
        return atts;
    }

    /**
     * The key is looked up lower-cased because entries are keyed by lower-case attribute id, so
     * "homePhone" is read as "homephone". One Contact is added per attribute value, each carrying
     * the given display type.
     */
    private void getKeyAddToVector(String displayType,
                                          String key,
                                          Vector vAtts) {
        Attribute att = (Attribute) get(key.toLowerCase());
        Contact contact;

        if (att != null) {
            try {
                Enumeration e = att.getAll();

                // Iterate through the values
                while (e.hasMoreElements()) {

                    contact = new Contact();
                    contact.m_strDisplayType = displayType;
                    contact.m_strValue = (String) e.nextElement();

                    // Check values for duplicates, before adding
                    Enumeration ec = vAtts.elements();
                    Contact existingContact;
                    boolean alreadyExists = false;

                    while (ec.hasMoreElements()) {
                        existingContact = (Contact) ec.nextElement();

                        if (existingContact.m_strDisplayType.equals(
                                contact.m_strDisplayType) &&
                            existingContact.m_strValue.equals(
                                contact.m_strValue)) {
                            alreadyExists = true;
                            break;
                       }
                    }
                    if (!alreadyExists) {
                        vAtts.addElement(contact);
                    }
                }
            }
            catch (NamingException e) {
                // A NamingException ends this key only. Contacts already added stay in the vector.
                return;
            }
        }
    }

    /**
     * Returns the common name, organizational unit or organization name
     * of this entry, or an empty string if it has none.
     */
    public String getName() {
      String    strName = null;
      Attribute att     = null;

      // Name precedence is cn, then ou, then o.
      if (containsKey("cn"))
        att = (Attribute) get("cn");
      else if (containsKey("ou"))
        att = (Attribute) get("ou");
      else if (containsKey("o"))
        att = (Attribute) get("o");
      else
        return "";

      // Only the first value of the chosen attribute is used. A read failure yields an empty
      // string rather than null.
      try {
        strName = (String) att.get();
      } catch (NamingException e) {
        strName = "";
      }

      return strName;
    }

    /**
     * Returns if the LDAPEntry is some sort of group entry. This is
     * checked in the same way that an expand tree may check to see if
     * a Node is a leaf or not...
     *
     * @return boolean - true if entry is a group
     */
    public boolean isGroup() {
      Attribute objectClasses = (Attribute)get("objectclass");

      // An entry without an objectclass attribute is never a group.
      if ((objectClasses != null) &&
           (objectClasses.contains("organization") ||
            objectClasses.contains("organizationalUnit"))) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Returns if the LDAPEntry is some sort of person entry. This is
     * checked following common LDAP rules and guidelines. It may
     * be broken in some environments.
     *
     * @return boolean - true if entry is a person
     */
    public boolean isPerson() {
      Attribute objectClasses  = (Attribute)get("objectclass");

      // Determine if the node represents a person or not. Good enough.

      if ((objectClasses != null) &&
          (objectClasses.contains("person") ||
           objectClasses.contains("organizationalPerson") ||
           objectClasses.contains("newPilotPerson") ||
           objectClasses.contains("inetOrgPerson"))) {

        return true;

      } else if (get("givenname") != null) {

        // An entry with a givenname attribute counts as a person, even when its object classes are
        // absent or not in the list above.
        return true;

      } else {
        return false;
      }
    }

}
