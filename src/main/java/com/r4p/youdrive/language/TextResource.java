/*
 * Loads a UTF8Control-backed resource bundle and looks up translated strings, turning missing keys
 * into marked text or false instead of exceptions.
 */
package com.r4p.youdrive.language;

import java.util.Locale;
import java.util.ResourceBundle;

public class TextResource {
	private ResourceBundle resource;
	
	public TextResource(Locale locale,String classFile){
		
		// Swapping in Locale.ROOT makes getBundle load the base bundle file.
		if(locale.equals(LanguagePack.rootLanguageLocale))
			locale=Locale.ROOT;
		
		this.resource = ResourceBundle.getBundle(classFile, locale, new UTF8Control());
	}
	
	public String get_locale_id() {
		return this.resource.getLocale().getLanguage();
	}

	public String translate(String key){
		try{			
			return this.resource.getString(key);		
		}catch(Exception e){
			// For example, a missing "title" key yields "!!title".
			return "!!"+key;
		}
	}

	public boolean hasKey(String key) {
		try{
			this.resource.getString(key);		
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
