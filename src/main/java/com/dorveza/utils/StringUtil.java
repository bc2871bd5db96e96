package com.dorveza.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Static string helpers; the class cannot be instantiated.
 */
public class StringUtil
{
    
    public static ArrayList<String> getArrayList(String[] phones)
    {
        ArrayList<String> phonesList = new ArrayList<String>();
        for (String phone : phones)
        {
            // Every element must be non-null or trim throws.
            phonesList.add(phone.trim());
        }
        return phonesList;
    }
    
    public static boolean isDate(String date)
    {
        return Pattern.matches("[0-9]{2}[.]{1}[0-9]{2}", date);
    }
    
    public static boolean isTelNumber(String phone)
    {
        // Strings of two characters or fewer are rejected before the pattern check.
        if (phone.length() > 2)
        {
            return Patterns.PHONE.matcher(phone).matches();
        }
        return false;
    }
    
    public static boolean isEmail(String e)
    {
        return Patterns.EMAIL_ADDRESS.matcher(e).matches();
    }
    
    /**
     * 
     * @param sourceString the string for the splitting
     * @param splittedSymbol splitted symbol in the sourceString
     * @param numberArray Number of elements in the array
     * @return String[] if we have splittedArray, array of elements that we got after splitting
     */
    public static String[] split(String sourceString, String splittedSymbol, int numberArray)
            throws ArrayIndexOutOfBoundsException
    {
        String[] splittedArray = new String[numberArray];
        int lastIndexOfComma = 0;
        // Appending the separator lets the last piece be found by indexOf like the others.
        sourceString += splittedSymbol;
        for (int i = 0; i < numberArray; i++)
        {
            int currentIndexOfComma = sourceString.indexOf(splittedSymbol, lastIndexOfComma);
            if ((currentIndexOfComma != -1) && (lastIndexOfComma != currentIndexOfComma))
            {
                splittedArray[i] = sourceString.substring(lastIndexOfComma, currentIndexOfComma);
            }
            // When the separator is not found this becomes 0 again and the search restarts from
            // the start, so later slots can repeat earlier pieces.
            lastIndexOfComma = currentIndexOfComma + 1;
        }
        
        return splittedArray;
    }
    
    private StringUtil()
    {
    }
    
}
