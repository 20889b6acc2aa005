/*
 * Maps a fixed list of colon-delimited emoji codes to drawable resource ids. The two static arrays
 * are kept index-aligned: emojiNames is the source, and emojiIds is filled from it on first
 * request.
 */
package com.belrevex.util.emoji.view;

public class EmojiTable {
	/**
	 * Filled lazily by getEmojiIds; entry i is the resource id looked up for emojiNames[i].
	 */
	public static int[] emojiIds;

	public static int[] getEmojiIds() {
		// Rebuilds only when the array is null or empty, so after the first call the same array is
		// returned without further lookups.
		if (emojiIds == null || emojiIds.length == 0) {
			emojiIds = new int[emojiNames.length];
			for (int i = 0; i < emojiNames.length; i++) {
				int resId = com.belrevex.util.emoji.EmojiTable.getResId(emojiNames[i]);
				emojiIds[i] = resId;
			}
		}
		return emojiIds;
	}

	public static String[] emojiNames = {
		":innocent:", ":worried:", ":heart_eyes:", ":open_mouth:", ":smirk:", ":sob:", ":flushed:", ":sleeping:", ":cry:", 
		":sweat_smile:", ":rage:", ":stuck_out_tongue_winking_eye:", ":grin:", ":hushed:", ":tired_face:", ":sunglasses:",
		":cold_sweat:", ":weary:", ":relaxed:", ":persevere:", ":relieved:", ":yum:", ":fearful:", ":sweat:", ":satisfied:", 
		":neutral_face:", ":angry:", ":confused:", ":joy:", ":blush:", ":smile:", ":kissing_heart:", ":sleepy:", ":kissing_closed_eyes:", 
		":disappointed_relieved:",":unamused:",":no_mouth:", ":pensive:", ":dizzy_face:", ":wink:", ":stuck_out_tongue_closed_eyes:", 
		":triumph:", ":disappointed:", ":frowning:", ":expressionless:", ":mask:", ":scream:", ":see_no_evil:", ":speak_no_evil:", 
		":couple_with_heart:", ":couplekiss:", ":+1:", ":fist:", ":thumbsdown:", ":v:", ":pill:", ":point_up:", ":ok_hand:", ":facepunch:", 
		":clap:", ":pray:", ":snowflake:", ":imp:", ":ghost:", ":u7981:",":alien:"};
}
