/*
 * Builds and shows a message dialog as a vertical column: an image area with a plain image view
 * and a circle image laid over it, a centred body text and a bottom spacer. Buttons are added from
 * (text, listener) pairs, and each button runs its listener and then hides the dialog. The static
 * show helpers create the dialog, fill it through setMessageInternal and show it. The chained
 * setters switch the image area between its two image views, add custom or scrollable views, or
 * change cancelability and spacing; the ones that touch views work on those made in
 * getContentView.
 */
package com.session.core.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.session.core.ui.ResourceImageView;
import com.session.core.ui.UICircleImage;
import com.session.core.utils.LinearLayoutUtils;
import com.garraria.AppResources;
import com.garraria.CharsStyler;
import com.garraria.Dimens;
import com.garraria.Paints;
import com.garraria.image.ResourceBitmapCache;
import com.garraria.shorts.LPL;
import com.garraria.shorts.LPR;

import org.jetbrains.annotations.NotNull;

public class DialogMessage extends AbstractTitleDialogView{
    private static int symbolLimitForMedium = 50;

    public DialogMessage(Context context) {
        super(context);
        // Medium width is applied to every instance before any content or buttons are set.
        setWidthStyle(DialogWidth.Medium);
    }

    /**
     * Returned by isCancelable(); it stays false until setMessage or setCancelable writes it.
     */
    boolean isCancelable = false;

