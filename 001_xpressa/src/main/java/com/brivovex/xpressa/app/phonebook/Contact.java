package com.brivovex.xpressa.app.phonebook;

/**
 * A single contact value (phone number, e-mail, ...) of a directory entry.
 */
public class Contact {

  /**
   * Label describing the kind of contact value.
   */
  public String m_strDisplayType;
  /**
   * The contact value itself.
   */
  public String m_strValue;

}
