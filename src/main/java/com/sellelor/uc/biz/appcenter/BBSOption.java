/*
 * Serializable option with a string uid, an int value and a display name.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSOption implements Serializable
{
    public String uid;
    public int value;
    public String name;

    @Override
    public String toString()
    {
        return "BBSOption{" + "uid=" + uid + ", value=" + value + ", name='" + name + '\'' + '}';
    }
}