    // args holds pairs of (button text, click listener); a null text adds a close button
    private DialogMessage setMessageInternal(CharSequence title, CharSequence body, boolean isCancelable,
                                                           Object... args){
        this.isCancelable = isCancelable;
        // args must alternate a CharSequence label and a View.OnClickListener, so its length must
        // be even; for example ("YES", l1, "CANCEL", null) adds two buttons in that order.
        for (int i = 0; i < args.length; i+=2) {
            CharSequence buttonString = (CharSequence) args[i];
            final View.OnClickListener onClickButton = (View.OnClickListener) args[i + 1];
            if(buttonString == null) {
                // Either listener may be null, and the wrapper still hides the dialog after
                // running it, so every button closes the dialog.
                addCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickButton!=null)
                            onClickButton.onClick(v);
                        DialogMessage.this.hide();
                    }
                });
            }
            else {
                addTextButton(buttonString).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickButton!=null)
                            onClickButton.onClick(v);
                        DialogMessage.this.hide();
                    }
                });
            }
        }

        setTitle(title);
        // This uses the textView built in getContentView. A null body hides the text view so no
        // empty gap is left, and a later non-null body shows it again.
        if(body == null)
            textView.setVisibility(View.GONE);
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(body);
        }

        return this;
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence text){
        return show(context, title, text, false);
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence text, boolean imOk){
        final DialogMessage dialog = new DialogMessage(context);
        // The label is the localized "ok" string upper-cased. imOk is passed as isCancelable, so
        // the three-argument overload gives a dialog that is not cancelable.
        dialog.setMessage(title, text, imOk, AppResources.getStr("ok").toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });
        dialog.show();
        return dialog;
    }

    public static DialogMessage showNoButton(Context context, CharSequence title, CharSequence text){
        // No button pairs are passed, so the dialog has no buttons, and this form defaults to
        // cancelable.
        return showNoButton(context, title, text, true);
    }

    public static DialogMessage showNoButton(Context context, CharSequence title, CharSequence text, boolean imOk){
        DialogMessage dialog = new DialogMessage(context);
        dialog.setMessageInternal(title, text, imOk);
        dialog.show();
        return dialog;
    }

    public static DialogMessage showAreUSureDialog(
            Context context, String bottomString, CharSequence stringToBold, final View.OnClickListener callbackYES) {
        final DialogMessage dialog = new DialogMessage(context);
        CharsStyler boldString = CharsStyler.create();
        // With a name, the body reads "<bottomString>: <name in bold>" on its own line, followed
        // by the localized are_u_sure text; without a name, only the are_u_sure line is shown.
        if (stringToBold != null){
            boldString.append(bottomString+": ").appendBold(stringToBold).append("\n");
        }

        boldString.append(AppResources.getStr("are_u_sure"));

        // The confirm button is bottomString upper-cased and runs callbackYES. The cancel button
        // has a null listener, so it only hides the dialog.
        dialog.setMessage(AppResources.getStr("warning"), boldString.get(),
                true,
                bottomString.toUpperCase(), callbackYES,
                AppResources.getStr("cancel").toUpperCase(), null);
        dialog.show();
        return dialog;
    }

    public static DialogMessage showAreUSureDialog(
            Context context, String bottomString, CharSequence stringToBold, String buttonText, final View.OnClickListener callbackYES) {
        final DialogMessage dialog = new DialogMessage(context);
        CharsStyler boldString = CharsStyler.create();
        if (stringToBold != null){
            boldString.append(bottomString+": ").appendBold(stringToBold).append("\n");
        }

        boldString.append(AppResources.getStr("are_u_sure"));

        // The body is built the same way as in the overload above, but the confirm label comes
        // from buttonText instead of bottomString.
        dialog.setMessage(AppResources.getStr("warning"), boldString.get(),
                true,
                buttonText.toUpperCase(), callbackYES,
                AppResources.getStr("cancel").toUpperCase(), null);
        dialog.show();
        return dialog;
    }

    public static DialogMessage showAreUSureDialog2(Context context, CharSequence text, CharSequence buttonText, final View.OnClickListener callbackYES){
        final DialogMessage dialog = new DialogMessage(context);
        CharsStyler boldString = CharsStyler.create();
        boldString.append(text);
        boldString.append("\n");
        boldString.append(AppResources.getStr("are_u_sure"));

        // A null buttonText falls back to the body text itself as the confirm label.
        if(buttonText==null)
            buttonText = text;

        dialog.setMessage(AppResources.getStr("warning"), boldString.get(), true, buttonText.toString().toUpperCase(), callbackYES,
                AppResources.getStr("cancel").toUpperCase(), null);
        dialog.show();
        return dialog;
    }

    public static DialogMessage showDeleteDialog(Context context, final View.OnClickListener onButtonClick){
        return showDeleteDialog(context, null, onButtonClick);
    }

    public static DialogMessage showDeleteDialog(Context context, CharSequence nameToDelete, final View.OnClickListener onButtonClick){
        // The localized delete label serves both as the prefix before the bold name and as the
        // confirm button text. A null nameToDelete leaves only the are_u_sure line.
        return showAreUSureDialog(context, AppResources.getStr("dialog_bt_delete"), nameToDelete, onButtonClick);
    }

    public DialogMessage setImageFrameHeight(int height) {
        // Replaces the frame's layout params with full width, the given height and horizontal
        // centring.
        frameImage.setLayoutParams(LPL.create(LPL.MATCH, height).gravity(Gravity.CENTER_HORIZONTAL).get());
        return this;
    }

    /**
     * An image view that, when resizable, derives its own height from the current bitmap's aspect
     * ratio.
     */
    public static class DialogImageLayout extends ResourceImageView{
        public DialogImageLayout(Context context) {
            super(context);
        }

        boolean isResizable = false;
        /**
         * The bitmap is tracked here because onMeasure needs its size.
         */
        Bitmap bitmap;
        Drawable drawable;

        @Override
        public void Set(Bitmap bitmap, boolean crop) {
            this.bitmap = bitmap;
            drawable = null;
            // The crop parameter is not read: resizable mode always crops, and otherwise the view
            // keeps its current isCrop() setting. requestLayout makes onMeasure recompute the
            // height for the new bitmap.
            super.Set(bitmap, isResizable ? true : isCrop());
            if(isResizable)
                requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if(isResizable) {
                int size = MeasureSpec.getSize(widthMeasureSpec);
                if(bitmap!=null) {
                    // The height follows the bitmap's aspect ratio at the measured width, capped
                    // at a square. For width 600, a 400x300 bitmap gives 450, while a 200x400
                    // bitmap gives 1200, which is capped to 600. Writing into the layout params
                    // assumes a RelativeLayout parent, as frameImage is.
                    int height = Math.min(bitmap.getHeight()*size/ bitmap.getWidth(), size);
                    ((RelativeLayout.LayoutParams) getLayoutParams()).height = height;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
                else{
                    ((RelativeLayout.LayoutParams) getLayoutParams()).height = 0;
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            }
            else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);

            // Keeps bitmap in step with drawables that are set directly, so resizable measuring
            // sees them. A drawable that is not a BitmapDrawable leaves bitmap null, and the view
            // then measures to zero height in resizable mode.
            if(drawable instanceof BitmapDrawable)
                this.bitmap = ((BitmapDrawable) drawable).getBitmap();
            else {
                bitmap = null;
                this.drawable = drawable;
            }
        }

        public void setResizable(boolean resizable) {
            isResizable = resizable;
        }
    }

    /**
     * These views are created in getContentView, and the setters below dereference them, so they
     * depend on the content view having been built.
     */
    RelativeLayout frameImage;
    DialogImageLayout imageLayout;
    UICircleImage circleImage;

    TextView textView;
    public LinearLayout linearLayout;

    /**
     * Overloads for one, two or three buttons; each passes its pairs straight to
     * setMessageInternal.
     */
    public DialogMessage setMessage(CharSequence title, CharSequence text, boolean isCancelable, CharSequence buttonText, View.OnClickListener callback){
        return setMessageInternal(title, text, isCancelable, buttonText, callback);
    }

    public DialogMessage setMessage(CharSequence title, CharSequence text, boolean isCancelable, CharSequence buttonText, View.OnClickListener callback, CharSequence button2Text, View.OnClickListener callback2){
        return setMessageInternal(title, text, isCancelable, buttonText, callback, button2Text, callback2);
    }

    public DialogMessage setMessage(CharSequence title, CharSequence text, boolean isCancelable, CharSequence buttonText, View.OnClickListener callback, CharSequence button2Text, View.OnClickListener callback2, CharSequence button3Text, View.OnClickListener callback3){
        return setMessageInternal(title, text, isCancelable, buttonText, callback, button2Text, callback2, button3Text, callback3);
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence text, boolean isCancelable, String buttonText, View.OnClickListener callback){
        // Here the caller's callback is the button's only action apart from the automatic hide.
        final DialogMessage dialog = new DialogMessage(context);
        dialog.setMessage(title, text, isCancelable, buttonText, callback);
        dialog.show();
        return dialog;
    }

    public static DialogMessage show(Context context, CharSequence title, CharSequence text, boolean isCancelable, String buttonText, View.OnClickListener callback, String button2Text, View.OnClickListener callback2){
        final DialogMessage dialog = new DialogMessage(context);
        dialog.setMessage(title, text, isCancelable, buttonText, callback, button2Text, callback2);
        dialog.show();
        return dialog;
    }

    public DialogMessage deleteImageBlock() {
        // Detaches the whole image area, although the image fields still refer to the detached
        // views.
        linearLayout.removeView(frameImage);
        return this;
    }

    @Override
    public View getContentView() {
        // Children are added top to bottom: image frame, body text, spacer. Views added later by
        // addCustomView or addScrollableString therefore go below the spacer.
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        {
            frameImage = new RelativeLayout(getContext());
            imageLayout = new DialogImageLayout(getContext());
            // The image view starts with a default resource, which stays until one of the image
            // setters replaces it.
            imageLayout.setResource("baba_lucky_png", false);
            frameImage.addView(imageLayout, LPR.create(Dimens.d250, Dimens.d180).center().get());

            circleImage = new UICircleImage(getContext());
            // The circle image sits over the plain image in the same centred frame; the image
            // setters show only one of the two at a time.
            frameImage.addView(circleImage, LPR.create(Dimens.d160, Dimens.d180).center().get());
        }

        linearLayout.addView(frameImage, LPL.createMW().gravity(Gravity.CENTER_HORIZONTAL).get());

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        Paints.SetText(textView, "OpenSans-Regular.ttf", 16, Color.BLACK);
        linearLayout.addView(textView, LPL.createMW().margins(Dimens.d30, Dimens.d10, Dimens.d30)
                .gravity(Gravity.CENTER_HORIZONTAL).get());

        // The spacer is kept in a field so that removeBottomSpace can hide it.
        bottomSpace = LinearLayoutUtils.addSpace(linearLayout, Dimens.d5);
        return linearLayout;
    }

    public DialogMessage setImageBitmap(Bitmap bitmap){
        // Showing a plain image clears and hides the circle image; setCircleImage does the
        // reverse.
        imageLayout.Set(bitmap, false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setImage(Integer imageId){
        // The id is resolved to a bitmap through ResourceBitmapCache, which then goes through
        // DialogImageLayout.Set.
        imageLayout.Set(ResourceBitmapCache.get(imageId), false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setFillImage(){
        // Turns on aspect-ratio sizing in DialogImageLayout.onMeasure and replaces the layout
        // params set in getContentView.
        imageLayout.setResizable(true);
        imageLayout.setLayoutParams(LPR.create(Dimens.d160).get());
        return this;
    }

    public DialogMessage setCircleImage(Bitmap bitmap){
        imageLayout.Clear();
        circleImage.setVisibility(View.VISIBLE);
        circleImage.Set(bitmap, true);
        return this;
    }

    public DialogImageLayout getImageView() {
        return imageLayout;
    }

    public RelativeLayout getImageFrame() {
        return frameImage;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public DialogMessage setImageResource(String resource){
        imageLayout.setResource(resource, false);
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    public DialogMessage setImageResource(String resource, int height){
        imageLayout.setResource(resource, false);
        // Gives the image a fixed d240 width and the caller's height, centred, replacing the
        // params from getContentView.
        imageLayout.setLayoutParams(LPR.create(Dimens.d240, height).center().get());
        circleImage.Clear();
        circleImage.setVisibility(View.GONE);
        return this;
    }

    /**
     * Neither bundle hook stores or reads anything for this dialog.
     */
    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public void handle(@NotNull Integer id, Object data) {
        super.handle(id, data);
    }

    /**
     * Writes the same field as setMessage, so whichever of the two is called last decides the
     * result.
     */
    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return isCancelable;
    }

    View bottomSpace;
    public DialogMessage removeBottomSpace() {
        // The spacer is hidden rather than removed, and setHasButtonsMargin(false) also turns off
        // the buttons margin.
        bottomSpace.setVisibility(View.GONE);
        setHasButtonsMargin(false);
        return this;
    }

    public DialogMessage addCustomView(View view, int height){
        // Appended after the spacer, with the given height and d10 margins on both sides.
        linearLayout.addView(view, LPL.create(height).margins(Dimens.d10, 0, Dimens.d10).get());
        return this;
    }

    public DialogMessage addCustomView(View view, DialogBuilderStyle style){
        if(style.background != null)
            view.setBackground(style.background);

        // Per-side values take precedence over the shared side value. For example, side 10, left
        // null and right 4 give a left margin of 10 and a right margin of 4, with top and bottom
        // used as given.
        linearLayout.addView(view, LPL.create(style.layout.height).margins(
                style.layout.left != null ? style.layout.left : style.layout.side, style.layout.top,
                style.layout.right != null ? style.layout.right : style.layout.side, style.layout.bottom).get());
        return this;
    }

    public DialogMessage addScrollableString(CharSequence text, int height) {
        // A new local TextView shadows the body field, so the dialog's main text is left as it is.
        // The ScrollView gets the fixed height, so longer text scrolls inside it.
        TextView textView = new TextView(getContext());
        Paints.SetText(textView, "OpenSans-Regular.ttf", 16, Color.BLACK);
        textView.setText(text);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(textView);
        linearLayout.addView(scrollView, LPL.create(height).margins(Dimens.d10, 0, Dimens.d10).get());
        return this;
    }

    @Override
    public DialogMessage setCloseCallback(ICloseCallback callback) {
        super.setCloseCallback(callback);
        return this;
    }
}
