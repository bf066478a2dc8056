/*
 * Holds a contact's name, number and email with a checked flag, plus a linked Customer and a
 * synced flag that start as null and false. toString returns the name.
 */
package com.mivivik.retailpay.activities;

import com.mivivik.retailpay.data.entities.Customer;

class ContactDAO {
    String name;
    String number;
    String email;
    boolean checked;
    Customer customer;
    boolean synced;

    public ContactDAO(String name, String number, String email, boolean checked) {
        this.name = name;
        this.number = number;
        this.email = email;
        this.checked = checked;
        this.customer = null;
        this.synced = false;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getLastName() {
        // Rejoins every word after the first with single spaces: "Ann Lee Roe" gives "Lee Roe",
        // and a one-word name gives "".
        String ret = "";
        String[] names = this.name.split(" ");

        for (int i = 1; i < names.length; i++)
            ret += (i > 1 ? " " : "") + names[i];

        return ret;
    }

    public String getFirstName() {
        String[] names = this.name.split(" ");
        String ret = "";

        // A name made only of spaces splits into an empty array, so this guard yields "".
        if (names.length > 0)
            ret = names[0];

        return ret;
    }
}
