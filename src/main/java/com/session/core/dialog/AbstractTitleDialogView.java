package com.session.core.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.session.core.AppConst;
import com.session.core.Core;
import com.session.core.Events;
import com.session.core.UIButtonGradientSmall;
import com.session.core.interfaces.IShellHelper;
import com.garraria.AnimationUtils;
import com.garraria.AppResources;
import com.garraria.Dimens;
import com.garraria.DrawableUtils;
import com.garraria.Paints;
import com.garraria.modules.Helpers;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTitleDialogView extends AbstractDialogView implements CoroutineScope {

    private Bitmap  maskBitmap;
    private float cornerRadius;
    @SuppressWarnings("CanBeFinal")
    private Paint paint, maskPaint;
    private boolean hasMask = false;

    CharSequence strTitle = "";

    public TextView addTextStrokeButton(CharSequence name) {
        boolean isStroke = AbstractTitleDialogViewKtKt.isNeedStroke(name);
        return addTextButton(name, AppConst.ColorButton, true);
    }

    DialogWidth dialogWidth = DialogWidth.Big;

    public UITitleForDialog uiTitle = new UITitleForDialog(getContext());

    View content;

    public abstract View getContentView();

    //орезка на круглые углы на пре лоладе
    public void initCircleCornerMask() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            hasMask = true;
            cornerRadius = AppConst.SizeRoundDialog;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A ViewGroup skips draw() by default, so the mask path would never run without this.
            setWillNotDraw(false);
        }
    }

    /**
     * The ALPHA_8 mask is opaque everywhere except inside the rounded rectangle, which is cleared.
     * Only the four corner areas keep alpha.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return mask;
    }

    /**
     * With hasMask, the whole view is rendered offscreen. The CLEAR mask then erases the corners,
     * and the result is copied to the real canvas. The mask is built once, from the first canvas
     * size.
     */
    @Override public void draw(Canvas canvas) {
        if (hasMask) {
            Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas offscreenCanvas = new Canvas(offscreenBitmap);
            super.draw(offscreenCanvas);
            if (maskBitmap == null) {
                maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            }
            offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
            canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);
        } else {
            super.draw(canvas);
        }
    }

    protected LinearLayout buttons;

    public LinearLayout getButtonsLinearLayout() {
        return buttons;
    }

    View viewShadow;

    Integer token;

    public AbstractTitleDialogView(Context context) {
        super(context);
        if (Core.INSTANCE.getDeveloper().get()) {
            IShellHelper su = Helpers.get(IShellHelper.class);
            if (su != null)
                uiTitle.setOnLongClickListener(arg0 -> {
                    su.showAdminActions(arg0.getContext());
                    return true;
                });
        }
        // The RelativeLayout rules rely on these ids: content sits below(2) (the title) and
        // buttons sit below(1) (the content).
        uiTitle.setId(2);
        addView(uiTitle, LPR.createWrap().centerH().get());
        // strTitle is still "" here, because field initializers run before this body.
        uiTitle.Set(strTitle);
        setBackground(DrawableUtils.Round(0xffffffff, AppConst.SizeRoundDialog));
        if (Build.VERSION.SDK_INT >= 21)
            setElevation(Dimens.f20);
        // getContentView() runs here, inside the superclass constructor, before any subclass field
        // initializers. A subclass field it assigns must have no initializer, or the initializer
        // will overwrite it with the default.
        content = getContentView();
        content.setId(1);
        addView(content, LPR.createMW().below(2).get());
        buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        addView(buttons, LPR.createWrap().right().marginRight(Dimens.d10).marginTop(Dimens.d10).below(1).get());
        if (Build.VERSION.SDK_INT >= 21) setClipToOutline(true);

    }

    @Override public void handle(@NotNull Integer arg, Object params) {

        // On a lock event the dialog hides, blocks back, and covers its parent with an empty-click
        // view that swallows touches. The parent is cast to RelativeLayout. On unlock it reappears
        // after 200 ms.
        if (Events.INSTANCE.getEventLockScreen() == arg) {
            if ((Boolean) params) {
                // -1 never equals a value from Math.round(random * 100000), which ranges
                // 0..100000. This cancels any pending unlock restore.
                token = -1;
                setVisibility(GONE);
                setLockBack(true);
                if (viewShadow == null && getParent() != null) {
                    viewShadow = new View(getContext());
                    viewShadow.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {}
                    });
                    ((RelativeLayout) getParent()).addView(viewShadow, LPR.create().get());
                }
            } else {
                // Each unlock gets a fresh token. The delayed restore runs only if no later lock
                // or unlock has replaced it.
                final Integer tokenCurrent = token = Math.round((float) Math.random() * 100000);
                postDelayed(new Runnable() {
                    @Override public void run() {
                        if (tokenCurrent.equals(token)) {
                            setLockBack(false);
                            setVisibility(VISIBLE);
                            AnimationUtils.fadein(AbstractTitleDialogView.this, 250);
                            if (viewShadow != null && getParent() != null) {
                                ((RelativeLayout) getParent()).removeView(viewShadow);
                                viewShadow = null;
                            }
                        }

                    }
                }, 200);
            }

        }
    }

    private TextView cancelButton;

    private void setLayoutForButtons(boolean after) {
        // Bottom padding is added only when requested and at least one button exists. Calling with
        // true on an empty column gives no padding.
        after = after && buttons.getChildCount() != 0;
        int m = dialogWidth == DialogWidth.Big ? Dimens.d45 : Dimens.d30;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttons.getLayoutParams();
        lp.width = LPR.MATCH;
        lp.height = LPR.WRAP;
        lp.leftMargin = m;
        lp.topMargin = Dimens.d8;
        lp.rightMargin = m;
        buttons.setPadding(0, 0, 0, after ? Dimens.d16 : 0);
        buttons.setLayoutParams(lp);
    }

    public AbstractTitleDialogView setWidthStyle(DialogWidth style) {
        this.dialogWidth = style;
        setLayoutForButtons(true);
        return this;
    }

    public void setTitleSize(int size) {
        uiTitle.setTextSize(size);
    }

    public CharSequence getTitle() {
        return strTitle;
    }

    public void setTitle(CharSequence str) {
        if (str == null) {
            strTitle = null;
            uiTitle.setVisibility(View.GONE);
        } else {
            uiTitle.setVisibility(VISIBLE);
            strTitle = str;
            uiTitle.Set(str);
        }
    }

    public void removeButtons() {
        cancelButton = null;
        buttons.removeAllViews();
    }

    @Override public int getDialogWidth() {
        // Width is the screen width minus Dimens.d40, capped at Dimens.d320. Medium takes off
        // Dimens.d40 more and Small takes off Dimens.d80. For example, on a wide screen Small gets
        // Dimens.d320 - Dimens.d80.
        int w = Math.min((int) (AppResources.getW() - Dimens.d40), Dimens.d320);
        if (dialogWidth == DialogWidth.Medium) w = w - Dimens.d40;
        if (dialogWidth == DialogWidth.Small) w = w - Dimens.d80;
        return w;
    }

    public static class ButtonTextView extends AppCompatTextView {
        public ButtonTextView(Context context) {
            super(context);
            super.setTextColor(0xffffffff);
            setGravity(Gravity.CENTER);
            setPadding(Dimens.d5, 0, Dimens.d5, 0);
            setMaxLines(2);
        }

        /**
         * Any background color becomes a ripple with a translucent white highlight and rounded
         * corners.
         */
        @Override public void setBackgroundColor(int color) {
            setBackground(DrawableUtils.Ripple(color, 0xAAFFFFFF, Dimens.d10));
        }

    }

    /**
     * When addTextButton returns an already existing cancel button, its click listener is replaced
     * by this hide().
     */
    public View addCloseButton() {
        View btn = addTextButton(AppResources.getStr("cancel"));
        btn.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                AbstractTitleDialogView.this.hide();
            }
        });
        return btn;
    }

    /**
     * Indices follow the current child order, in which any cancel button is last.
     */
    public TextView getTextButton(int index) {
        return (TextView) buttons.getChildAt(index);
    }

    public TextView addTextButton(CharSequence title) {
        return addTextButton(title, AppConst.ColorButton);
    }

    public TextView addTextButton(CharSequence title, Integer color) {
        boolean isStroke = AbstractTitleDialogViewKtKt.isNeedStroke(title);
        return addTextButton(title, color, isStroke);
    }

    /**
     * At most one cancel-type button exists, and it is kept as the last child. A second
     * cancel-type title returns the existing one without adding anything. The tag stores the
     * cancel flag.
     */
    public TextView addTextButton(CharSequence title, Integer color, boolean isStroke) {
        title = AbstractTitleDialogViewKtKt.correctChars(title);
        final boolean isCancelButton = AbstractTitleDialogViewKtKt.isNeedStroke(title);
        if (cancelButton != null && isCancelButton)
            return cancelButton;
        UIButtonGradientSmall button = new UIButtonGradientSmall(getContext());
        button.setTag(isCancelButton);
        if (isStroke) button.setStrokeColor(color, 0);
        else button.setColor(color);
        // Titles longer than 20 characters use 12 instead of 14. Stroke buttons draw text in the
        // button color; filled buttons use white.
        final int tsize = title.length() > 20 ? 12 : 14;
        Paints.SetText(button, "OpenSans-Bold.ttf", tsize, isStroke ? color : 0xffffffff);
        button.setText(title);
        // The id is the 1-based position at the time of adding.
        button.setId(buttons.getChildCount() + 1);
        buttons.addView(button, LPL.create(LPL.MATCH, Dimens.d40).marginTop(Dimens.d8).weight(1f).get());
        setLayoutForButtons(true);
        // Re-appending moves an existing cancel button back to the end after each new button.
        if (this.cancelButton != null) {
            buttons.removeView(cancelButton);
            buttons.addView(cancelButton);
        }
        if (isCancelButton) this.cancelButton = button;
        return button;
    }

    public void setBackgroundDialogColor(Integer color) {
        setBackground(DrawableUtils.Round(color, AppConst.SizeRoundDialog));
    }

    public void setHasButtonsMargin(boolean hasMargin) {
        setLayoutForButtons(hasMargin);
    }

    public abstract void createDialogBundle(Bundle outBundle);

    public abstract void setDialogBundle(Bundle savedInstanceState);

    /**
     * Coroutines launched in this scope run on the main thread.
     */
    @NotNull @Override public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain();
    }

    /**
     * Final so subclasses save and restore state only through the dialog bundle hooks.
     */
    @Override public final void setBundle(Bundle savedInstanceState) {
        setDialogBundle(savedInstanceState);
    }

    @Override public final void createBundle(@NotNull Bundle outBundle) {
        createDialogBundle(outBundle);
    }
}
