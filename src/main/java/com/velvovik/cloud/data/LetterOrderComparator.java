/*
 * Orders strings by the numbers AppConstants.permissionCodes maps them to, through a raw
 * Comparator.
 */
package com.velvovik.cloud.data;

import com.velvovik.cloud.AppConstants;

import java.util.Comparator;

public class LetterOrderComparator implements  Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        String stringLetter1 = (String)object1;
        String stringLetter2 = (String)object2;

        return compareLetters(stringLetter1,stringLetter2);

    }

    /**
     * A string missing from permissionCodes compares equal to any other string; otherwise the one
     * with the higher mapped value sorts after the other, so mapped values 3 and 1 give 1.
     */
    public int compareLetters(String stringLetter1,String stringLetter2)
    {
        if (AppConstants.permissionCodes.get(stringLetter1)==null||AppConstants.permissionCodes.get(stringLetter2)==null)
        {
            return 0;
        }
        if (AppConstants.permissionCodes.get(stringLetter1)>AppConstants.permissionCodes.get(stringLetter2)) {
            return 1;
        }else if (AppConstants.permissionCodes.get(stringLetter1)<AppConstants.permissionCodes.get(stringLetter2)){
            return -1;
        }else {
            return 0;
        }
    }

}
