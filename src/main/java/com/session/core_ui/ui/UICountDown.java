/*
 * Shows a countdown to a target Date as pairs of digit tiles (hours and minutes, then optionally
 * seconds), separated by blinking colon drawables. The layout is built once in a constructor. The
 * IntervalService field then recomputes the remaining time on each tick, rewrites the digit texts
 * and toggles the hour, seconds and divider parts. Ticking starts on attach, or on setDate while
 * attached, and stops on detach or once the target has passed. When the target passes, the
 * Runnable from setCallback runs once, until setDate clears the flag.
 */
package com.session.core_ui.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.garraria.Dimens;
import com.garraria.IntervalService;
import com.garraria.Paints;
import com.garraria.TimeUtils;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import java.util.Date;

public class UICountDown extends RelativeLayout
{
	/**
	 * Seconds tiles and their divider start GONE when has_seconds is false. Digit texts stay empty
	 * until the first tick fills them.
	 */
	public UICountDown(Context context, Date date, boolean has_seconds)
	{
		super(context);
		hasCallbackCall = false;
		this.date = date;
		hasSeconds = has_seconds;

		addView(linear = new LinearLayout(context), LPR.createWrap().get());

		linear.addView(number1 = new DigitView(context), LPL.createWrap().get());
		linear.addView(number2 = new DigitView(context), LPL.createWrap().get());

		linear.addView(divider1 = new View(context), LPL.create(Dimens.d4, LPR.MATCH).gravity(15).get());
		divider1.setBackgroundDrawable(new ColonDrawable());

		linear.addView(number3 = new DigitView(context), LPL.createWrap().get());
		linear.addView(number4 = new DigitView(context), LPL.createWrap().get());

		linear.addView(divider2 = new View(context), LPL.create(Dimens.d4, LPR.MATCH).gravity(15).get());
		divider2.setBackgroundDrawable(new ColonDrawable());
		divider2.setVisibility(has_seconds ? VISIBLE : GONE);

		linear.addView(number5 = new DigitView(context), LPL.createWrap().get());
		number5.setVisibility(has_seconds ? VISIBLE : GONE);
		linear.addView(number6 = new DigitView(context), LPL.createWrap().get());
		number6.setVisibility(has_seconds ? VISIBLE : GONE);
	}

	/**
	 * Builds the full HH:MM:SS layout with every digit at 0 and no date, so ticks return early
	 * until setDate supplies a target.
	 */
	public UICountDown(Context context)
	{
		super(context);
		hasCallbackCall = false;
		addView(linear = new LinearLayout(context), LPR.createWrap().get());

		linear.addView(number1 = new DigitView(context), LPL.createWrap().get());
		number1.setText("0");

		linear.addView(number2 = new DigitView(context), LPL.createWrap().get());
		number2.setText("0");

		linear.addView(divider1 = new View(context), LPL.create(Dimens.d4, LPR.MATCH).gravity(15).get());
		divider1.setBackgroundDrawable(new ColonDrawable());

		linear.addView(number3 = new DigitView(context), LPL.createWrap().get());
		number3.setText("0");

		linear.addView(number4 = new DigitView(context), LPL.createWrap().get());
		number4.setText("0");

		linear.addView(divider2 = new View(context), LPL.create(Dimens.d4, LPR.MATCH).gravity(15).get());
		divider2.setBackgroundDrawable(new ColonDrawable());

		linear.addView(number5 = new DigitView(context), LPL.createWrap().get());
		number5.setText("0");

		linear.addView(number6 = new DigitView(context), LPL.createWrap().get());
		number6.setText("0");
	}

	public static class DigitView extends AppCompatTextView
	{
		public DigitView(Context context)
		{
			super(context);
			Paints.SetText(this, "OpenSans-Regular.ttf", 20, Color.WHITE);

			setPadding(Dimens.d5, Dimens.d2, Dimens.d5, Dimens.d2);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// The tile is inset by half of f3 on every side. midY is the vertical centre where the
			// split line and side notches go.
			float needle = Dimens.f3 / 2f;
			int midY = getMeasuredHeight() / 2;

			// The RectF and Paint shared from Paints are reused, so each shape sets its color
			// right before it is drawn.
			RectF rect = Paints.RectF;
			Paint fillPaint = Paints.FillPaint;

			rect.set(needle, needle, getMeasuredWidth() - needle, getMeasuredHeight() - needle);
			fillPaint.setColor(0xFF9957EC);
			canvas.drawRoundRect(rect, Dimens.d3, Dimens.d3, fillPaint);

			float y = midY;
			rect.set(needle, y, getMeasuredWidth() - needle, y + Dimens.f1);
			fillPaint.setColor(0x55FFFFFF);
			canvas.drawRect(rect, fillPaint);

			// Small black notches straddle the tile's left and right edges at the split line,
			// reaching f1 above and f2 below it.
			rect.set(needle - Dimens.f1, y - Dimens.f1, needle, y + Dimens.f2);
			fillPaint.setColor(Color.BLACK);
			canvas.drawRect(rect, fillPaint);

			rect.set(getMeasuredWidth() - needle, y - Dimens.f1, getMeasuredWidth() - needle + Dimens.f1, y + Dimens.f2);
			fillPaint.setColor(Color.BLACK);
			canvas.drawRect(rect, fillPaint);
			// Called last so the digit text lands on top of the tile.
			super.onDraw(canvas);
		}
	}

