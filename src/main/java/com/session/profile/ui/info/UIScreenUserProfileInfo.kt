/*
 * Shows a user's profile info as a list built from the cached profile response. The custom list
 * function turns the response into a place and date row, an optional rating item, and a contacts
 * block of phones, email and contract number. On the user's own profile it then appends plugin
 * sections. These come from IMySessiaPlugin implementations found through Helpers plus four
 * built-in plugins, grouped by title. Groups are ordered by their smallest sort, then plugins by
 * their own sort. Plugins found through Helpers are attached and detached with the window, again
 * only on the own profile.
 */
package com.session.profile.ui.info

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppType
import com.session.core.LegalDocs
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemBigTitle
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.IScreenMySessia
import com.session.core.interfaces.IScreenUserProfileInfo
import com.session.core.interfaces.IUserProfileInfoPlugin
import com.session.core.interfaces.connectCTabs
import com.session.core.interfaces.getApi
import com.session.core.interfaces.openCTabs
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.utils.UserHelper
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.DeviceInfo
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import kotlin.math.min

@SuppressLint("ViewConstructor")
class UIScreenUserProfileInfo(
    context: Context,
    private val userId: Int?
) : BaseScreen(context), IScreenUserProfileInfo, IScreenMySessia {

    companion object {
        /**
         * Runs once at class initialisation; the IsRegistered check stops the subtype being
         * registered twice.
         */
        init {
            // Registers the list item view for the user's place and date row
            if (!ListVisualizer.IsRegistered("SubtypeProfileItemUserPlaceDate")) {
                ListVisualizer.Register("SubtypeProfileItemUserPlaceDate") { UIItemUserPlaceDate(it) }
            }
        }
    }

    override fun getTitle(): CharSequence
        = "user_profile_info".str

    /**
     * Declared before the init block, so it already exists when init configures it.
     */
    override val listView: UISessionRequestRecycle = getUIRecycle()

    /**
     * All found implementations are attached and detached, but only the first contributes a
     * section.
     */
    private val pluginsInfo = Helpers.plugins(
        IUserProfileInfoPlugin::class.java)
    private val pluginsMySessia = Helpers.plugins(com.session.core.interfaces.IMySessiaPlugin::class.java)

    /**
     * These four built-in plugins are grouped together with the found ones each time the list is
     * built.
     */
    private val pluginMain = AdditionalOptionsPlugin()

    private val pluginMainEnd = ExitPlugin()

    private val pluginSecurity = SecurityPlugin(context)

    /**
     * Built-in "about" section with sort 100, listing the app version and two legal documents.
     */
    private val pluginAbout = object : com.session.core.interfaces.IMySessiaPlugin() {
        override val title: String
            get() = "about_app".str
        override val sort: Int
            get() = 100

        override fun getOptions(list: ArrayList<Any>) {
            val doc = LegalDocs()
            // The "%@" placeholder becomes name and code, e.g. "1.2.3 (45)" for name 1.2.3 and
            // code 45.
            val str = AppResources.getStr("app_version").replace(
                "%@",
                "${DeviceInfo.appVersionName} (${DeviceInfo.appVersionCode})"
            )

            // Passed a null listener, unlike the document rows below.
            list.add( DataItemOption(str, null))

            list.add( DataItemOption(doc.policy.title) {
                // Opens in custom tabs, which the init block connects through connectCTabs.
                openCTabs(doc.policy.link)
            })
            list.add( DataItemOption(doc.agreement.title) {
                openCTabs(doc.agreement.link)
            })
        }
    }

    /**
     * True when no userId is given or it matches the cached profile id. With a userId but no
     * cached profile, the comparison with null is false.
     */
    private val isMyUser = if (userId != null) userId == RequestProfile.cacheData?.id else true

    init {
        connectCTabs()
        // If the request isn't a SimpleRequestDynamic or has no cached data, data is null and the
        // list comes back empty.
        listView.setCustomGetListFunction { request, args ->
            val data = (request as? SimpleRequestDynamic)?.getCacheData(*args) as DataResultDynamic?
            val list = ArrayList<Any>()
            if (data != null) {
                var index = 0
                val phones = ArrayList<String>()

                var needMargin = false

                // Adds a spacer only when forced or when needMargin is set, then clears the flag.
                // index increments so each spacer gets its own id.
                fun addPaddingSpace(force: Boolean = false, space: Int = Dimens.d5) {
                    if (needMargin || force) {
                        list.add(DataItemSpace(index++, space, 0))
                        needMargin = false
                    }
                }
                addPaddingSpace(true, Dimens.d16)
                // Uses the subtype registered in the companion object and copies country, city and
                // created_date from the response.
                list.add(DataResultDynamic.DataItemDynamic().apply {
                    subtype = "SubtypeProfileItemUserPlaceDate"
                    setJSONObject(data.getJSONObject(null, "country"), "country")
                    setJSONObject(data.getJSONObject(null, "city"), "city")
                    setString(data.getString(null, "created_date"), "created_date")
                })

                // Needs both the client app and an account.rating value. If Helpers has no
                // IRatingSessiaHelper, no item is added.
                if (AppType.current.isClient() && data.getString(null, "account", "rating") != null) {
                    addPaddingSpace()
                    Helpers.get(IRatingSessiaHelper::class.java)?.getGlobalRatingTypeItem(args, Dimens.d8)?.let { item ->
                        list.add(item)
                    }
                }

               // Phones with a null number are skipped.
               data.itterate("user_phones") {
                    it.getString(null, "phone_number")?.let { phones.add(it) }
                }

                val email = data.getString(null, "email")
                val contractNumber = data.getString(null, "account", "member_id")

                // The contacts block is shown when at least one of email, contract number or
                // phones is present.
                if (!email.isNullOrBlank() || !contractNumber.isNullOrBlank() || phones.isNotEmpty()) {
                    list.add(DataItemBigTitle("contacts".str, 0))

                    // Phone rows use their list position (0, 1, …) as id. Only on the own profile
                    // does tapping one show the change_phone_message dialog.
                    phones.forEachIndexed { index, phone ->
                        if (isMyUser) {
                            list.add(DataItemUserInfoV2(
                                index, "ic_profile_info_phone_svg",
                                "phone".str, phone,
                            ) {
                                DialogMessage.show(context, "warning".str, "change_phone_message".str)
                            })
                        } else {
                            list.add(DataItemUserInfoV2(
                                index,
                                "ic_profile_info_phone_svg",
                                "phone".str,
                                phone,
                            ))
                        }
                    }

                    // Uses fixed id 10. On the own profile, tapping opens /profile with the email
                    // field focused.
                    if (email != null) {
                        if (isMyUser) {
                            list.add(DataItemUserInfoV2(
                                10,
                                "ic_profile_info_email_svg",
                                "email".str,
                                email,
                            ) {
                                "/profile?focus=email".runUrl()
                            })
                        } else {
                            list.add(DataItemUserInfoV2(
                                10,
                                "ic_profile_info_email_svg",
                                "email".str,
                                email,
                            ))
                        }
                    }

                    // Uses fixed id 40 and has no tap action.
                    if (contractNumber != null) {
                        list.add(DataItemUserInfoV2(
                            40,
                            "profile_qr_svg",
                            "contract_number".str,
                            contractNumber
                        ))
                    }

                    // Only the first and last info rows are flagged. With a single row, that same
                    // item gets both flags.
                    list.firstOrNull { it is DataItemUserInfoV2 }?.let {
                        (it as DataItemUserInfoV2).setFirstItem(true)
                    }
                    list.lastOrNull { it is DataItemUserInfoV2 }?.let {
                        (it as DataItemUserInfoV2).setLastItem(true)
                    }
                }

                if (isMyUser) {
                    // Only the first IUserProfileInfoPlugin adds a title and options.
                    pluginsInfo.firstOrNull()?.let { plugin ->
                        list.add(DataItemBigTitle(plugin.title, 0))
                        plugin.getOptions(list)
                    }
                }

                if (isMyUser) {
                    val arr = ArrayList<Any>()

                    // Merges plugins with the same title into one PluginGroup. The group sort is
                    // the smaller of the plugin's sort and the group's current sort, so plugins
                    // sorted 0 and 1000 give a group sort of at most 0.
                    fun addPlugin(
                        map: HashMap<String, PluginGroup>,
                        plugin: com.session.core.interfaces.IMySessiaPlugin
                    ) {
                        val key = plugin.title
                        val group = map[key] ?: PluginGroup()
                        group.title = key
                        group.sort = min(plugin.sort, group.sort)
                        (group.plugins ?: ArrayList<com.session.core.interfaces.IMySessiaPlugin>().apply {
                            group.plugins = this
                        }).add(plugin)
                        map[key] = group
                    }

                    // HashMap iteration order doesn't matter for differing sorts, since groups are
                    // sorted next. Groups with equal sort have no fixed order.
                    val plugins = HashMap<String, PluginGroup>()
                    pluginsMySessia.forEach { plugin ->
                        addPlugin(plugins, plugin)
                    }

                    // Built-ins are added after the found plugins; the stable sort keeps this
                    // insertion order among plugins with equal sort inside a group.
                    addPlugin(plugins, pluginMain)
                    addPlugin(plugins, pluginMainEnd)
                    addPlugin(plugins, pluginAbout)
                    addPlugin(plugins, pluginSecurity)

                    // Each group adds a big title, then every member plugin appends its own
                    // options in sort order.
                    plugins.values.sortedWith(SectionSortComparator()).forEach { group ->
                        arr.add(DataItemBigTitle(AppResources.getStr(group.title), 0))
                        group.plugins?.sortedWith(PluginSortComparator())?.forEach { plugin ->
                            plugin.getOptions(arr)
                        }
                    }

                    // Plugin sections always come after the contacts block.
                    list.addAll(arr)
                }
            }
            list
        }
        // Loads the profile for userId, or for the cached own id when none is given; that id is
        // null if nothing is cached.
        listView.setData(getApi().userApi.profile, userId ?: RequestProfile.cacheData?.id)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching is limited to the own profile, matching where plugin sections are shown.
        // Built-in plugins are never attached.
        if (isMyUser) {
            pluginsInfo.forEach { plugin -> plugin.onAttach(this) }
            pluginsMySessia.forEach { plugin -> plugin.onAttach(this) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors onAttachedToWindow so each attached plugin is detached.
        if (isMyUser) {
            pluginsInfo.forEach { plugin -> plugin.onDetach() }
            pluginsMySessia.forEach { plugin -> plugin.onDetach() }
        }
    }

    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay?
        get() = "my_sessia".overlayByAppData()

    override fun setupList() {
        // Rebuilds the adapter, which reruns the custom list function above.
        listView.reloadAdapter()
    }

    /**
     * A screen opened with the user's own id still gets the /user/<id>/info form.
     */
    override fun getInAppUrl(): String
        = if (userId == null) "/user/info" else "/user/$userId/info"

    override fun getIcons(): ArrayList<DataShellIcon> {
        val arr = ArrayList<DataShellIcon>()
        // The add-user icon appears only for the own-profile form (no userId) and only when
        // multiple users are available. It opens the user list.
        if (userId == null) {
            if (UserHelper.hasMultiUser.get() as Boolean) {
                arr.add(DataShellIcon("ic_chat_add_v2_svg") { _ ->
                    UserHelper.showUserList(context, true)
                }.apply {
                    svgScale = 2.0
                })
            }
        }
        return arr
    }
}
