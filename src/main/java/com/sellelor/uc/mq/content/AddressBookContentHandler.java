package com.sellelor.uc.mq.content;

/**
 * Codec of address book messages (AppAddressBook): the body field is the content.
 */
public class AddressBookContentHandler extends BodyFieldCodec
{
    private static final AddressBookContentHandler INSTANCE = new AddressBookContentHandler();

    private AddressBookContentHandler()
    {
    }

    public static AddressBookContentHandler getInstance()
    {
        return INSTANCE;
    }
}
