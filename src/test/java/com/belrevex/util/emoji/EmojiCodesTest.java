package com.belrevex.util.emoji;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.belrevex.util.emoji.view.EmojiTextFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiCodesTest {

	@Test
	public void outgoingTextGetsCodesOnlyForEmojiCharacters() {
		assertEquals("今天:cry:了 7:30 :thumbsup:", EmojiUtil.replaceEmojiCodes("今天😢了 7:30 👍"));
		assertEquals("没有表情", EmojiUtil.replaceEmojiCodes("没有表情"));
	}

	@Test
	public void codesBecomeImagesAndUnknownCodesStayText() {
		SpannableString text = new SpannableString("12:30:45 :cry:");
		EmojiSpanner.addEmojiSpans(RuntimeEnvironment.getApplication(), text);
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(9, text.getSpanStart(spans[0]));
		assertEquals(14, text.getSpanEnd(spans[0]));
		assertEquals(Spanned.SPAN_INCLUSIVE_EXCLUSIVE, text.getSpanFlags(spans[0]));
	}

	@Test
	public void linkedTextKeepsTheRequestedEmojiSize() {
		SpannableString text = EmojiTextFormatter.toSpannableTextSized(RuntimeEnvironment.getApplication(),
				"看 :cry: www.example.com", true, 20, 20);
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(20, spans[0].getDrawable().getBounds().width());
	}
}
