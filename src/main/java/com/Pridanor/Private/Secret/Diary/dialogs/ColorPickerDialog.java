/*
 * Shows a color picker in an alert dialog and reports the chosen color to a listener when OK is
 * pressed. The inner view keeps the color as an HSV triple that all its methods share: touches
 * write it, onDraw reads it, and setColor and getColor convert it to and from a packed ARGB int.
 * The view draws a hue and saturation disc in the middle, a left half ring filled with the current
 * color, and a right half ring whose angle sets brightness. onSizeChanged computes every radius,
 * path and the disc bitmap from the width, so a layout pass must come before the first draw.
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {

    private final OnColorSelectedListener colorListener;
    private final ColorPickerView colorView;

    /**
     * Initializes the color picker dialog.
     * 
     * @param context The current context.
     * @param initialColor The initial color on the wheel.
     * @param listener The listener that responds to user selecting. 
     */
	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
		super(context);	
		colorListener = listener;					
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorView = new ColorPickerView(context);
		// Seeds the view's HSV triple before the view is laid out or drawn.
		colorView.setColor(initialColor);
		layout.addView(colorView, params);		
		// Both buttons share one listener, which tells them apart by the button constant.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);
        setView(layout);
	}

	private final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// Reads the packed color back from the view's HSV state at the moment OK is
					// pressed.
					int color = colorView.getColor();
					colorListener.onColorSelected(color);
					break;
	
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}

	};
	

	/**
	 * Callback interface for when the user selects a color
	 */
	public interface OnColorSelectedListener {

		/**
		 * Called when the user selects a color and clicks the 'ok' button
		 * 
		 * @param color The color selected, formatted as an integer with each color taking up 8 bits
		 */                   
		void onColorSelected(int color);	
	}
	
	
	public class ColorPickerView extends View {

		/**
		 * These gaps are percentages of the view width, applied in onSizeChanged.
		 */
		private final int tinyGap = 4;
        private final int mediumGap = 5;
		private final int smallGap = 2;
        private final int largeGap = 10;
		
		private Paint fillPaint;
		private Paint lineStrokePaint;
		private RectF innerRect;
		private RectF outerRect;
		private Paint sweepPaint;
		private Paint borderPaint;
		private Paint huePaint;
		private Paint selectorPaint;
		private int pointerSize;
		/**
		 * Hue in degrees, then saturation and value from 0 to 1. The default is white.
		 */
		private float[] hsv = new float[] { 0f, 0f, 1f };
		private Path pointerPath;
		private Path huePath;
		private Path satPath;
		private int satRadius;
		private int hueRadius;
		private int wheelRadius;		
		private Bitmap wheelBitmap;
		private int innerPadding;
		private RectF thumbRect;
		private int strokeWidth;
		private int margin;
		/**
		 * A 270 degree rotation about the center, applied to the brightness ring's sweep gradient.
		 */
		private Matrix rotationMatrix;
		
		public ColorPickerView(Context c) {
			super(c);
			initPaints();
		}
	
		private void initPaints() {
			selectorPaint = new Paint();
			selectorPaint.setStyle(Paint.Style.STROKE);
			selectorPaint.setStrokeWidth(2);
			selectorPaint.setARGB(128, 0, 0, 0);
			lineStrokePaint = new Paint();
			lineStrokePaint.setStyle(Paint.Style.STROKE);
			lineStrokePaint.setStrokeWidth(2);
			borderPaint = new Paint();
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setDither(true);
			sweepPaint = new Paint();
			sweepPaint.setAntiAlias(true);
			sweepPaint.setDither(true);
			huePaint = new Paint();
			huePaint.setAntiAlias(true);
			huePath = new Path();
			satPath = new Path();
			pointerPath = new Path();
			outerRect = new RectF();
			innerRect = new RectF();
			thumbRect = new RectF();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int chosenWidth = chooseWidth(widthMeasureSpec);
			int chosenHeight = chooseHeight(heightMeasureSpec);
			// Uses the smaller side so the view is square and the circles fit. A 600 by 400 space
			// gives a 400 by 400 view.
			int circleBounds = Math.min(chosenWidth, chosenHeight);
			setMeasuredDimension(circleBounds, circleBounds);
		}
		
		private int chooseWidth(int measureSpec) {
			switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
			default:
				return MeasureSpec.getSize(measureSpec);				
			}
		}
		
		private int chooseHeight(int measureSpec) {
			switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
			default:
				return MeasureSpec.getSize(measureSpec);				
			}
		}

		@Override
		@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas) {
			
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;
			// Centers the pre-rendered disc, whose side is twice wheelRadius.
			canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);
			
			huePaint.setColor(Color.HSVToColor(hsv));			
			canvas.drawPath(huePath, huePaint);
			
			float[] satColor = new float[] { hsv[0], hsv[1], 1f };
			// Black, the current hue at full brightness and white are spread evenly around the
			// sweep. After the 270 degree rotation the sweep starts at the top, so the right half
			// ring runs from black at the top to the full color at the bottom, matching the
			// brightness line.
			SweepGradient satSweep = new SweepGradient(centerX, centerY, new int[] { Color.BLACK, Color.HSVToColor(satColor), Color.WHITE }, null);
			satSweep.setLocalMatrix(rotationMatrix);
			sweepPaint.setShader(satSweep);
			
			canvas.drawPath(satPath, sweepPaint);

			/*
			 * Draw the thumb
			 */
			float hueInRadians = (float)Math.toRadians(hsv[0]);
			// Places the thumb at the hue angle, at saturation times wheelRadius from the center.
			// The negated cosine and sine undo the 180 degrees added in onTouchEvent, so the thumb
			// lands where the user touched.
			int hueX = (int)(-Math.cos(hueInRadians)*hsv[1]*wheelRadius) + centerX;
			int hueY = (int)(-Math.sin(hueInRadians)*hsv[1]*wheelRadius) + centerY;
			// The thumb diameter is 7.5% of wheelRadius, for example 8.7 px for a radius of 116.
			float r = 0.075f*wheelRadius;
			int left = (int)(hueX - r/2);
			int top = (int)(hueY - r/2);		
			thumbRect.set(left, top, left+r, top+r);
			canvas.drawOval(thumbRect, selectorPaint);
			
			// A gray with brightness 1 minus value, so the marker stays visible: dark on a bright
			// ring, light on a dark one.
			int valueStrokeColor = Color.HSVToColor(new float[] { 0, 0, 1 - hsv[2] });
			lineStrokePaint.setColor(valueStrokeColor);
			// Maps value 0..1 to -90..90 degrees. Because screen y grows downward, 0 points
			// straight up, 0.5 points right and 1 points straight down.
			double valueInRadians = (hsv[2] - 0.5f)*Math.PI;
			float x0 = (float)Math.cos(valueInRadians);
			float y0 = (float)Math.sin(valueInRadians);
			canvas.drawLine(centerX + satRadius*x0, centerY + satRadius*y0, centerX + hueRadius*x0, centerY + hueRadius*y0, lineStrokePaint);
				
			// pointerSize is zero until onSizeChanged runs. It also stays zero for widths under 25
			// px, since 24 * 4 / 100 is 0, and then the pointer is skipped.
			if (pointerSize > 0) {
				drawPointer(canvas);
			}
		}
		
		private void drawPointer(Canvas canvas) {
			int maxArrowWidth = pointerSize;			
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;		
			// The arrow's half-angle, π/96 radians, or about 1.9 degrees.
			double pointerAngle = Math.PI / 96;			
			double valueInRadians = (hsv[2] - 0.5f)*Math.PI;
			double angle1 = valueInRadians + pointerAngle;
			double angle2 = valueInRadians - pointerAngle;
			// The arrow's tip sits on the ring's outer edge at hueRadius. Its two base corners lie
			// pointerSize further out, on either side of the value angle.
			double x0 = Math.cos(valueInRadians)*hueRadius;
			double y0 = Math.sin(valueInRadians)*hueRadius;
			double x1 = Math.cos(angle1)*(hueRadius + maxArrowWidth);
			double y1 = Math.sin(angle1)*(hueRadius + maxArrowWidth);
			double x2 = Math.cos(angle2)*(hueRadius + maxArrowWidth);
			double y2 = Math.sin(angle2)*(hueRadius + maxArrowWidth);
			pointerPath.reset();
			pointerPath.moveTo((float)x0 + centerX, (float)y0 + centerY);			
			pointerPath.lineTo((float)x1 + centerX, (float)y1 + centerY);
			pointerPath.lineTo((float)x2 + centerX, (float)y2 + centerY);
			pointerPath.lineTo((float)x0 + centerX, (float)y0 + centerY);
			// Fills the arrow with the current color, then outlines it in black with round joins
			// over the same path.
			borderPaint.setColor(Color.HSVToColor(hsv));
			borderPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(pointerPath, borderPaint);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeJoin(Paint.Join.ROUND);
			borderPaint.setColor(Color.BLACK);
			canvas.drawPath(pointerPath, borderPaint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
			
			int centerX = w / 2;
			int centerY = h / 2;
			// Every size comes from the width. For example, w = 400 gives stroke 20, margin 8,
			// pointer 16 and padding 40, so hueRadius is 176, satRadius 136 and wheelRadius 116.
			strokeWidth = w * mediumGap / 100;
			margin = w*smallGap/100;
			pointerSize = w*tinyGap/100;		
			innerPadding = w*largeGap/100;
			hueRadius = w/2 - margin - pointerSize;
			satRadius = hueRadius - innerPadding;			
			wheelRadius = satRadius - strokeWidth;

			
			outerRect.set(
					centerX - hueRadius, 
					centerY - hueRadius, 
					centerX + hueRadius,
					centerY + hueRadius);

			innerRect.set(
					centerX - satRadius, 
					centerY - satRadius, 
					centerX + satRadius,
					centerY + satRadius);
				
			// The disc is re-rendered on every size change, because its size depends on the width.
			wheelBitmap = createWheelBitmap(wheelRadius*2, wheelRadius*2);
			rotationMatrix = new Matrix();
			rotationMatrix.preRotate(270, w/2, h/2);

			/*
			 * Build the hue path
			 */
			huePath.reset();
			// Left half ring: the outer arc runs counterclockwise from the top through the left to
			// the bottom, then the inner arc runs back up, closing the band between satRadius and
			// hueRadius.
			huePath.arcTo(outerRect, 270, -180);
			huePath.arcTo(innerRect, 90, 180);
			
			/*
			 * Build the sat path
			 */
			satPath.reset();
			// Right half ring, the mirror image of the hue path, painted with the brightness
			// sweep.
			satPath.arcTo(outerRect, 270, 180);
			satPath.arcTo(innerRect, 90, -180);
		}
		
		private Bitmap createWheelBitmap(int w, int h) {
			// A local full-saturation, full-value triple. It shadows the field, so the current
			// color is untouched.
			float[] hsv = new float[] { 0f, 1f, 1f };
			final Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			int[] colors = new int[13];
			for (int i = 0; i < colors.length; ++i) {
				// Thirteen stops 30 degrees apart starting at hue 180: 180, 210, … 150, 180. The
				// last stop is set equal to the first so the sweep closes without a seam. The
				// sweep starts at 3 o'clock with hue 180, the same place the thumb puts hue 180.
				hsv[0] = (i*30 + 180) % 360;
				colors[i] = Color.HSVToColor(hsv);
			}
			colors[ colors.length - 1 ] = colors[0];
			SweepGradient hueSweep = new SweepGradient(w/2, h/2, colors, null);
			// Opaque white at the center fades to transparent at the rim over the hue sweep.
			// Saturation therefore rises with distance from the center, matching dist /
			// wheelRadius in onTouchEvent.
			RadialGradient satValGradient = new RadialGradient(w/2, h/2, wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
			ComposeShader shader = new ComposeShader(hueSweep, satValGradient, PorterDuff.Mode.SRC_OVER);
			fillPaint.setShader(shader);		
			Canvas c = new Canvas(b);
			c.drawCircle(w/2, h/2, wheelRadius, fillPaint);
			return b;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int)event.getX();
				int y = (int)event.getY();		
				int centerX = x - getWidth() / 2;
				int centerY = y - getHeight() / 2;			
				double dist = Math.sqrt(centerX*centerX + centerY*centerY);
				// Inside the disc, a touch sets hue and saturation. On the right side at or beyond
				// satRadius, it sets value. Anywhere else the touch changes nothing.
				if (dist <= wheelRadius) {					
					// atan2 gives -180..180 degrees, so adding 180 yields 0..360. For example, a
					// touch straight left of center gives 180 + 180 = 360, the same hue as 0.
					hsv[0] = (float)(Math.toDegrees(Math.atan2(centerY, centerX)) + 180);
					hsv[1] = Math.max(0f, Math.min(1f, (float)(dist/wheelRadius)));
					invalidate();
				}		
				else if (x >= getWidth()/2 && dist >= satRadius) {
					double valueInRadians = Math.atan2(centerY, centerX);
					// A touch level with the center gives atan2 of 0 and a value of 0.5. A touch
					// straight below gives π/2 and a value of 1. Results are clamped to 0..1.
					double value = Math.max(0, Math.min(1, (valueInRadians/Math.PI + 0.5)));
					hsv[2] = (float)value;
					invalidate();
				}				
				// Down and move events are always consumed, even outside both areas, so the rest
				// of the gesture keeps arriving here.
				return true;		
			default:
				return super.onTouchEvent(event);
			}
		}

		public void setColor(int color) {
			// Overwrites the HSV triple in place. The constructor calls it before the first draw.
			Color.colorToHSV(color, hsv);
		}

		public int getColor() {
			return Color.HSVToColor(hsv);
		}


		/*
		 * So that the color can be correctingly restored on screen orientation changes
		 */
		@Override
		protected Parcelable onSaveInstanceState() {
			Bundle bundle = new Bundle();
			// Saves the HSV triple alongside the parent view's state, so the color survives a
			// rotation.
			bundle.putFloatArray("color", hsv);
			bundle.putParcelable("super", super.onSaveInstanceState());
			return bundle;
		}

		@Override
		protected void onRestoreInstanceState(Parcelable state) {
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle)state;
				// Replaces the HSV array with the saved one.
				hsv = bundle.getFloatArray("color");
				Parcelable superBundle = bundle.getParcelable("super");
				super.onRestoreInstanceState(superBundle);
			} else {
				super.onRestoreInstanceState(state);
			}
		}
	}
	
}
