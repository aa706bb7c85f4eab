/*
 * Dialog that fills the %d and %s placeholders of a URL one at a time and then opens it. Each
 * button press substitutes the entered text for the first remaining placeholder, refreshes the
 * preview TextView and switches the editor to numeric or text input for the next placeholder. When
 * no placeholder is left, it hands the URL to callbackUrl, or to Urls.runAnyUrl if no callback is
 * set, and hides. An automatic delayed press after attaching sets up the first placeholder without
 * substituting anything.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.notEmpty
import com.session.core.ui.UIEditor
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.KeyboardUtil
import com.garraria.shorts.LPR

class DialogEditUrl(
    context: Context,
    private var url: String,
    title: String? = null,
    private val removeSpecialSymbols: Boolean = false,
    private val callbackUrl: ((String) -> Unit)? = null
) : AbstractTitleDialogView(context) {
    /**
     * Both views are created in getContentView, and init already reads text through
     * setCurrentUrlText, so getContentView must have run before the init block.
     */
    private lateinit var text: TextView
    private lateinit var editText: UIEditor
    private val button = addTextButton("ДАЛЕЕ")
    init {
        setCurrentUrlText()
        this.title = title ?: "InAppUrl Editor"
        button.click {
            val textToSet: String? = editText.text.toString().notEmpty()
            if (textToSet != null)
                // Only the first %d or %s is replaced, whichever comes first, and
                // escapeReplacement keeps any $ or \ in the input literal. For example,
                // "a/%d/b/%s" with input 42 becomes "a/42/b/%s", so the next input is text. Empty
                // input leaves url unchanged and only re-evaluates the input type.
                url = url.replaceFirst(Regex("%[ds]"), Regex.escapeReplacement(textToSet))
            editText.setText("")
            setCurrentUrlText()

            val urlIndexD = url.indexOf("%d")
            val urlIndexS = url.indexOf("%s")
            if (urlIndexD >= 0 && urlIndexS >= 0) {
                // Если оба шаблона присутствуют — выбираем редактор в зависимости от их позиций.
                if (urlIndexD > urlIndexS)
                    editText.inputType = InputType.TYPE_CLASS_TEXT // Сначала %s, затем %d -> текстовый
                else
                    editText.inputType = InputType.TYPE_CLASS_NUMBER // Сначала %d, затем %s -> числовой
            }
            else if (urlIndexD >= 0) {
                editText.inputType = InputType.TYPE_CLASS_NUMBER  // Различные варианты числовых полей (e.g., TYPE_NUMBER_FLAG_DECIMAL для ввода дробных или TYPE_NUMBER_FLAG_SIGNED для знаковых значений)
            }
            else if (urlIndexS >= 0)
                editText.inputType = InputType.TYPE_CLASS_TEXT
            // Если ни одно условие не сработало — запускаем URL.
            else {
                // A non-null callback returns Unit, which is not null, so runAnyUrl runs only when
                // callbackUrl is null.
                callbackUrl?.invoke(url) ?: Urls.runAnyUrl(context, url)
                hide()
            }
        }
    }

    private fun setCurrentUrlText()
    {
        // With removeSpecialSymbols set, "a/%d/b/%s" is shown as "a//b/", while url itself keeps
        // its placeholders.
        text.text = if (removeSpecialSymbols) url.replace("%s", "").replace("%d", "") else url
    }

    override fun getContentView(): View {
        // Вертикальный LinearLayout для текста и редактора
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        text = TextView(context).also { it ->
            it.gravity = Gravity.CENTER_HORIZONTAL
            PaintsSessia.SetBlack(it, 14)
        }
        content.addView(text, LPR.createMW().margins(Dimens.d16, Dimens.d5, Dimens.d16).get())
        // Редактор значения, подставляемого вместо %d/%s
        editText = UIEditor(context).also {
            it.setupGrayFormColors()
            it.setSingleLine(false)
            // The keyboard action key runs the same step as the button.
            it.setNextAction(false) { button.performClick() }
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        content.addView(editText, LPR.create(AppConst.HeightEditor).margins(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10).get())
        return content
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After 350 ms, this press with an empty editor only sets the input type for the first
        // placeholder, or opens the URL and hides at once if it has none, and then the keyboard is
        // opened.
        postDelayed({
            button.performClick()
            KeyboardUtil.Open(editText)
        }, 350)
    }

    /**
     * No state is kept across bundles, so progress through the placeholders is not restored.
     */
    override fun createDialogBundle(bundle: Bundle?) {}

    override fun setDialogBundle(bundle: Bundle?) {}

}
