// Stand-in for the Baidu map/location SDK (not served): the address of a location.
package com.baidu.location;

public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
