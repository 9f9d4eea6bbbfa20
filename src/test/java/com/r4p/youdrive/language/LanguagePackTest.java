/*
 * Checks the language pack against the sources. Every key passed literally to translate anywhere
 * in src/main/java must exist in the bundle it is looked up in, and so must the homing-method keys
 * and a fixed set of error keys. The second test requires that repeated translations return the
 * same String instance and that an unknown key comes back marked with "!!".
 */
package com.r4p.youdrive.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class LanguagePackTest {
	/**
	 * Group 1 catches a getErrorResource() call just before .translate, which sends the key to the
	 * error bundle. Group 2 is the literal key made of word characters and hyphens. Keys built at
	 * runtime or passed in variables are not matched.
	 */
	private static final Pattern TRANSLATED = Pattern.compile("(getErrorResource\\(\\))?\\.translate\\(\\s*\"([\\w-]+)\"\\s*\\)");

	@Test
	public void everyKeyThatTheCodeTranslatesIsInItsBundle() throws IOException {
		LanguagePack pack = LanguagePack.getInstance();
		List<String> missing = new ArrayList<String>();
		try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
			// The cast lets a for-each loop run over the stream, and try-with-resources closes the
			// directory walk.
			for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher call = TRANSLATED.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
				while (call.find()) {
					TextResource bundle = call.group(1) != null ? pack.getErrorResource() : pack.getTextResource();
					if (!bundle.hasKey(call.group(2))) {
						missing.add(source.getFileName() + ": " + call.group(2));
					}
				}
			}
		}
		for (int method : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 33, 34, 35, 37}) {
			// Each listed method number needs both a plain HM_ key and a vendor-prefixed HM_ key.
			for (String key : new String[] {"HM_" + method, "HM_FESTO_" + method}) {
				if (!pack.getTextResource().hasKey(key)) {
					missing.add(key);
				}
			}
		}
		for (String key : new String[] {"communication_error", "urcap_disabled", "schneider_error_41730", "schneider_error_41731",
				"schneider_error_41764", "yaskawa_error_0h", "yaskawa_error_9a0h"}) {
			if (!pack.getErrorResource().hasKey(key)) {
				missing.add(key);
			}
		}
		// Comparing against an empty list makes a failure print every missing key at once.
		assertEquals(new ArrayList<String>(), missing);
	}

	@Test
	public void aTranslationIsTheSameStringEachTimeSoThatButtonTextsCompareByIdentity() {
		TextResource texts = LanguagePack.getInstance().getTextResource();
		// assertSame is used because button texts are compared by identity, so an equal but
		// different String would not match.
		assertSame(texts.translate("Apply"), LanguagePack.getInstance().getTextResource().translate("Apply"));
		assertTrue(texts.translate("NoSuchKey").startsWith("!!"));
	}
}
