/*
 * Holds one spelling row in public fields.
 */
package co.jp.seltefen.pinyin.model;

/**
 * One spelling row: the parts and the pinyin with their clip, then the four tones with theirs.
 */
public class SpellEntry {
	public String part4;
	public String part1;
	public String part2;
	public String part3;
	public String audioFirst;
	public String sound1;
	public String sound2;
	public String sound3;
	public String sound4;
	public String audioSecond;

	/**
	 * syllableId and syllable are dropped; part1 to part3 take the initial and the two finals,
	 * part4 the pinyin, sound1 to sound4 the four tones, and audioFirst and audioSecond the
	 * spelling and tone sound files.
	 */
	public SpellEntry(String syllableId, String syllable, String pinyin, String initialSound,
			String finalSound1, String finalSound2, String spellSoundFile, String tone1, String tone2,
			String tone3, String tone4, String toneSoundFile) {
		this.part4 = pinyin;
		this.part1 = initialSound;
		this.part2 = finalSound1;
		this.part3 = finalSound2;
		this.audioFirst = spellSoundFile;
		this.sound1 = tone1;
		this.sound2 = tone2;
		this.sound3 = tone3;
		this.sound4 = tone4;
		this.audioSecond = toneSoundFile;
	}
}
