/*
 * Runs the extractor, which writes words.txt in the working directory, and checks it has 40000
 * lines, the last matching English word 39999. The finally block deletes the file even when an
 * assertion fails.
 */
package com.elnevia.dym.offline;

import static org.junit.Assert.assertEquals;

import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ExtractWordsTest {

  @Test
  public void writesTheEnglishWordsOneALine() throws Exception {
    File words = new File("words.txt");
    try {
      ExtractWords.main(new String[0]);
      List<String> lines = Files.readAllLines(words.toPath());
      assertEquals(40000, lines.size());
      assertEquals(TestData.sdk().getGlobalWordList().getWord(W3wLanguageEnum.ENGLISH, 39999), lines.get(39999));
    } finally {
      words.delete();
    }
  }
}
