/*
 * Keeps one shared captcha generator. createBitmap draws four random characters and three noise
 * lines on a 100x40 bitmap and stores the text, which getCode returns until the next createBitmap
 * call. Input must therefore be compared with getCode after the image is shown, and all callers
 * share that one text.
 */
package com.dravevel.jx_check_new.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码
 */
public class Code {

    private static final char[] CHARS = "0123456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 100, HEIGHT = 40, CODE_LENGTH = 4, LINE_NUMBER = 3;

    private static Code code;

    private final Random random = new Random();
    private String codeText = "";

    public static synchronized Code getInstance() {
        if (code == null) {
            code = new Code();
        }
        return code;
    }

    /**
     * 生成新的验证码图片，getCode 返回图中的文字
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        codeText = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Characters start at x = 12, 33, 54 and 75 on a baseline from 28 to 33, so each one
            // sits at a slightly different height.
            canvas.drawText(String.valueOf(codeText.charAt(i)), 12 + i * 21, 28 + random.nextInt(6), paint);
        }

        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return codeText;
    }

    private int randomColor() {
        // Each channel stays below 160, so text and lines are always darker than the 238-grey
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
