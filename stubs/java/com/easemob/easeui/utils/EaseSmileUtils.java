// Stand-in for EaseUI's EaseSmileUtils, as far as the project uses it: text in which each
// "[(white-space)]" (the end mark of an @name) shows as one space but stays in the text.
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

public class EaseSmileUtils {
	public static final String AT_SPACE = "[(white-space)]";

	public static Spannable getAtSpaceText(Context context, String text) {
		SpannableString span = new SpannableString(text);
		for (int i = text.indexOf(AT_SPACE); i >= 0; i = text.indexOf(AT_SPACE, i + AT_SPACE.length())) {
			span.setSpan(new SpaceSpan(), i, i + AT_SPACE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	private static class SpaceSpan extends ReplacementSpan {
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			return (int) Math.ceil(paint.measureText(" "));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		}
	}
}
