/*
 * Declares an address-book entry with editable comment, email, first name, name and phone, a
 * read-only integer id, and save, update and delete calls that can each throw WEPROMException.
 */
package com.quavera.weprom.api;

public interface Contact {

    public void save() throws WEPROMException;
    public void update() throws WEPROMException;
    public void delete() throws WEPROMException;

    public String getComment();
    public void setComment(String comment);

	public String getEmail();
    public void setEmail(String email);

    public String getFirstName();
    public void setFirstName(String firstName);    

    public String getName();
    public void setName(String name);

    public String getPhone();
    public void setPhone(String phone);

    public int getID();
}
