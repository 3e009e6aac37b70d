/*
 * Languages the SDK supports. Each carries an English name, a language code and a locale code. It
 * also supplies a lazily built collator that ignores case and accents, and a word list length.
 * getCollator builds its collator once per constant and caches it in the enum instance, so every
 * caller shares it.
 */
package com.elnevia;

import java.text.Collator;
import java.util.Locale;

public enum W3wLanguageEnum {
	ENGLISH ("English", "en", "en_US"),
	SWEDISH ("Swedish", "sv", "sv_SE"),
	RUSSIAN ("Russian", "ru", "ru_RU"),
	SPANISH ("Spanish", "es", "es_ES"),
	GERMAN ("German", "de", "de_DE"),
	PORTUGUESE ("Portuguese", "pt", "pt_PT"),
	FRENCH ("French", "fr", "fr_FR"),
	TURKISH ("Turkish", "tr", "tr_TR"),
	/**
	 * Swahili reuses the en_US locale code, so its collator follows English rules.
	 */
	SWAHILI ("Swahili", "sw", "en_US");
	
	private String nameInEnglish;
	private String languageCode;
	private String localeCode;
	
	private Collator collator;
	
	private W3wLanguageEnum(String nameInEnglish, String languageCode, String localeCode) {
		this.nameInEnglish = nameInEnglish;
		this.languageCode = languageCode;
		this.localeCode = localeCode;
	}
	
	public String getLanguageCode() {
		return languageCode;
	}
	
	public String getLocaleCode() {
		return localeCode;
	}
	
	public String getNameInEnglish() {
		return nameInEnglish;
	}
	
	public Collator getCollator() {
		if(collator != null) {
			return collator;
		}
		
		// Locale codes are stored with underscores but forLanguageTag expects hyphens, so sv_SE
		// becomes sv-SE.
		Collator localCollator = Collator.getInstance(Locale.forLanguageTag(localeCode.replace('_', '-')));
		
		// PRIMARY strength compares base letters only, so "A" and "a" compare equal.
		localCollator.setStrength(Collator.PRIMARY);
		collator = localCollator;
		return collator;
	}
	
	public int getWordListLength() {
		// English has 40001 entries; every other constant has 25001.
		return this == ENGLISH ? 40001 : 25001;
	}
}
