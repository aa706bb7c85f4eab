package com.session.core.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import com.session.core.ui.shell.UIShellIconBack
import com.session.core.utils.CoreStarter
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.image.ImageLoader
import com.garraria.image.LoaderImageView

/**
 * One photo full screen; its url comes as the ARGS extra.
 */
class ActivityImage : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getSerializableExtra(CoreStarter.ARGS) as? String
        if (url == null) {
            finish()
            return
        }
        val root = RelativeLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val image = LoaderImageView(this)
        root.addView(image, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        ImageLoader.Load(image, url)
        root.addView(UIShellIconBack(this).apply { setOnClickListener { finish() } },
            RelativeLayout.LayoutParams(UIShellIconBack.widthConst, Dimens.d50).apply { topMargin = Display.topPadding })
        setContentView(root)
    }
}
