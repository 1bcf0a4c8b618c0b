/*
 * Turns plain or HTML strings into SpannableStringBuilder text whose URLs are clickable, through
 * one shared instance that getInstance creates on first use. parseText renders HTML, swaps each
 * resulting URLSpan for a TextViewClickableSpan that opens the link through Methods.openWebUrl,
 * then also spans bare URLs found by urlPattern. parseColoredText instead reports clicks to a
 * caller's OnClickSpanListener and colors each match. The constructor reads resources through
 * EstateApplication.getContext(), so that context must be available before the first getInstance
 * call. TelephoneClickListener runs a two-dialog flow that dials a number or saves it to contacts.
 */
package com.meltavex.estate.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextParser {
	public final String logTag = "com.meltavex.estate.android.utils.LinkAndEmotionParserUtil";

	public static interface OnClickSpanListener {
		public void onUrlClick(String url);
	}

	static final Pattern anchorPattern = Pattern.compile("@([^@()]+?)\\(\\d+?\\)");
	static final Pattern parenthesesPattern = Pattern.compile("\\([a-zA-Z0-9\u4e00-\u9fa5]+?\\)");
	static final Pattern urlPattern = Pattern.compile("" + "(http://|https://|ftp://|www\\.)" + "[a-zA-Z_0-9\\-]+"
			+ "(\\.[a-zA-Z_0-9\\-]+)+" + "(\\:[0-9]+)*" + "(/[#&\\-=?\\+%/\\.\\w]+)?" + "[//]?"
			+ "(\\?([\\w]+=[\\w&]+)*)?", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups 2, 3 and 4 hold the href value in its double-quoted, single-quoted or bare form,
	 * whichever was used; group 5 holds the link text.
	 */
	static final Pattern anchorPattern2 = Pattern.compile("<a[^>]*href=(\"([^\"]*)\"|'([^']*)'|([^\\s>]*))[^>]*>(.*?)</a>",
			Pattern.CASE_INSENSITIVE);
	static final Pattern anchorTagPattern = Pattern.compile("<a[^>]*href=(\"([^\"]*)\"|'([^']*)'|([^\\s>]*))[^>]*>(.*?)</a>",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Accepts an optional "+" country code of two or three digits, then one of four shapes: dashed
	 * groups, two digit runs split by a dash, comma or space, an area code in parentheses, or a
	 * bare run of 5 to 20 digits.
	 */
	static final Pattern phonePattern = Pattern
			.compile("(\\+\\d{2,3})?((\\d{3,4}-\\d{3,4}-\\d{1,4})|\\d{3,7}[\\-,\\ ]\\d{4,10}|\\(\\d{2,4}\\)\\d{4,11}|(\\d{5,20}))");
	static final Pattern contactsPattern = Pattern.compile("http://(.*)rrsecretary\\?native=(contacts|friends)");
	static final Pattern abHeadPattern = Pattern
			.compile("http://ios\\.mt\\.renren\\.com/rrsecretary\\?native=abHead");
	/**
	 * Matches "#topic#" followed directly by a huati.meltavex.com link in parentheses.
	 */
	public static final Pattern topicPattern = Pattern
			.compile("#[^#]*#\\(http://huati\\.renren\\.com\\/[^)]*\\)");
	public static final Pattern profilePattern = Pattern
			.compile("http://(www\\.)?renren\\.com/([0-9]+)/profile");
	public static final Pattern mtProfilePattern = Pattern
			.compile("http://mt\\.renren\\.com/profile/([0-9]+)");

	private static RichTextParser instance = null;

	private Bitmap linkIcon;

	private Map<String, String> valueMap;

	private RichTextParser() {
		valueMap = new HashMap<String, String>();
		initLinkIcon();
	}

	/**
	 * Draws the link icon at the left, vertically centred, then a 2dp gap, then the word "Link" at
	 * a 15sp size; for example, with ascent -14 and descent 4 the bitmap is 18px high, and a 12px
	 * icon is drawn at y = 3.
	 */
	private void initLinkIcon() {
		Bitmap originLinkIcon = BitmapFactory.decodeResource(EstateApplication.getContext().getResources(),
				R.drawable.feed_icon_weblink_new);
		TextPaint paint = new TextPaint();
		paint.setTextSize(Methods.spToPx(15));
		paint.setColor(EstateApplication.getContext().getResources().getColor(R.color.newsfeed_name_text_color));
		paint.setAntiAlias(true);
		int leftPadding = Methods.dpToPx(2);
		float height = paint.descent() - paint.ascent();
		int width = (int) paint.measureText("Link");
		linkIcon = Bitmap.createBitmap(width + leftPadding + originLinkIcon.getWidth(), (int) height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(linkIcon);
		canvas.drawBitmap(originLinkIcon, 0, (height - originLinkIcon.getHeight()) / 2, null);
		// The baseline sits at -ascent, so the tops of the glyphs touch the top of the bitmap.
		canvas.drawText("Link", originLinkIcon.getWidth() + leftPadding, -paint.ascent(), paint);
	}

	/**
	 * Synchronized so that two threads making the first call cannot each build an instance and
	 * decode the bitmaps twice.
	 */
	public static synchronized RichTextParser getInstance() {
		if (null == instance) {
			instance = new RichTextParser();
		}
		return instance;
	}

	/**
	 * A null or empty str gives an empty builder, because Html.fromHtml receives "".
	 */
	public SpannableStringBuilder parseText(final Context context, String str) {
		SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(TextUtils.isEmpty(str) ? "" : str));
		for (final URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
			int start = sb.getSpanStart(span);
			int end = sb.getSpanEnd(span);
			// The URLSpan is removed before the new span is added, so that the range holds only
			// one clickable span and clicks go through Methods.openWebUrl.
			sb.removeSpan(span);
			// -1 is non-zero, so TextViewClickableSpan.updateDrawState sets the paint to the ARGB
			// value 0xFFFFFFFF.
			sb.setSpan(new TextViewClickableSpan(-1, new View.OnClickListener() {
				public void onClick(View v) {
					Methods.openWebUrl(span.getURL(),context);
				}
			}), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// This second pass runs over the rendered text, so it finds URLs written as plain text
		// rather than as anchors.
		Matcher matcher = urlPattern.matcher(sb);
		while (matcher.find()) {
			final String url = matcher.group().startsWith("www") ? "http://" + matcher.group() : matcher.group();
			sb.setSpan(new TextViewClickableSpan(-1, new View.OnClickListener() {
				public void onClick(View v) {
					Methods.openWebUrl(url,context);
				}
			}), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	
	/**
	 * The result is never null, since empty input gives a new empty builder. colorResId goes
	 * straight into ForegroundColorSpan, which takes an ARGB color value.
	 */
	public SpannableStringBuilder parseColoredText(Context context, String source, boolean isGetter, final int colorResId,
			final OnClickSpanListener listener) {
		SpannableStringBuilder text = null;
		if (!TextUtils.isEmpty(source)) {
			text = new SpannableStringBuilder(source);
			text = linkify(text, colorResId, listener);
		} else {
			text = new SpannableStringBuilder();
		}
		return text;
	}



	/**
	 * Adds spans to the given builder in place and returns that same builder.
	 */
	private SpannableStringBuilder linkify(SpannableStringBuilder text, final int colorId, final OnClickSpanListener listener) {
		if (TextUtils.isEmpty(text))
			return text;

		Matcher matcher = urlPattern.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			if (url.startsWith("www")) {
				url = "http://" + url;
			}
			final String finalUrl = url;

			// finalUrl is captured separately for each match. A click with a null listener does
			// nothing.
			TextViewClickableSpan span = new TextViewClickableSpan(-1, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onUrlClick(finalUrl);
					}
				}

			});
			int startIndex = matcher.start();
			int endIndex = matcher.end();
			text.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The clickable span and the color span cover the same range.
			text.setSpan(new ForegroundColorSpan(colorId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		return text;
	}

	class MentionClickListenerImpl implements View.OnClickListener {
		String uid;
		String name;

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(uid)) {
				return;
			}
			try {
				long id = Long.parseLong(uid);
				Bundle bundle = new Bundle();
				bundle.putLong("uid", id);
				bundle.putString("name", name);
			} catch (NumberFormatException e) {
			}

		}
	}

	class MentionGroupClickImpl implements View.OnClickListener {
		String text;

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(text)) {
			}
		}

	}

	/**
	 * The caller must set context, phone and both dialogs before the first click, and register
	 * this object as the item listener of both dialogs, because onClick(dialog, which) tells the
	 * dialogs apart by identity.
	 */
	public static class TelephoneClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
		Context context;
		String phone;
		AlertDialog callDialog;
		AlertDialog contactDialog;

		@Override
		public void onClick(View view) {
			callDialog.show();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog == callDialog) {
				switch (which) {
				case 0:
					// Dashes are stripped before the number goes into the tel: URI, so "12-34"
					// becomes "tel:1234".
					String mobile = phone.replaceAll("-", "");
					// ACTION_DIAL opens the dialer with the number filled in and leaves the call
					// to the user.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
					context.startActivity(phoneIntent);
					break;
				case 1:
					contactDialog.show();
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			} else if (dialog == contactDialog) {

				switch (which) {
				case 0:
					// Item 0 creates a new contact with the number. Item 1 uses
					// ACTION_INSERT_OR_EDIT so that the user can pick an existing contact to add
					// it to.
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType("vnd.android.cursor.dir/contact");
					intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
					context.startActivity(intent);
					break;
				case 1:
					Intent editIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					editIntent.setType("vnd.android.cursor.item/contact");
					editIntent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
					context.startActivity(editIntent);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		}

	}

}
