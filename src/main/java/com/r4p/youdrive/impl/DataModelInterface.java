/*
 * Wraps a DataModel so that every read and write goes to the single key given at construction,
 * each inside a synchronized block on a per-instance lock. Overloads are picked by argument type,
 * so getVal(5) reads an int and getVal(5.0) reads a double.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.domain.data.DataModel;

public class DataModelInterface {
	private DataModel dataModel;
	private String ID;
	/**
	 * Only calls through this same wrapper are serialized; another wrapper on the same model and
	 * key uses its own lock.
	 */
	private Object lock = new Object();
	
	public DataModelInterface(String ID, DataModel model) {
		this.ID = ID;
		this.dataModel = model;
	}
	
	public void setVal(int value) {
		synchronized(lock) {
			this.dataModel.set(ID, value);
		}
    }

    public void setVal(double value) {
    	synchronized(lock) {
    		this.dataModel.set(ID, value);
    	}
    }

    public void setVal(boolean value) {
    	synchronized(lock) {
    		this.dataModel.set(ID, value);
    	}
    }

    public void setVal(String value) {
    	synchronized(lock) {
    		this.dataModel.set(ID, value);
    	}
    }

    public int getVal(int defaultValue) {
    	int retVal = 0;
    	synchronized(lock) {
    		retVal = this.dataModel.get(ID, defaultValue);
    	}
        return retVal;
    }
    
    public double getVal(double defaultValue) {
    	double retVal = 0;
    	synchronized(lock) {
    		retVal = this.dataModel.get(ID, defaultValue);
    	}
        return retVal;
    }
    
    public boolean getVal(boolean defaultValue) {
    	boolean retVal = false;
    	synchronized(lock) {
    		retVal = this.dataModel.get(ID, defaultValue);
    	}
        return retVal;
    }
    
    public String getVal(String defaultValue) {
    	String retVal = "";
    	synchronized(lock) {
    		retVal = this.dataModel.get(ID, defaultValue);
    	}
        return retVal;
    }

}
