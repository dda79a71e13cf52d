package co.jp.seltefen.pinyin.activity.main;

/**
 * What the handwriting view and the sound helpers report back to the lesson screen.
 */
public interface ActionCallback {
	/** Stops the clip and the sliding bars now playing. */
	void stopSound();
	/** The tone was cleared. */
	void onSuffixCleared();
	/** Another tone was chosen. */
	void onSuffixChanged();
	/** One more round was written. */
	void onProgressChanged();
	/** The writing area was shown for the first time. Called on the animation thread. */
	void onFirstShow();
	/** The demo animation starts. Called on the animation thread. */
	void onHintsStarted();
	/** A playSequence playlist has finished. */
	void onSequenceFinished();
}
