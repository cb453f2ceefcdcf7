/*
 * Plain result holder with two name strings, a success flag and an int detail, filled by the
 * four-argument constructor or left at default values.
 */
package com.sellelor.uc.biz.conf;

public class TangResult {
    public String strName;
    public String strDesName;  
    public boolean isSuccessful;
    public int detail;      

    public TangResult(){

    }

    public TangResult(String strName,String strDesName,boolean isSuccessful,int detail){
        this.strName = strName;
        this.strDesName = strDesName;
        this.isSuccessful = isSuccessful;
        this.detail = detail;
    }
}
