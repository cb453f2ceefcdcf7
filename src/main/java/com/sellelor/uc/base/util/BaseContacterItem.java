package com.sellelor.uc.base.util;

/**
 * Base of the contact row holders. ContacterInfoTask tags the holder with the contacter id it
 * loads; a result is applied only while the holder still carries that id, so a recycled row keeps
 * its own data.
 */
public class BaseContacterItem
{
    private Object contacterId;

    public void setTag(Object contacterId)
    {
        this.contacterId = contacterId;
    }

    public Object getContacterId()
    {
        return contacterId;
    }
}
