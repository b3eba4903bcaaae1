/*
 * Draws one cell of a month grid onto a shared Canvas: a background with a bottom rule, the day
 * number, and up to three colored schedule labels stacked beneath it. DayManager fills the public
 * fields, and MyCalendarView calls drawDays for each cell on every draw, passing one Paint that
 * all cells reuse. The cell's pixel rectangle is its column and row times width and height.
 * Drawing must go background, number, labels, because the number step computes dateTextSize, which
 * the label step needs for its layout.
 */
package fit.mohot.andriodapp.View.CalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import fit.mohot.andriodapp.R;
import fit.mohot.andriodapp.util.Helper;

public class Day {
    /**
     * Pixel size of one cell; also the multiplier that turns location_x and location_y into pixel
     * offsets.
     */
    public int width;
    public int height;
    public String text;
    /**
     * Smaller of width and height, set by drawDays; dateTextSize is derived from it.
     */
    public int backgroundR;
    /**
     * Chooses the fill in drawBackground: 0 padding cell, 1 ordinary day, 2 selected day, 3
     * current day, 4 copied day, as DayManager assigns them.
     */
    public int backgroundStyle;
    /**
     * Color of the day number, applied in drawTaxt.
     */
    public int textClor;
    /**
     * Zero-based column, 0 for Sunday, as DayManager sets it from DAY_OF_WEEK.
     */
    public int location_x;// 横向第几
    public int location_y;// 纵向第几个
    /**
     * Baseline offset of the day number below the row top, set by drawTaxt; drawWorkState
     * positions the labels from it.
     */
    public float dateTextSize;
    /**
     * Label titles, with classColor holding a color code at the same index; null or empty means no
     * labels are drawn.
     */
    public String[] classTV;
    public int[] classColor;
    public boolean[] classType;
    public boolean isWeekTag;

