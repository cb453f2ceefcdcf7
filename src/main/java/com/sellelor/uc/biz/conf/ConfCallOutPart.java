/*
 * Plain holder for one called-out participant, with toString listing all three fields.
 */
package com.sellelor.uc.biz.conf;

public class ConfCallOutPart
{
    public int userId;
    public String phonenum;
    public String role;

    @Override
    public String toString()
    {
        return "ConfCallOutPart [phonenum=" + phonenum + ", role=" + role + ", userId=" + userId + "]";
    }

}
