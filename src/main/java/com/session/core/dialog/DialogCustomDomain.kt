/*
 * Dialog that edits the stored API domain and then restarts the app with it. getContentView builds
 * the editor and fills it from Core.customDomain. The OK button added in init reads that editor,
 * so it must fire only after the content view exists. On OK the dialog hides, saves the domain,
 * sets the test-domain flag, clears the "db" user cache and launches CoreStarter.Splash.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.notEmpty
import com.session.core.ui.UIEditor
import com.session.core.utils.CoreStarter
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.shorts.LPR
import java.util.Locale

class DialogCustomDomain(context: Context) : AbstractTitleDialogView(context) {
    /**
     * This is nullable because it is created in getContentView, not in the constructor, and the OK
     * handler dereferences it with !!.
     */
    private var editor: UIEditor? = null

    init {
        title = "Домен"
        // Кнопка сохранения (OK)
        addTextButton(AppResources.getStr("ok").uppercase(Locale.getDefault())).click {
            hide()
            val url = editor!!.text.toString().notEmpty()

            // The domain and flag are saved before the cache is cleared and the splash starts, so
            // the restart sees the new values.
            Core.customDomain.save(url)
            Core.testDomain.save(true)
            Core.cleanUserCache(tag = "db")

            CoreStarter.Splash(context)
        }
    }

    override fun getContentView(): View
    {
        // Создаем основной контейнер с возможностью позиционирования
        val content = RelativeLayout(context)
        editor = UIEditor(context).also {
            content.addView(
                it, LPR.create(AppConst.HeightEditor)
                    .margins(Dimens.d16, 0, Dimens.d16)
                    .get()
            )
            it.setHintText("Домен")
            it.setupAccentColors()
            // Whenever the field becomes empty, the watcher puts the default URL back, so the
            // field does not stay blank.
            it.addTextWatcher { text ->
                // Если введенный текст станет пустым, восстанавливаем дефолтный URL
                if (text.toString().notEmpty() == null) {
                    it.setText("http://api.service.example")
                }
            }
            // Устанавливаем текущий сохраненный домен или пустую строку
            it.setText(Core.customDomain.get()?.trim() ?: "")
        }

        return content // Возвращаем контейнер, который разместится как content view
    }

    /**
     * The dialog can be dismissed without saving, which leaves the stored domain unchanged.
     */
    override fun isCancelable(): Boolean = true

    override fun createDialogBundle(b: Bundle) {
        // Реализация не требуется
    }

    override fun setDialogBundle(b: Bundle) {
        // Реализация не требуется
    }
}
