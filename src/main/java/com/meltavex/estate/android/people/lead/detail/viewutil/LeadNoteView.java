/*
 * Draws a vertical list of note texts, each led by a small dot, and wraps every note to the view's
 * width. onMeasure turns the notes into two shared lists: lines holds every display line of every
 * note in order, and lineCounts holds how many of those lines each note owns. onDraw walks both
 * lists with a running offset, so a measure pass must follow every setNote before drawing.
 * setMaxLines caps the total line count. The last permitted line is cut and closed with an
 * ellipsis when lines overflow the cap or the caller asks for it.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.note.LeadNoteLogInfo;

import java.util.ArrayList;
import java.util.List;

public class LeadNoteView extends View {
	
	/**
	 * scaledDensity follows the user's font scale, so the dot and spacing sizes below grow with
	 * the text. At 2.0 the text is 28px, the dot 12px, the gap 10px and the note spacing 30px.
	 */
	private float density = getResources().getDisplayMetrics().scaledDensity;
	// 字体大小
	private int textSize = (int) (14 * density + 0.5);
	// 圆点的大小
	private int dotSize = (int) (6 * density);
	/**
	 * Space between dot and text; dotSize + dotGap is the text's left inset in both onMeasure and
	 * onDraw, 22px at density 2.
	 */
	private int dotGap = (int) (5 * density);
	/**
	 * Vertical gap between two notes, used for height in onMeasure and for dot positions in
	 * onDraw.
	 */
	private int itemSpacing = (int) (15 * density);
	
	/**
	 * Zero or less means no cap; it stays zero unless setMaxLines is called.
	 */
	private int maxLines;
	private boolean showEllipsis;
	
	Paint paint = new Paint();
	private List<LeadNoteLogInfo> noteList = new ArrayList<LeadNoteLogInfo>();
	/**
	 * One entry per non-empty note, in note order, giving how many entries of lines belong to it.
	 */
	private List<Integer> lineCounts = new ArrayList<>();
	/**
	 * Display lines of all notes, flattened in order; onDraw finds a note's lines by summing the
	 * earlier entries of lineCounts.
	 */
	private List<String> lines = new ArrayList<>();
	
	public LeadNoteView(Context context) {
		super(context);
		initPaint();
	}

	public LeadNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaint();

	}

	public LeadNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initPaint();
	}
	
	/**
	 * FontMetrics.ascent is negative above the baseline, so negating it gives the distance from a
	 * line's top to its baseline; drawing at noteY + ascent puts the line's top at noteY.
	 */
	private float getAscent(Paint paint) {
		// descent, ascent, bottom, top
        Paint.FontMetrics fm = paint.getFontMetrics();
        
        return -fm.ascent;
	}

	/**
	 * Breaks text at spaces, appends the lines to lines and returns how many it counted. It drops
	 * trailing words until the head fits, splits a head that still overflows with wrapByChar, then
	 * wraps the trimmed rest recursively. Callers only pass text containing a space, because
	 * substring(0, lastIndexOf(" ")) needs one.
	 */
	private int wrapAtSpaces(String text, Paint paint, int width) {
		float maxWidth = width;
		float strWidth = measureWidth(text, paint);

		if (strWidth > maxWidth) {
			int lineCount = 1;
	        // 取出的总是去掉最后一个空格和它后面的所有内容
			String s = text.substring(0, text.lastIndexOf(" "));

	        while (measureWidth(s, paint) > maxWidth) {

	            Log.i("LeadItemTopView", "getLineWithSpace  s = " + s);
	            
	            if (s.lastIndexOf(" ") < 0) {
	            	break;
	            }

	        	s = s.substring(0, s.lastIndexOf(" "));
	        }

	        // 按空格仍放不下时, 按字符换行
	        if (measureWidth(s, paint) > maxWidth) {
	        	lineCount = wrapByChar(s, paint, width);
	        } else {
	        	lines.add(s);	
	        }

	        // 已经超过最大行数
	        if (maxLines > 0 && lineCount > maxLines) {
	        	return lineCount;
	        }
	        
	        // 余下部分还要继续换行
	        String remain = text.substring(s.length()).trim();
	        
	        if (remain.lastIndexOf(" ") >= 0) {
	        	lineCount += wrapAtSpaces(remain, paint, width);
	        } else {
	        	lineCount += wrapByChar(remain, paint, width);
	        }
	        
	        return lineCount;
		} else {
			lines.add(text);
		}
		
		return 1;
	}

	/**
	 * Splits text by character when it has no usable space. Each pass lets fillLine store one line
	 * and return where it stopped; text is then cut to what follows that index. The loop ends when
	 * the rest fits on one line, which is stored last, or when nothing is left.
	 */
	private int wrapByChar(String text, Paint paint, int width) {
		float maxWidth = width;
		float strWidth = measureWidth(text, paint);

		if (strWidth > maxWidth) {
			int lineCount = 0;
	        int pos = 0;

	        String s = null;
	        
	        do {
	        	pos = fillLine(pos, text, paint, width);
	        	
	        	// fillLine() 返回 0 时不计行数
	            if (pos > 0) {
		            lineCount++;        	
	            }
	            
	            if (maxLines > 0 && lineCount > maxLines) {
	            	return lineCount;
	            }
	            
	            if (pos < text.length()) {
	            	s = text.substring(pos);
	            	strWidth = measureWidth(s, paint);
	            	text = s;
	            } else {
	            	s = null;
	            	break;
	            }
	            
	        } while (maxWidth < strWidth);
	        
	        // s is null when fillLine used up all of text, so no extra line is stored.
	        if (!TextUtils.isEmpty(s)) {
	        	lines.add(s);
	        	lineCount++;
	        }
	        
	        return lineCount;
		} else {
			lines.add(text);
		}
		
		return 1;
	}

	/**
	 * Gives the end index for a note's lines in onDraw. The min with lines.size() stops reads past
	 * the stored lines when counts exceed them, and a set cap bounds it too.
	 */
	private int clampLines(int lineCount) {
		int count = Math.min(lines.size(), lineCount);
		
		if (maxLines > 0) {
			count = Math.min(count, maxLines);
		}
		
		return count;
	}
	
	/**
	 * Grows a line one character at a time from the first start characters until it is wider than
	 * width, then trims back and stores it; returns the end index. With "abcdef" and room for
	 * three characters, it builds "abcd", trims to "abc" and returns 3.
	 */
	private int fillLine(int start, String text, @NonNull Paint paint, int width) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		
		StringBuilder sb = new StringBuilder();
		start = Math.min(start, text.length());
		int len = start > 0 ? text.substring(0, start).length() : 0;
		
		if (len > 0) {
			sb.append(text, 0, len);
		}
		
		float maxWidth = width;
        do {
        	String s = sb.toString();
        	
        	// The start > 0 guard lets the first character in even when it alone is too wide, so
        	// each call takes at least one character and callers always move forward.
        	if (start > 0 && measureWidth(s, paint) > maxWidth) {
        		break;
        	}

        	if (start < text.length()) {
        		sb.append(text, start, start+1);
        		start++;
        	} else {
        		break;
        	}
        } while (true);
        
        String s = sb.toString();

        // start > 1 keeps at least one character on the line however narrow width is.
        while (start > 1 && measureWidth(s, paint) > maxWidth) {
        	start--;
        	sb.deleteCharAt(start);
        	s = sb.toString();
        }
		
		lines.add(s);
		
		return start;
	}

	private float getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();

        return fm.descent - fm.ascent;
	}

	/**
	 * Wraps each newline-separated paragraph and sums their line counts, stopping once the cap is
	 * passed. An empty paragraph in the middle counts as one blank line because wrapByChar stores
	 * "" and returns 1; String.split drops trailing empty paragraphs.
	 */
	private int measureLines(String text, Paint paint, int width) {
		int linesCount = 0;
		
		if (TextUtils.isEmpty(text)) {
			return linesCount;
		}

		String[] textLines = text.split("\n");
		
		if (!(textLines == null || textLines.length == 0)) {
	        for (String s : textLines) {
	        	linesCount += s.lastIndexOf(" ") >= 0 ? 
	        			wrapAtSpaces(s, paint, width) :  
	        			wrapByChar(s, paint, width);

				if (maxLines > 0) {
					if (linesCount > maxLines) {
						break;
					}
				}
	        }
		
		}
		
		return linesCount;
	}

	private float measureWidth(String text, Paint paint) {
		return paint.measureText(text);
	}
	
	private void initPaint(){
		paint.setAntiAlias(true); // 抗锯齿
        paint.setTextSize(textSize); //字体
        paint.setColor(this.getResources().getColor(R.color.common_color_515666));
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		
		// 整个 view 里文本开始绘制的 x 坐标
		int textX = dotSize + dotGap;
		
		int lineHeight = (int) getLineHeight(paint);
		int ascent = (int) getAscent(paint);
		int skip = 0;
		int noteY = 0;
		for (int i = 0; i < lineCounts.size(); ++i) {
			// 绘制圆点
			int circleY = itemSpacing * i + lineHeight * skip + lineHeight / 2;
			
			Paint p = new Paint();
			int color = getContext().getResources().getColor(R.color.common_color_bbd6e3);
			p.setColor(color);
			// With radius dotSize / 2, about 3 * density, the dot's left edge sits at the view's
			// left edge.
			canvas.drawCircle(3 * density, circleY, dotSize / 2, p);
			
			int lineCount = lineCounts.get(i);
			
			// 绘制具体文本
			String text;

			// 起始行
			int m = skip;
			
			// 如果需要显示结尾(...), 特指第 maxLines 行; 如果没有限制行数则没有意义了
			while (m < clampLines(lineCount + skip)) {
				text = lines.get(m);
				
				// 说明行数有限定, 且需要在最后一行追加显示结尾字符
				if (maxLines > 0 && (showEllipsis || lines.size() > maxLines)) {
					// 最多显示的最后一行
					if (m == maxLines - 1) {
						// Drops characters from the end until the text plus the ellipsis fits the
						// width left after the dot inset.
						while (measureWidth(text + "…", paint) > width - textX) {
							text = text.substring(0, text.length() - 1);
						} 
						
						text += "…";
					}
				}
				
			    if (!TextUtils.isEmpty(text)) {
					paint.setFilterBitmap(true);
		            canvas.drawText(text, textX, noteY + ascent, paint);		    	
				}
				
				noteY += lineHeight;
				m++;
			}
			
			if (i < lineCounts.size() - 1) {
				// Adds the gap between notes but not after the last one, matching the height from
				// onMeasure.
				noteY = (int) (noteY + density * 15);
			}
			
			// skip becomes the index in lines of the next note's first line.
			skip += lineCount;
		}
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Log.i("LeadItemTopView", "onMeasure();  " +
    			"noteList = " + noteList.size());
    	
        int heightSize;  
        int width;
        int widthSize;  
        
        widthSize = MeasureSpec.getSize(widthMeasureSpec);  
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        
        width = widthSize;
        
        // 宽度未限定时, 每条备注只占一行, 宽度取最长的备注
        if (widthMode != MeasureSpec.EXACTLY &&
                widthMode != MeasureSpec.AT_MOST) {
            // 画备注时复用
            if (noteList.size() > 0) {
            	lineCounts.clear();
            	lines.clear();
            	
            	width = 0;
            	
            	// 随着内容增加而自增
            	int accHeightSize = 0;
            	int msgCount = 0;

        		for (int i = 0; i < noteList.size(); ++i) {
        			String note = noteList.get(i).content;
        			
        			if (!TextUtils.isEmpty(note)) {
        				width = Math.max(width, dotSize + dotGap + (int) measureWidth(note, paint));
        				lineCounts.add(1);
        				lines.add(note);
        				msgCount++;
        			}
        			
        			if (maxLines > 0 && msgCount >= maxLines) {
        				break;
        			}
        			
        			// Adds spacing for each visited note, empty ones included, except the one
        			// where the cap stops the loop.
        			accHeightSize += itemSpacing;
        		}
        	
        		int noteDisplayLinesCount = 0;
        		
        		if (maxLines > 0) {
    				noteDisplayLinesCount = msgCount > maxLines ? maxLines : msgCount;
        		} else {
        			noteDisplayLinesCount = msgCount;
        		}

            	heightSize = (int)(accHeightSize + getLineHeight(paint) * noteDisplayLinesCount);
            }
        } else {
        	// With a bounded width, the text wraps within what is left after the dot and gap.
        	int textWidth = width - dotSize - dotGap;
            
            // 画备注时复用
            if (noteList.size() > 0) {
            	lineCounts.clear();
            	lines.clear();
            	
            	// 随着内容增加而自增
            	int accHeightSize = 0;
            	int msgCount = 0;

        		for (int i = 0; i < noteList.size(); ++i) {
        			String note = noteList.get(i).content;
        			
        			if (!TextUtils.isEmpty(note)) {
            			int lineCount = measureLines(note, paint, textWidth);
        				
        				msgCount += lineCount;
        				
        				lineCounts.add(lineCount);
        			}
        			
        			// Spacing goes only between notes, and with a cap only while the line total is
        			// still below it.
        			if (maxLines > 0) {
        				if (msgCount < maxLines && i < noteList.size() - 1) {
        					accHeightSize += itemSpacing;
        				}
        			} else if (i < noteList.size() - 1) {
        				accHeightSize += itemSpacing;
        			}
        		}

        		int noteDisplayLinesCount = 0;
        		
        		if (maxLines > 0) {
    				noteDisplayLinesCount = msgCount > maxLines ? maxLines : msgCount;
        		} else {
        			noteDisplayLinesCount = msgCount;
        		}
            
            	heightSize = (int)(accHeightSize + getLineHeight(paint) * noteDisplayLinesCount);
            }
        }
		
		Log.i("LeadItemTopView", "onMeasure();  " +
    			"width = " + width + ";  " + "heightSize = " + heightSize);
    	        
        // With no notes, both sizes stay as given by the measure spec.
        setMeasuredDimension(width, heightSize);
    }
    
    /**
     * Takes effect at the next measure pass, since no layout is requested here.
     */
    public void setMaxLines(int lines) {
    	maxLines = lines;
    }
    
	/**
	 * Copies the given notes into this view's own list, clears the cached lines and requests a
	 * layout so onMeasure rebuilds them; null leaves the view empty.
	 */
	public void setNote(List<LeadNoteLogInfo> noteList, boolean showEllipsis) {
		LeadNoteView.this.noteList.clear();
		lineCounts.clear();
		lines.clear();
		
		if (noteList != null) {
			LeadNoteView.this.noteList.addAll(noteList);
		}

		this.showEllipsis = showEllipsis;
		
		Log.i("LeadItemTopView", "setNote" + "  noteList = "  + LeadNoteView.this.noteList.size());
		
		requestLayout();		
	}

}
