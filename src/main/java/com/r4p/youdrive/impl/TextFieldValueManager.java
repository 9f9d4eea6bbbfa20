package com.r4p.youdrive.impl;

import com.ur.urcap.api.ui.component.InputTextField;

import java.text.NumberFormat;
import java.text.ParseException;

public class TextFieldValueManager {
	
	static double getDoubleVal(InputTextField itf){
    	// Get TextField Value in "double" format
    	double doubleVal = 1.0;
		try {
			doubleVal = NumberFormat.getInstance().parse(itf.getText()).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return doubleVal;
	}
	
	static int getIntVal(InputTextField itf){
    	// Get TextField Value in "int" format
        return Integer.parseInt(itf.getText());
	}
}
