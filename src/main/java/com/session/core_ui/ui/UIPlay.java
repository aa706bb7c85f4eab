/*
 * A round play/pause button tied to the shared Player for one audio source, given either as a URL
 * or as a local file. A click chooses pause, resume or start from the player's state for that
 * source. Player events for the same source re-sync the icon and show a progress view while the
 * source is preparing. setup re-applies the current source on attach and on each matching event,
 * so the DrawerPlayButton icon follows any change made while the view was detached.
 */
package com.session.core_ui.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.session.core.drawable.DrawerPlayButton;
import com.session.core.utils.OnSafeClickListener;
import com.session.core.utils.Player;
import com.garraria.Dimens;
import com.garraria.EventsUtils;
import com.garraria.shorts.LPR;
import com.garraria.ui.Backgrounds;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class UIPlay extends EventsUtils.BindedRelativeLayout
{
	public UIPlay(Context context)
	{
		super(context);
		// ViewGroups skip onDraw by default. This enables the circle and icon drawing.
		setWillNotDraw(false);

		drawer = new DrawerPlayButton();
		drawer.radius_cons = 0.25f;
		drawer.round_pause = Dimens.f3;
		drawer.alpha_pause = 255;

		// The progress overlay covers the button and is shown only while the player reports this
		// source as preparing.
		addView(progress = new View(context), LPR.create().get());
		Backgrounds.Set(progress, -1, Dimens.d2);
		progress.setVisibility(INVISIBLE);

		setOnClickListener(new OnSafeClickListener()
		{
			@Override
			public void onSafeClick(View view)
			{
				// Taps are ignored when there is no source or it is still preparing. Otherwise a
				// playing source is paused, a loaded one is resumed, and anything else is started,
				// using the File when one was set.
				if (url == null) return;
				if (Player.IsPreparing(url)) return;
				if (Player.IsPlaying(url))
					Player.Pause();
				else if (Player.IsLoad(url))
					Player.Resume();
				else
				{
					if (file != null)
						Player.Start(file);
					else
						Player.Start(url);
				}
			}
		});
	}

	public DrawerPlayButton getDrawer()
	{
		return drawer;
	}

	View progress;

	String url;
	File file;

	public boolean hasBackground = true;
	/**
	 * Decides whether setData(null) hides the button. When it is false, the visibility stays as it
	 * was.
	 */
	public boolean canGone = true;

	DrawerPlayButton drawer;
	Paint paint = new Paint()
	{
		{
			setAntiAlias(true);
			setColor(0xFF62B157);
		}
	};

	static Rect rect = new Rect();

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (hasBackground)
		{
			// A stroked circle is shrunk by half the stroke width so the whole stroke stays inside
			// the view. The width is used for both centre coordinates, which works because
			// onMeasure makes the view square.
			if (paint.getStyle() == Paint.Style.STROKE)
			{
				canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2 - paint.getStrokeWidth() / 2, paint);
			}
			else
			{
				canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2, paint);
			}
		}
		super.onDraw(canvas);
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		drawer.draw(rect, canvas);
		// Keeps redrawing while the drawer reports an unfinished animation.
		if (drawer.needInvalidate()) invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height gets an exact spec equal to the width's size, which makes the button square.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		setup();
	}

	public void setCircleColor(int color)
	{
		paint.setColor(color);
	}

	public void setStrokeCircle(float dp3)
	{
		paint.setStrokeWidth(dp3);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setData(String url)
	{
		this.url = url;
		file = null;
		if (url == null)
		{
			if (canGone)
				setVisibility(GONE);
		}
		else
		{
			setVisibility(VISIBLE);
			// Preparing counts as playing, so the icon switches as soon as a start is requested.
			if (Player.IsPreparing(url) || Player.IsPlaying(url))
			{
				drawer.play();
			}
			else
			{
				drawer.stop();
			}
			invalidate();
		}
	}

	public void setFile(File file)
	{
		// The file's path becomes url, the key for every Player lookup and event match.
		this.url = file.getPath();
		this.file = file;
		setVisibility(VISIBLE);
		if (Player.IsPreparing(url) || Player.IsPlaying(url))
		{
			drawer.play();
		}
		else
		{
			drawer.stop();
		}
		invalidate();
	}

	public void setup()
	{
		if (url == null) return;
		// Going back through setFile keeps file set, since setData would clear it.
		if (file != null)
			setFile(file);
		else
			setData(url);
	}

	@Override
	public void handle(@NotNull Integer event, Object obj)
	{
		if (url == null) return;
		// Only pause, play, preparing, close and error events whose payload equals this source are
		// handled.
		if (Player.EVENT_PAUSE.equals(event) || Player.EVENT_PLAY.equals(event) || Player.EVENT_PREPARING.equals(event) || Player.EVENT_CLOSE.equals(event) || Player.EVENT_ERROR.equals(event))
			if (obj.equals(url))
			{
				if (Player.EVENT_PREPARING.equals(event))
					progress.setVisibility(VISIBLE);
				else
					progress.setVisibility(INVISIBLE);

				setup();
			}
	}
}
