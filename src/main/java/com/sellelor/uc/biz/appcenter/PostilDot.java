/*
 * Serializable annotation point carrying a note and its X and Y position.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class PostilDot implements Serializable
{
    public String text;
    public double posX;
    public double posY;
}
