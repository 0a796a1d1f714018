/*
 * Breaks the text into lines during measuring and draws those stored lines later, so the line list
 * is valid only after a measure pass. Each paragraph, separated by a newline, is split on
 * whitespace and greedily filled up to the inner width. Every line also gets a flag recording
 * whether it ends its paragraph. Drawing spreads the words of non-final lines across the full
 * width and uses single spaces on final lines, laying the words out from the left or the right
 * edge.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a text wrapped at word breaks and justified: each wrapped line of a paragraph is spread
 * to both edges, while a paragraph's last line follows the alignment (LEFT or RIGHT).
 * RIGHT lays the words out from the right edge, as right-to-left text reads.
 */
public class JustifiedTextView extends View {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each entry holds the words of one wrapped line, in reading order.
     */
    private final List<String[]> lines = new ArrayList<>();
    /**
     * Runs in parallel with lines: both lists are cleared and appended together, so index i in one
     * always matches index i in the other.
     */
    private final List<Boolean> lastLines = new ArrayList<>();
    private String text = "";
    private Paint.Align alignment = Paint.Align.LEFT;
    private int lineSpacing;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        // requestLayout is needed because the line breaks, and with them the height, are rebuilt
        // only in onMeasure.
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        // Only redraws: alignment changes where words are placed, not where lines break.
        invalidate();
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the offered size whatever the mode; with a size of 0 no second word ever fits, so
        // every word lands on its own line.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        breakLines(width - getPaddingLeft() - getPaddingRight());
        // Three lines with a line height of 20 px and 8 px of padding top and bottom ask for 76
        // px, which resolveSize then fits to the parent's constraint.
        int height = getPaddingTop() + getPaddingBottom() + lines.size() * lineHeight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private int lineHeight() {
        return (int) Math.ceil(paint.getFontSpacing()) + lineSpacing;
    }

    private void breakLines(int width) {
        lines.clear();
        lastLines.clear();
        float space = paint.measureText(" ");
        // An empty paragraph, for example from two newlines in a row, trims to the single empty
        // word "", so it still takes up one blank line.
        for (String paragraph : text.split("\n")) {
            List<String> line = new ArrayList<>();
            float lineWidth = 0;
            for (String word : paragraph.trim().split("\\s+")) {
                float wordWidth = paint.measureText(word);
                // The first word of a line is always placed, even when it alone is wider than the
                // line, so no word is ever dropped.
                if (!line.isEmpty() && lineWidth + space + wordWidth > width) {
                    lines.add(line.toArray(new String[0]));
                    lastLines.add(false);
                    line.clear();
                    lineWidth = 0;
                }
                lineWidth += (line.isEmpty() ? 0 : space) + wordWidth;
                line.add(word);
            }
            // Whatever is left when a paragraph ends becomes its last line, flagged true so it is
            // not stretched.
            lines.add(line.toArray(new String[0]));
            lastLines.add(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float space = paint.measureText(" ");
        // ascent is negative, so subtracting it moves the first baseline down far enough for the
        // tallest glyphs to start at the top padding.
        float y = getPaddingTop() - paint.ascent();
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i);
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            boolean justified = !lastLines.get(i) && words.length > 1;
            // With an inner width of 300 px and words 50, 60 and 70 px wide, the two gaps are (300
            // − 180) / 2 = 60 px each. Single-word lines and last lines keep one space width
            // between words instead.
            float gap = justified ? (width - wordsWidth) / (words.length - 1) : space;
            float x = getPaddingLeft() + (alignment == Paint.Align.RIGHT ? width : 0);
            for (String word : words) {
                float wordWidth = paint.measureText(word);
                // For RIGHT, x starts at the right edge and each word is drawn to the left of the
                // previous one, so the first word of the line sits rightmost.
                if (alignment == Paint.Align.RIGHT) {
                    x -= wordWidth;
                    canvas.drawText(word, x, y, paint);
                    x -= gap;
                } else {
                    canvas.drawText(word, x, y, paint);
                    x += wordWidth + gap;
                }
            }
            y += lineHeight();
        }
    }
}
