/*
 * Adds a moving shine to a TextView's text by giving its own paint a mirrored linear gradient and
 * sliding that gradient's local matrix by elapsed time on each draw. setStart(true) begins a loop
 * of redraws, and setStart(false) stops it.
 */
package com.zalnonor.slideunlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaskedTextView extends TextView {
private Shader shader;
private float dx = 40;
private long lastTime = System.currentTimeMillis();
private Paint txtPaint;
private Matrix matrix;
private boolean start = false;

public MaskedTextView(Context context) {
super(context);
init(context);
}

public MaskedTextView(Context context, AttributeSet attrs) {
super(context, attrs);
init(context);
}

private void init(Context context) {
txtPaint = getPaint();
// Green at alpha 120 for the first 70% of 200 px, then fully opaque. Mirrored tiling repeats it
// along the text.
shader = new LinearGradient(0, 0, 200, 0, new int[] { Color.argb(120, 57, 247, 49), Color.argb(120, 57, 247, 49), Color.argb(255, 57, 247, 49) }, new float[] { 0, 0.7f, 1 }, Shader.TileMode.MIRROR);
txtPaint.setShader(shader);
matrix = new Matrix();
}

public void setStart(boolean start) {
this.start = start;
if (!start) {
matrix.setTranslate(0, 0);
shader.setLocalMatrix(matrix);
}
invalidate();
}

protected void onDraw(Canvas canvas) {
super.onDraw(canvas);
long curtime = System.currentTimeMillis();
float deltax = (curtime - lastTime) / 4.5f;
// dx grows on every draw, started or not; a 9 ms gap adds 2 px.
dx += deltax;
if (start) {
matrix.setTranslate(dx, 0);
// Redraws continuously only while started. Otherwise the gradient stays at its origin, where
// setStart(false) puts it before the redraw.
invalidate();
} else
matrix.setTranslate(0, 0);
shader.setLocalMatrix(matrix);
lastTime = curtime;
}
}
