/*
 * Base for model objects that render themselves as JSON; toJson stringifies whatever toJsonObject
 * builds.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonObject;

abstract public class BaseUnit {
	    
	    public String toJson(){
	    	JsonObject jsonObject = this.toJsonObject();
	        return jsonObject.toString();
	    }
	    
	    
	    
	    public abstract JsonObject toJsonObject();

}
