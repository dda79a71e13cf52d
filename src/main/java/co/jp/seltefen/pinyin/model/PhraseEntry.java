/*
 * Holds one phrase row in public fields that other code reads directly.
 */
package co.jp.seltefen.pinyin.model;

/**
 * One phrase row: the spelled parts and the character with their clip, then the phrase with its
 * clip.
 */
public class PhraseEntry {
	public String pinyin;
	public String word1;
	public String word2;
	public String word3;
	public String audioFirst;
	public String word4;
	public String phrase;
	public String audioSecond;

	/**
	 * syllableId and syllable are dropped; word1 to word3 take the initial and the two finals,
	 * word4 the character, and audioFirst and audioSecond the two sound file names.
	 */
	public PhraseEntry(String syllableId, String syllable, String pinyin, String initialSound,
			String finalSound1, String finalSound2, String spellSoundFile, String charcter,
			String phrase, String phraseSoundFile) {
		this.pinyin = pinyin;
		this.word1 = initialSound;
		this.word2 = finalSound1;
		this.word3 = finalSound2;
		this.audioFirst = spellSoundFile;
		this.word4 = charcter;
		this.phrase = phrase;
		this.audioSecond = phraseSoundFile;
	}
}
