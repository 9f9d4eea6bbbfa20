/*
 * Gives the program one shared pair of text resources, the text bundle and the error bundle of
 * this package, both in the same locale.
 */
package com.r4p.youdrive.language;

import java.util.Locale;

public class LanguagePack {
	// the language of the root bundles
	public static final Locale rootLanguageLocale = Locale.ENGLISH;

	private static LanguagePack instance;

	private TextResource textResource;
	private TextResource errorResource;

	private LanguagePack(Locale locale) {
		this.textResource = new TextResource(locale, "com.r4p.youdrive.language.text");
		this.errorResource = new TextResource(locale, "com.r4p.youdrive.language.error");
	}

	public static synchronized LanguagePack getInstance() {
		if (instance == null) {
			// The default locale is read only here, at the first call, so changing it later leaves
			// the existing instance as it is.
			instance = new LanguagePack(Locale.getDefault());
		}
		return instance;
	}

	public TextResource getTextResource() {
		return textResource;
	}

	public TextResource getErrorResource() {
		return errorResource;
	}
}