	/**
	 * Draws two filled squares, f3 on a side, centred horizontally and placed f7/2 above and below
	 * the centre of the bounds. Alpha and color filter are ignored.
	 */
	public static class ColonDrawable extends Drawable
	{
		@Override
		public void draw(Canvas canvas)
		{
			Rect r = getBounds();
			float step = Dimens.f7 / 2f;
			float f = Dimens.f3 / 2f;

			int x = r.centerX();
			int y = r.centerY();

			RectF rect = Paints.RectF;
			Paint fillPaint = Paints.FillPaint;

			rect.set(x - f, y - step - f, x + f, y - step + f);
			fillPaint.setColor(0xFF9957EC);
			canvas.drawRect(rect, fillPaint);

			rect.set(x - f, y + step - f, x + f, y + step + f);
			fillPaint.setColor(0xFF9957EC);
			canvas.drawRect(rect, fillPaint);
		}

		@Override
		public void setAlpha(int i) {}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}
	}

	Date date;
	boolean hasSeconds;

	DigitView number1;
	DigitView number2;
	View divider1;
	DigitView number3;
	DigitView number4;
	View divider2;
	DigitView number5;
	DigitView number6;

	LinearLayout linear;

	/**
	 * Whether dividers show on the current tick. It is reset to true on expiry so the colons stay
	 * steady once the countdown ends.
	 */
	boolean isViewDivider = true;

	IntervalService service = new IntervalService()
	{
		// Seconds value from the previous tick. It is null before the first tick, so that tick
		// leaves isViewDivider as it is.
		Long lastSecond = null;

		@Override
		public void process()
		{
			if (date == null) return;
			Date now = TimeUtils.getNow();
			Long diff = date.getTime() - now.getTime();

			// Only the first tick past the target runs the callback, because of hasCallbackCall.
			// The display then freezes at zero: with seconds it shows minutes and seconds, and
			// without seconds it shows hours and minutes.
			if (diff < 0)
			{
				if (!hasCallbackCall)
				{
					hasCallbackCall = true;

					if (callback != null) callback.run();
				}

				if (hasSeconds)
				{
					number1.setVisibility(GONE);
					number2.setVisibility(GONE);
					divider1.setVisibility(GONE);

					number3.setText("0");
					number4.setText("0");

					number5.setText("0");
					number6.setText("0");
				}
				else
				{
					number1.setText("0");
					number2.setText("0");

					number3.setText("0");
					number4.setText("0");

					divider2.setVisibility(GONE);
					number5.setVisibility(GONE);
					number6.setVisibility(GONE);
				}

				isViewDivider = true;
				// After expiry the ticks stop. They start again from onAttachedToWindow, or from
				// setDate while attached.
				stop();
			}
			else
			{
				// Example: a diff of 3,725,400 ms gives sec 3725, so s = 5, min = 62 % 60 = 2 and
				// h = 1, shown as 01:02:05.
				Long sec = diff / 1000;

				long s = sec % 60;

				// dividers blink: shown on the tick where the second changes, hidden on the next one
				if (lastSecond != null)
					if (lastSecond.longValue() != s)
						isViewDivider = true;
					else
						isViewDivider = false;

				lastSecond = s;

				long min = (sec / 60) % 60;
				// Hours wrap at 100 because there are only two hour tiles, so 125 hours show as
				// 25.
				long h = ((sec / 60) / 60) % 100;

				if (hasSeconds)
				{
					divider2.setVisibility(VISIBLE);
					number5.setVisibility(VISIBLE);
					number6.setVisibility(VISIBLE);

					number5.setText((s / 10) + "");
					number6.setText((s % 10) + "");
				}

				// With seconds enabled and under an hour left, the hour tiles and the first colon
				// are dropped, which leaves MM:SS.
				if (h <= 0 && hasSeconds)
				{
					number1.setVisibility(GONE);
					number2.setVisibility(GONE);
					divider1.setVisibility(GONE);
				}
				else
				{
					number1.setVisibility(VISIBLE);
					number2.setVisibility(VISIBLE);
					divider1.setVisibility(VISIBLE);

					number1.setText((h / 10) + "");
					number2.setText((h % 10) + "");
				}

				number3.setText((min / 10) + "");
				number4.setText((min % 10) + "");
			}

			// Only dividers not already GONE blink. INVISIBLE keeps their width, so the digits do
			// not shift between ticks.
			if (divider1.getVisibility() != GONE) divider1.setVisibility(isViewDivider ? VISIBLE : INVISIBLE);
			if (divider2.getVisibility() != GONE) divider2.setVisibility(isViewDivider ? VISIBLE : INVISIBLE);
		}

		@Override
		public int getTimeout()
		{
			return 500;
		}
	};

	/**
	 * Clears the one-shot callback flag so a new target can fire it again. The seconds parts
	 * switch visibility at once, but the hour parts wait for the next tick.
	 */
	public void setDate(Date date, boolean has_seconds)
	{
		hasCallbackCall = false;

		divider2.setVisibility(has_seconds ? VISIBLE : GONE);
		number5.setVisibility(has_seconds ? VISIBLE : GONE);
		number6.setVisibility(has_seconds ? VISIBLE : GONE);
		this.date = date;
		this.hasSeconds = has_seconds;
		if (isAttachedToWindow()) service.start();
	}

	@Override
	protected void onAttachedToWindow()
	{

		super.onAttachedToWindow();
		// Ticking resumes here after a detach, or after expiry stopped it.
		service.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		service.stop();
	}

	/**
	 * Guards callback so it runs at most once per target. The constructors and setDate clear it.
	 */
	boolean hasCallbackCall = false;
	Runnable callback;

	public void setCallback(Runnable run)
	{
		callback = run;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}
}
