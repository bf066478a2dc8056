/*
 * Wraps a single name, and toString returns that name unchanged.
 */
package com.mivivik.retailpay.activities;

class QuantityDAO {
    String name;

    public QuantityDAO(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