    public Day(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawDays(Canvas canvas, Context context, Paint paint) {
        // For a 100 x 150 cell this gives 100.
        backgroundR = this.width > this.height ? this.height : this.width;
        drawBackground(canvas, paint);
        drawTaxt(canvas, paint);
        drawWorkState(canvas, paint);
    }

    private void drawWorkState(Canvas canvas, Paint paint) {
        if (classTV == null || classTV.length < 1) {
            return;
        }
        // First label baseline sits two dateTextSize below the row top. Example: height 150 and
        // dateTextSize 33 give Radius (150 - 66 - 20) / 3 = 21, so baselines fall 66, 97 and 128
        // pixels below the row top.
        float y = location_y * height + dateTextSize + dateTextSize;
        // Radius is both the label text size and the bar height: a third of the space left under
        // the number after a 20-pixel margin, truncated to int.
        int Radius = (int)((height - dateTextSize - dateTextSize - 20)/3);
        paint.setTextSize(Radius);
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect();
        paint.getTextBounds(classTV[0], 0, classTV[0].length(), rect);
        int width1 = rect.width();
        // Drops one trailing character at a time until the first label fits within the cell width
        // minus 40; the shortened text is written back into classTV. The later labels use a
        // 20-pixel margin instead.
        while (width1 > this.width - 40) {
            classTV[0] = classTV[0].substring(0, classTV[0].length() - 1);
            paint.getTextBounds(classTV[0], 0, classTV[0].length(), rect);
            width1 = rect.width();
        }
        // Each following label sits Radius plus 10 pixels lower.
        float y2 = y + Radius+10;
        float y3 = y2 + Radius+10;

        // 从最后一条往前画，更多条时不画
        switch (classTV.length) {
            case 3:
                Rect rect3 = new Rect();
                paint.getTextBounds(classTV[2], 0, classTV[2].length(), rect3);
                int width3 = rect3.width();
                while (width3 > this.width - 20) {
                    classTV[2] = classTV[2].substring(0, classTV[2].length() - 1);
                    paint.getTextBounds(classTV[2], 0, classTV[2].length(), rect3);
                    width3 = rect3.width();
                }
                Paint classPaint3 = new Paint();
                Path linePath3 = new Path();
                linePath3.moveTo(location_x * width + 5, y3 - Radius);
                linePath3.lineTo(location_x * width + width - 5, y3 - Radius);
                classPaint3.setStyle(Paint.Style.FILL);
                // The shared paint turns white for the label text, while classPaint3 carries the
                // bar color.
                paint.setColor(0xffffffff);
                // Codes 1 to 8 pick a color resource; any other code leaves the new Paint's
                // default color.
                if(classColor[2] == 1){
                    classPaint3.setColor(Helper.getColor(R.color.classColor1));
                }else if(classColor[2] == 2){
                    classPaint3.setColor(Helper.getColor(R.color.classColor2));
                }else if(classColor[2] == 3){
                    classPaint3.setColor(Helper.getColor(R.color.classColor3));
                }else if(classColor[2] == 4){
                    classPaint3.setColor(Helper.getColor(R.color.classColor4));
                }else if(classColor[2] == 5){
                    classPaint3.setColor(Helper.getColor(R.color.classColor5));
                }else if(classColor[2] == 6){
                    classPaint3.setColor(Helper.getColor(R.color.classColor6));
                }else if(classColor[2] == 7){
                    classPaint3.setColor(Helper.getColor(R.color.classColor7));
                }else if(classColor[2] == 8){
                    classPaint3.setColor(Helper.getColor(R.color.classColor8));
                }
                // The float drawRoundRect overload needs API 21, so older devices get square
                // corners. The bar spans from Radius - 1 above the baseline to 4 below it, inset 6
                // pixels per side, with a corner radius of a fifth of its height, about 4.8 for
                // Radius 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(location_x * width + 6, y3 - Radius + 1, location_x * width + width - 6, y3 + 4, (y3 + 4 - (y3 - Radius + 1)) / 5, (y3 + 4 - (y3 - Radius + 1)) / 5, classPaint3);
                }else{
                    canvas.drawRect(location_x * width + 6, y3 - Radius + 1, location_x * width + width - 6, y3 + 4, classPaint3);
                }
                // Centers the label using its measured, possibly shortened width.
                canvas.drawText(classTV[2], location_x * width + (width - width3) / 2, y3, paint);
            case 2:
                Rect rect2 = new Rect();
                paint.getTextBounds(classTV[1], 0, classTV[1].length(), rect2);
                int width2 = rect2.width();
                while (width2 > this.width - 20) {
                    classTV[1] = classTV[1].substring(0, classTV[1].length() - 1);
                    paint.getTextBounds(classTV[1], 0, classTV[1].length(), rect2);
                    width2 = rect2.width();
                }
                Paint classPaint2 = new Paint();
                Path linePath2 = new Path();
                linePath2.moveTo(location_x * width + 5, y2 - Radius);
                linePath2.lineTo(location_x * width + width - 5, y2 - Radius);
                classPaint2.setStyle(Paint.Style.FILL);
                paint.setColor(0xffffffff);
                if(classColor[1] == 1){
                    classPaint2.setColor(Helper.getColor(R.color.classColor1));
                }else if(classColor[1] == 2){
                    classPaint2.setColor(Helper.getColor(R.color.classColor2));
                }else if(classColor[1] == 3){
                    classPaint2.setColor(Helper.getColor(R.color.classColor3));
                }else if(classColor[1] == 4){
                    classPaint2.setColor(Helper.getColor(R.color.classColor4));
                }else if(classColor[1] == 5){
                    classPaint2.setColor(Helper.getColor(R.color.classColor5));
                }else if(classColor[1] == 6){
                    classPaint2.setColor(Helper.getColor(R.color.classColor6));
                }else if(classColor[1] == 7){
                    classPaint2.setColor(Helper.getColor(R.color.classColor7));
                }else if(classColor[1] == 8){
                    classPaint2.setColor(Helper.getColor(R.color.classColor8));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(location_x * width + 6, y2 - Radius + 1, location_x * width + width - 6, y2 + 4, (y2 + 4 - (y2 - Radius + 1)) / 5, (y2 + 4 - (y2 - Radius + 1)) / 5, classPaint2);
                }else{
                    canvas.drawRect(location_x * width + 6, y2 - Radius + 1, location_x * width + width - 6, y2 + 4, classPaint2);
                }
                canvas.drawText(classTV[1], location_x * width + (width - width2) / 2, y2, paint);
            case 1:
                Paint classPaint = new Paint();
                classPaint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffffffff);
                if(classColor[0] == 1){
                    classPaint.setColor(Helper.getColor(R.color.classColor1));
                }else if(classColor[0] == 2){
                    classPaint.setColor(Helper.getColor(R.color.classColor2));
                }else if(classColor[0] == 3){
                    classPaint.setColor(Helper.getColor(R.color.classColor3));
                }else if(classColor[0] == 4){
                    classPaint.setColor(Helper.getColor(R.color.classColor4));
                }else if(classColor[0] == 5){
                    classPaint.setColor(Helper.getColor(R.color.classColor5));
                }else if(classColor[0] == 6){
                    classPaint.setColor(Helper.getColor(R.color.classColor6));
                }else if(classColor[0] == 7){
                    classPaint.setColor(Helper.getColor(R.color.classColor7));
                }else if(classColor[0] == 8){
                    classPaint.setColor(Helper.getColor(R.color.classColor8));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(location_x * width + 6, y - Radius + 1, location_x * width + width - 6, y+4, (y + 4 - (y - Radius + 1)) / 5, (y + 4 - (y - Radius + 1)) / 5, classPaint);
                }else{
                    canvas.drawRect(location_x * width + 6, y - Radius + 1, location_x * width + width - 6, y + 4, classPaint);
                }
                // width1 was measured before the switch, after the first label was shortened.
                canvas.drawText(classTV[0], location_x * width + (width - width1) / 2, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawTaxt(Canvas canvas, Paint paint) {
        // backgroundR is an int, so the division truncates: 100 gives 33, and the text size
        // becomes 33 / 3 * 2 = 22.
        dateTextSize = backgroundR / 3;
        paint.setTextSize(dateTextSize / 3 * 2);
        paint.setColor(textClor);
        paint.setStyle(Paint.Style.FILL);

        Rect rect = new Rect();
        // Measuring needs non-null text; padding cells get an empty string.
        paint.getTextBounds(text, 0, text.length(), rect);
        // This local width shadows the cell width field, so the cell size is read through
        // this.width below.
        int width = rect.width();

        // 开始画文字
        float x = location_x * this.width + (this.width - width) / 2;
        // Baseline lies dateTextSize below the row top, 33 pixels in the 100 x 150 example.
        float y = location_y * height + dateTextSize;
        canvas.drawText(text, x, y, paint);
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        // Each numbered case sets style and path effect itself because the shared paint may still
        // carry the dashed stroke from a copied-day cell drawn before.
        switch (backgroundStyle) {
            case 0:
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                break;
            case 2:// 被选中
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(0xffecf1f4);

                break;
            case 3:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                break;
            case 4:
                paint.setColor(0xffea7500);
                paint.setStyle(Paint.Style.STROKE);
                // Style 4 draws only a dashed outline, 20-pixel dashes and 10-pixel gaps with a
                // 2-pixel stroke, so the cell interior keeps whatever lies beneath.
                paint.setPathEffect(new DashPathEffect(new float[]{20, 10, 20, 10}, 1));
                paint.setStrokeWidth(2);
                break;
            default:
                break;
        }
        canvas.drawRect( // 画背景
                location_x * width,
                location_y * height,
                location_x * width + width,
                location_y * height + height, paint);
        // A one-pixel strip along the bottom edge; it reuses the style and path effect just set,
        // so under style 4 it is stroked and dashed too.
        paint.setColor(0xffe0e0e0);
        canvas.drawRect( // 画底线
                location_x * width,
                location_y * height + height -1,
                location_x * width + width,
                location_y * height + height, paint);
    }

}
