/*
 * Builds a form screen that either adds a staff member (no employeeId) or edits and deletes an
 * existing one (employeeId set). Both modes load roles, countries, personal stores and community
 * settings; edit mode also loads the employee record and seeds the selected role, stores,
 * communities and store-chat flag from it. All views are stacked in one vertical layout. Each
 * selection section is a title view followed directly by a run of UIItemCheck rows, which are
 * rebuilt in place, reused and returned to the activity's view cache. In add mode, a debounced
 * phone check and a 3-second polling service must mark the phone's user valid before roles and the
 * sections after them appear; the save button then posts an add or a put request.
 */
package com.session.staff.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.UIButtonGradientSmallSmall
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataItemCheck
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.drawable.DrawableBusinessGradient
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getChildren
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.measureSpec
import com.session.core.extensions.removeFromParent
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.str
import com.session.core.extensions.visible
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.session.core.interfaces.IPostsHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.getPartnerRegistrationOpt
import com.session.core.toContent
import com.session.core.ui.UICheckBox
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getSecondUIButton
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.BitmapHelper
import com.session.core.utils.Language
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.PhoneUtils
import com.garraria.AbstractActivity
import com.garraria.AnimationUtils
import com.garraria.CharsStyler
import com.garraria.IntervalService as CheckService
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.FormHashCalculator
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.FiveRequest
import com.garraria.updater.FourRequest
import com.garraria.updater.Request
import com.garraria.updater.bool
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The value of employeeId sets the mode for the screen's whole life: null means add mode with a
 * phone lookup, and any value means edit mode with a delete button and a five-request load.
 */
@SuppressLint("ResourceType")
@Keep
class UIScreenEmployeeEdit(
    context: Context,
    val employeeId: Int? = null,
) : BaseScreen(context) {

    /**
     * Every section is a direct child of this layout. Section code finds its rows by their
     * position in this layout, so rows must stay immediately after their title view.
     */
    val linear = getUILinear().apply {
        setPadding(0, 0, 0, Dimens.d16)
    }

    private val header by lazy(HeaderProvider(context, this))

    /**
     * On first access the spinner is appended to linear. Lazily built views therefore take their
     * place in the layout in the order they are first touched.
     */
    private val spinnerCountry by lazy {
        UISpinner(context).apply {
            setHintText("country".str)
            setupTheme(UIEditor.Theme.TITLEHINTACCENT)
            linear.addView(
                this,
                LPL.createMW().margins(Dimens.d32, Dimens.d16, Dimens.d32, 0).get()
            )
            gravity = Gravity.CENTER
            click(SpinnerCountryClick(context, this@UIScreenEmployeeEdit))
        }
    }

    /**
     * In add mode this is chosen once, when the first load arrives while it is still null. Its
     * mask and minimum length drive the phone editor through setupCurrentCountry.
     */
    var currentCountry: DataCountries.DataCountry? = null

    private val editorPhone by lazy(PhoneEditorProvider(context, this))
    val progressPhone by lazy(ProgressPhoneProvider(context))
    val textRegister by lazy(TextRegisterFactory(context, this))
    val textPhoneStatus by lazy(TextPhoneStatusFactory(context))

    val textPhoneBeforeHeader by lazy(TextPhoneBeforeHeaderFactory(context))
    private val titleRoles by lazy(TitleRolesFactory(context, this))
    private val titleMarkets by lazy(TitleMarketsFactory(context, this))
    private val titleCommunities by lazy(TitleCommunitiesFactory(context, this))
    private val textCreateCommunity by lazy(CreateCommunityButtonProvider(context, this))
    private val titleAdditional by lazy(TitleAdditionalFactory(context, this))

    /**
     * Backs the single store-chat row. Only value changes; the row's id stays 0.
     */
    private val dataStoreChatCheckbox = DataItemCheck(0, "staff_store_chat".str, false)
    private val storeChatCheckbox by lazy(StoreChatCheckboxProvider(context, this))
    private var isStoreChatValue: Boolean = false

    /**
     * A value of 0 means no role is selected. setupRoleSection then falls back to the first role
     * in dataRoles, and currentRole returns null.
     */
    private var currentRoleId: Int = 0
    /**
     * Looks up the selected role's item in dataRoles "items" on every read, so it is null until
     * dataRoles is loaded and a matching id exists.
     */
    private val currentRole: DataResultDynamic? get() {
        if (currentRoleId == 0) return null
        return dataRoles.searchItem("items") { item, _ -> item.getInteger(null, "id") == currentRoleId }
    }
    /**
     * Holds the hash of the country/phone pair last sent for checking, or 0 when no check is
     * pending or the input changed. runCheckUserAction compares against it so the same pair is not
     * checked twice in a row.
     */
    var tokenCheckUser = 0
    var isPhoneComplete = false
    val buttonSave = getUIButton().apply {
        setText("save".str)
        // Does nothing until a role is selected. A store list is sent only when the role's "store"
        // flag is true, and a community list only when its "community" flag is true; otherwise
        // null is sent.
        click {
            val role = currentRole ?: return@click
            val store = role.getBoolean(false, "store")
            val community = role.getBoolean(false, "community")
            val markets = if(store) currentMarketIds else null
            val communities = if(community) currentCommunityIds else null
            // The store-chat flag is sent as null for role id 4, matching setupAdditionalSection,
            // which hides the checkbox for that role.
            val storeChat = takeIf { currentRoleId != 4 }?.let { isStoreChatValue }
            // Add mode sends the country id and the phone with its mask formatting stripped. Edit
            // mode sends the employee id instead, because the phone cannot be changed there.
            if(employeeId == null){
                val phone = PhoneUtils.getClearPhone(editorPhone.getPatternText())
                api.companyApi.postStaffAdd.showProgress(Args(
                    currentCountry?.id,
                    phone,
                    currentRoleId,
                    markets,
                    communities,
                    storeChat,
                ), ButtonSaveCallbackOne)
            }
            else {
                api.companyApi.putStaff.showProgress(Args(
                    employeeId,
                    currentRoleId,
                    markets,
                    communities,
                    storeChat,
                ), ButtonSaveCallbackTwo)
            }
        }
    }

    /**
     * A fallback poll: when the phone spinner is showing but no check is pending (token 0), it
     * reposts the check immediately. removeCallbacks first prevents a second queued copy.
     */
    private val service = object : CheckService() {
        override fun process() {
            if (progressPhone.visibility == View.VISIBLE && tokenCheckUser == 0) {
                removeCallbacks(runCheckUser)
                post(runCheckUser)
            }
        }

        // This timeout is passed to start in onAttachedToWindow. Polling runs only while the
        // screen is attached.
        override fun getTimeout(): Int {
            return 3000
        }
    }

    /**
     * These are assigned only inside the request callbacks. The setup* methods read them, so they
     * must not run before the first result arrives.
     */
    private lateinit var dataRoles: DataResultDynamic
    private lateinit var dataCountries: DataCountries
    private lateinit var dataPersonalMarkets: DataResultDynamic
    private lateinit var dataCommunities: DataResultDynamic
    private var dataEmployee: DataResultDynamic? = null

    private var waitForPhoneUser: Boolean = false
    private val runCheckUser = Runnable { runCheckUserAction() }

    /**
     * Runs after the 800 ms debounce, from validatePhone, or from the polling service. It starts a
     * lookup only when a country is chosen and the phone is complete; otherwise it clears the
     * token and hides the spinner.
     */
    private fun runCheckUserAction(){
        val country = currentCountry
        val phone = PhoneUtils.getClearPhone(editorPhone.getPatternText())
        if (country != null && isPhoneComplete) {
            val i = FormHashCalculator.Get(country.id, phone)
            // The same country/phone hash as the last started check means that check is already
            // running or done, so no duplicate coroutine is launched.
            if (tokenCheckUser == i)
                return
            tokenCheckUser = i
            progressPhone.visible()
            launch {
                CheckUserCoroutine(country, phone, i, this@UIScreenEmployeeEdit).execute()
            }
        } else {
            tokenCheckUser = 0
            progressPhone.gone()
        }
    }

    /**
     * Selected store and community ids, sent on save. Each setup pass prunes them against the
     * loaded lists and may force-add the id when only one item exists.
     */
    private val currentMarketIds = HashSet<Int>()
    private val currentCommunityIds = HashSet<Int>()

    /**
     * Edit mode starts valid because the employee already exists. Add mode starts invalid, and
     * roles and the later sections stay hidden until the phone check marks the user valid.
     */
    var isValidUser = employeeId != null
    private var isFirstAnimSet = true
    /**
     * Cleared on detach. Later reloads after a re-attach then keep the user's unsaved role, store
     * and community choices instead of resetting them from the employee record.
     */
    private var needActualRole = true

    init {
        setBackgroundColor(Color.WHITE)
        if (employeeId != null) {
            setRequest(
                FiveRequest("RequestUIScreenEmployeeEdit",
                    api.companyApi.roles,
                    RequestCountries,
                    api.personalStoreApi.getPersonalStore,
                    Helpers.get(IPostsHelper::class.java)!!.communitySettingsRequest,
                    api.companyApi.getEmployee),
                Request.Args(Request.EmptyArgs,
                    Language.code(),
                    Request.EmptyArgs,
                    Request.EmptyArgs,
                    Args(employeeId))
            ) { it ->
                this.dataRoles = it.data1!!
                this.dataCountries = it.data2!!
                this.dataPersonalMarkets = it.data3!!
                this.dataCommunities = it.data4!!
                this.dataEmployee = it.data5

                // Reseeds the selection from the employee record only on the first load, or while
                // the screen has not yet been detached. The role id is read from "role.id", then
                // from "business_company_role.id", and defaults to 0.
                if(currentRoleId == 0 || needActualRole){
                    currentRoleId = dataEmployee?.getInteger(null, "role", "id")
                        ?: dataEmployee?.getInteger(null, "business_company_role", "id") ?: 0
                    currentMarketIds.clear()

                    // Keeps only employee stores that also appear in the owner's personal store
                    // list. For example, a store_list of ids 3 and 9 against personal stores 3 and
                    // 5 selects only 3.
                    val stores = ArrayList<Int>()
                    dataPersonalMarkets.itterate("items"){
                        it.getInteger(null, "id")?.also { stores += it }
                    }

                    dataEmployee?.itterate("store_list") {
                        val storeId = it.getInteger(0, "id")
                        if(stores.contains(storeId)) currentMarketIds += storeId
                    }

                    currentCommunityIds.clear()

                    // Only communities whose settings mark them editable count. Employee
                    // communities outside that set are not preselected.
                    val communities = ArrayList<Int>()
                    dataCommunities.itterate("items"){
                        if(it.getBoolean(false, "community", "is_editable")) {
                            it.getInteger(null, "community", "id")?.also { communities += it }
                        }
                    }

                    dataEmployee?.itterate("community_list") {
                        val id = it.getInteger(0, "id")
                        if(communities.contains(id)) currentCommunityIds += id
                    }

                    isStoreChatValue = dataEmployee?.bool("store_chat") ?: false
                }

                // Runs on every delivered result, including cached data shown before the network
                // result, because of setShowCacheUntilProgress.
                setupList()
            }.setShowCacheUntilProgress(true).setEveryAttachFirst(true)

            getSecondUIButton().apply {
                setText("chat_message_menu_delete".str)
                setColor(AppConst.ColorRed)

                click {
                    // The employee counts as "myself" when any account in the cached profile has
                    // the same id. In that case the dialog shows the self-removal text in red
                    // instead of the employee's name.
                    val isMyself =
                        RequestProfile.getCacheData()?.accounts?.find { it.id == employeeId } != null
                    val title: String
                    val message = if (isMyself) {
                        title = "staff_remove_myself_title".str
                        CharsStyler.create()
                            .append("staff_remove_myself_message".str, AppConst.ColorRed).get()
                    } else {
                        title = "staff_delete_user_title".str
                        // The localized message is split on "%s" and the name is inserted in bold.
                        // For example, "Remove %s?" becomes "Remove ", the name, then "?". Without
                        // "%s", the name is appended after the whole text.
                        val parts = "staff_delete_user_message".str.split("%s")
                        CharsStyler.create(parts[0])
                            .appendBold(dataEmployee?.getString("", "fio"))
                            .append(parts.getOrNull(1) ?: "")
                            .get()
                    }

                    DialogMessage.show(context,
                        title, message, true,
                        "chat_message_menu_delete".str.uppercase(Locale.getDefault()), {
                            // Deletion runs only from the dialog's confirm button. The cancel
                            // button has no action.
                            api.companyApi.deleteStaff.showProgress(Args(employeeId), EmployeeEditRefreshCallback(this@UIScreenEmployeeEdit))
                        },
                        "cancel".str.uppercase(Locale.getDefault()), null)
                }
            }
        } else {
            setRequest(
                FourRequest("RequestUIScreenEmployeeEdit",
                    api.companyApi.roles,
                    RequestCountries,
                    api.personalStoreApi.getPersonalStore,
                    Helpers.get(IPostsHelper::class.java)!!.communitySettingsRequest),
                Request.Args(Request.EmptyArgs,
                    Language.code(),
                    Request.EmptyArgs,
                    Request.EmptyArgs,
                    Args(employeeId))
            ) { it ->
                this.dataRoles = it.data1!!
                this.dataCountries = it.data2!!
                this.dataPersonalMarkets = it.data3!!
                this.dataCommunities = it.data4!!

                // Country is picked once, in this order: the country of the cached profile's city,
                // then the default for the current language, then the last country id stored in
                // Core.
                if(currentCountry == null) {
                    val accountCache = RequestProfile.getCacheData()
                    val countryCache = RequestCountries.getCacheData(Language.code())
                    val countryId = Core.getLastCountryId().get()

                    currentCountry =
                        countryCache?.countries?.firstOrNull { it.id == accountCache?.city?.country?.id }
                            ?: countryCache?.FindDefault(Language.code())
                                    ?: countryCache?.countries?.firstOrNull { it.id == countryId }

                    setupCurrentCountry()
                }

                // Rechecks the phone after every load, so a number typed before the data arrived
                // is still looked up.
                validatePhone()
                setupList()
            }.setShowCacheUntilProgress(true).setEveryAttachFirst(true)
        }
    }

    /**
     * Collects the consecutive UIItemCheck children that follow view in linear and stops at the
     * first non-item child. For children [title, item, item, text], it returns the two items; if
     * view is not a child, it returns an empty list.
     */
    private fun getItemListAfter(view: View) : ArrayList<UIItemCheck> {
        val result = ArrayList<UIItemCheck>()
        var find = false
        for (v in linear.getChildren()) {
            if (v == view) {
                find = true
                continue
            }
            if (!find) continue
            if (v !is UIItemCheck) break
            result += v
        }
        return result
    }

    /**
     * Any phone edit invalidates the previous lookup. Save is disabled, status texts are hidden,
     * and isValidUser is cleared, so setupRoleSection hides roles and resets the role to 0.
     */
    fun onPhoneChanged(){
        tokenCheckUser = 0
        removeCallbacks(runCheckUser)
        buttonSave.isEnabled = false
        if (isPhoneComplete) {
            progressPhone.visible()
            // The 800 ms delay debounces typing. Only the last edit's runnable survives because of
            // the removeCallbacks above.
            postDelayed(runCheckUser, 800L)
        } else
            progressPhone.gone()
        textRegister.gone()
        textPhoneStatus.gone()
        isValidUser = false
        setupRoleSection()
    }

    /**
     * Sets waitForPhoneUser and opens the partner registration screen with the current country and
     * the phone text as typed, mask characters included.
     */
    fun openRegisterScreen() {
        waitForPhoneUser = true
        val data = IPartnerRegistrationHelper.DataPartnerRegister(
            currentCountry,
            editorPhone.text.toString(),
        )
        getPartnerRegistrationOpt()?.createScreenReqPartner(context, data)?.toContent()
    }

    fun setupCurrentCountry() {
        spinnerCountry.text = currentCountry?.toString() ?: ""
        // Without a country, the editor falls back to a minimum of 5 symbols and an empty pattern.
        // It stays disabled until a country with a mask is set.
        editorPhone.setMinSymbols(currentCountry?.minPhoneLength ?: 5)
        editorPhone.setPattern(currentCountry?.mask ?: "")
        editorPhone.isEnabled = currentCountry?.mask != null
    }

    // Takes an item view from the activity's view cache, or creates a new one
    @Suppress("UNCHECKED_CAST")
    private fun getItemCheck(c: Class<*>): UIItemCheck {
        // Any failure while reading the cache, including a non-activity context, falls back to
        // building a new row.
        val cached = try {
            val activity = context as? AbstractActivity
            val set = activity?.let { act ->
                act.mapViewCache[c] as? HashSet<Any> ?: HashSet<Any>().also { act.mapViewCache[c] = it }
            }
            // Takes one arbitrary element out of the set, so the same view is never handed out
            // twice.
            if (set == null) null else set.elementAtOrNull(0)?.also { set.remove(it) }
        } catch (e: Throwable) {
            null
        }
        return cached as UIItemCheck? ?: UIItemCheck(context)
    }

    // Puts a removed item view into the activity's view cache for reuse
    @Suppress("UNCHECKED_CAST")
    private fun cacheItem(view: View) {
        val activity = context as? AbstractActivity ?: return
        val set = activity.mapViewCache[view.javaClass] as? HashSet<Any>
            ?: HashSet<Any>().also { activity.mapViewCache[view.javaClass] = it }
        set.add(view)
    }

    /**
     * The header is set before the sections so the sections' index-based insertion happens after
     * the views already placed.
     */
    private fun setupList() {
        setupHeaderSection()
        setupPhoneSection()
        setupRoleSection()

        post { // Анимации выставляем после всех загрузок
            if (isFirstAnimSet) {
                isFirstAnimSet = false
                LinearLayoutUtils.setAnimations(linear)
            }
        }
    }

    /**
     * The store-chat option is hidden when no role is selected, the user is not valid, or the role
     * id is 4.
     */
    private fun setupAdditionalSection() {
        if (currentRole == null || !isValidUser || currentRoleId == 4) {
            titleAdditional.gone()
            storeChatCheckbox.gone()
            return
        }

        titleAdditional.visible()

        storeChatCheckbox.visible()

        dataStoreChatCheckbox.value = isStoreChatValue
        storeChatCheckbox.setData(0, dataStoreChatCheckbox)
        // The handler is replaced on every setup pass. Each tap flips the flag and redraws the row
        // without animation.
        storeChatCheckbox.click {
            isStoreChatValue = !isStoreChatValue
            dataStoreChatCheckbox.value = isStoreChatValue
            storeChatCheckbox.setData(0, dataStoreChatCheckbox)
        }
    }

    /**
     * Editable communities are collected before the visibility checks. The list is needed to
     * decide between the "create community" prompt and the rows.
     */
    private fun setupCommunitiesSection() {
        val role = currentRole
        val communitiesList = mutableListOf<DataResultDynamic.DataItemDynamic>()
        dataCommunities.itterate("items") {
            if(it.getBoolean(false, "community", "is_editable"))
                communitiesList += it.copy()
        }

        // Hiding the title also returns its rows to the cache. The rows are found by position, so
        // the title must still be in linear.
        if (role == null || !isValidUser || !role.getBoolean(false, "community")) {
            titleCommunities.gone()
            textCreateCommunity.gone()
            goneItemListAfter(titleCommunities)
            return
        }

        titleCommunities.visible()
        // With no editable community, only the prompt is shown and old rows are removed.
        if(communitiesList.isEmpty()) {
            textCreateCommunity.visible()
            goneItemListAfter(titleCommunities)
            return
        }
        textCreateCommunity.gone()

        // Existing rows after the title are reused in order. New rows are inserted starting right
        // after the title, and surplus rows are removed and cached at the end.
        var next = getItemListAfter(titleCommunities)
        var index = linear.indexOfChild(titleCommunities) + 1

        val communities = mutableListOf<CheckItem>()
        val communityIds = ArrayList<Int>()
        for (it in communitiesList) {
            val id = it.getInteger(0, "community", "id")
            communityIds += id
            val title = it.getString("", "community", "title")
            val isChecked = currentCommunityIds.contains(id)
            communities += CheckItem(id, title, isChecked)
        }
        // Passes the loaded community ids to CommunitiesFilter and removes what it selects from
        // the current selection, before the rows are rebuilt.
        currentCommunityIds.removeAll(CommunitiesFilter(communityIds))
        // A single community is always checked and added to the selection, and its row gets
        // CommunitiesClickNoop instead of the toggle.
        val isOne = communities.size == 1
        for (c in communities) {
            val v = next.getOrNull(0)?.also { next.remove(it) } ?: getItemCheck(UIItemCheck::class.java)
            if (isOne) {
                c.checked = true
                currentCommunityIds += c.id
            }
            v.setData(0, c)
            if (isOne) {
                v.click(CommunitiesClickNoop)
            } else {
                v.click {
                    val item = view as UIItemCheck
                    val d = item.data
                    if (d.checked) {
                        d.checked = false
                        currentCommunityIds -= d.id
                    } else {
                        d.checked = true
                        currentCommunityIds += d.id
                    }
                    item.changeData(d)
                }
            }
            // Reused rows are already in place; only rows taken from the cache or newly built are
            // added. index still advances for both, so the next insertion lands after them.
            if (v.parent == null)
                linear.addView(v, index, LPL.createMW().margins(Dimens.d32, Dimens.d5, Dimens.d32).get())
            index++
        }
        // Rows left over from a longer previous list are removed and cached.
        for (v in next) {
            v.removeFromParent()
            cacheItem(v)
        }
    }

    private fun setupMarketsSection() {
        val role = currentRole
        // The stores section is hidden when no role is selected, the user is not valid, the role
        // lacks "store", or there are no personal stores.
        if (role == null || !isValidUser || !role.getBoolean(false, "store")
            || dataPersonalMarkets.getLength(0, "items") == 0) {
            titleMarkets.gone()
            goneItemListAfter(titleMarkets)
            return
        }

        titleMarkets.visible()

        var next = getItemListAfter(titleMarkets)
        var index = linear.indexOfChild(titleMarkets) + 1

        val markets = mutableListOf<CheckItem>()
        val marketIds = ArrayList<Int>()
        dataPersonalMarkets.itterate("items") {
            val id = it.getInteger(0, "id")
            marketIds += id
            val title = it.getString("", "name")
            val isChecked = currentMarketIds.contains(id)
            markets += CheckItem(id, title, isChecked)
        }
        // Passes the loaded store ids to MarketsFilter and removes what it selects from
        // currentMarketIds, before the rows are rebuilt.
        currentMarketIds.removeAll(MarketsFilter(marketIds))
        val isOne = markets.size == 1
        for (c in markets) {
            // Follows the same rules as the communities rows: reuse in order, force-check a single
            // store with MarketsClickNoop as its handler, and cache the surplus.
            val v = next.getOrNull(0)?.also { next.remove(it) } ?: getItemCheck(UIItemCheck::class.java)
            if (isOne) {
                c.checked = true
                currentMarketIds += c.id
            }
            v.setData(0, c)
            if (isOne) {
                v.click(MarketsClickNoop)
            } else {
                v.click {
                    val item = view as UIItemCheck
                    val d = item.data
                    if (d.checked) {
                        d.checked = false
                        currentMarketIds -= d.id
                    } else {
                        d.checked = true
                        currentMarketIds += d.id
                    }
                    item.changeData(d)
                }
            }
            if (v.parent == null)
                linear.addView(v, index, LPL.createMW().margins(Dimens.d32, Dimens.d5, Dimens.d32).get())
            index++
        }
        for (v in next) {
            v.removeFromParent()
            cacheItem(v)
        }
    }

    fun setupRoleSection() {
        // Until the phone's user is valid, the role is reset and every later section is hidden,
        // because they all depend on currentRole.
        if (!isValidUser) {
            currentRoleId = 0
            titleRoles.gone()
            goneItemListAfter(titleRoles)
            setupBeforeRoleSections()
            return
        }

        titleRoles.visible()
        var next = getItemListAfter(titleRoles)
        var index = linear.indexOfChild(titleRoles) + 1

        val roles = mutableListOf<CheckItem>()
        dataRoles.itterate("items") {
            val id = it.getInteger(0, "id")
            // With no role selected, the first role in the loaded list becomes the default and is
            // shown checked.
            if(currentRoleId == 0) {
                currentRoleId = id
            }
            val title = it.getString("", "name")
            val isChecked = currentRoleId == id
            roles += CheckItem(id, title, isChecked)
        }

        for (c in roles) {
            val v = next.getOrNull(0)?.also { next.remove(it) } ?: getItemCheck(UIItemCheck::class.java)
            v.setData(0, c)
            // Tapping an already checked role changes nothing visible. Tapping another role checks
            // it and rebuilds the stores, communities and store-chat sections for the new role.
            v.click {
                val item = view as UIItemCheck
                val llRoles = item.parent as LinearLayout
                val d = item.data
                currentRoleId = d.id
                if (!d.checked) {
                    d.checked = true
                    item.changeData(d)
                    // Walks every UIItemCheck in the parent layout and unchecks any checked row
                    // other than the tapped one.
                    llRoles.getChildren().forEach { k ->
                        if(k is UIItemCheck){
                            val d1 = k.data
                            if (d1.checked && item != k) {
                                d1.checked = false
                                k.changeData(d1)
                            }
                        }
                    }
                    setupBeforeRoleSections()
                }
            }
            if (v.parent == null)
                linear.addView(v, index, LPL.createMW().margins(Dimens.d32, Dimens.d5, Dimens.d32).get())
            index++
        }
        for (v in next) {
            v.removeFromParent()
            cacheItem(v)
        }

        // Rebuilds the role-dependent sections even when the role did not change, so they track
        // isValidUser and fresh data.
        setupBeforeRoleSections()
    }

    /**
     * The order matches the layout order of the sections.
     */
    private fun setupBeforeRoleSections() {
        setupMarketsSection()
        setupCommunitiesSection()
        setupAdditionalSection()
    }

    /**
     * Runs only in edit mode. It shows the photo, the name with a smaller "id:" line, and the
     * first entry of phone_list when one exists; otherwise the phone text is hidden.
     */
    private fun setupHeaderSection() {
        dataEmployee?.let {
            header.visible()
            val photo = it.getString(null,"photo")
            val fio = it.getString("","fio")
            BitmapHelper.Load(header.photo, fio, null, photo)
            val memberId = it.getString("","member_id")
            header.title.text = CharsStyler.create(fio)
                .appendWithSize("\nid: $memberId", 12).get()
            it.getString(null, "phone_list", 0)?.also {
                textPhoneBeforeHeader.visible()
                textPhoneBeforeHeader.text = it
            } ?: textPhoneBeforeHeader.gone()
        }
    }

    private fun setupPhoneSection(){
    }

    /**
     * Posts an immediate check when the phone is complete but no valid user has been confirmed
     * yet.
     */
    fun validatePhone(){
        if(isPhoneComplete && !isValidUser) {
            progressPhone.visible()
            removeCallbacks(runCheckUser)
            post(runCheckUser)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        service.start(service.getTimeout())
    }

    /**
     * Removes the rows that follow view and puts them into the view cache.
     */
    private fun goneItemListAfter(view: View) {
        for (v in getItemListAfter(view)) {
            v.removeFromParent()
            cacheItem(v)
        }
    }

    override fun getTitle(): CharSequence {
        return (if (employeeId == null) "staff_add_title" else "staff_edit_title").str
    }

    /**
     * Builds the in-app address from the mode, with the employee id in the edit path.
     */
    override fun getInAppUrl(): String {
        return if (employeeId == null) "/staff/add" else "/staff/edit/$employeeId"
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
        // Stops polling and freezes the selection. Later reloads then leave the user's choices as
        // they are.
        needActualRole = false
    }

    /**
     * Holds one row's state. checked is mutated in place by click handlers, so the same object
     * stays bound to its row.
     */
    private class CheckItem(val id: Int, val name: String,
                    var checked: Boolean)

    /**
     * A pill-shaped row with a fixed height. The white inner shape sits over a gradient inset by
     * pad, so an unchecked row shows a thin gradient border and a checked row shows the full
     * gradient with white text.
     */
    private class UIItemCheck(context: Context) : BaseViewItem<CheckItem>(context) {

        private val h = Dimens.d44
        private val pad = Dimens.d1

        private val back2 = View(context).apply {
            setBackgroundSafe(DrawableBusinessGradient())
        }
        private val back = View(context).apply {
            // The corner radius is half the inner height. With h of d44 and pad of d1, the radius
            // is (44 − 2) / 2 = 21 in those units, which makes fully rounded ends.
            setBackgroundSafe(DrawableUtils.Round(-1, (h - pad - pad) / 2f))
        }
        private val checkBox = UICheckBox(context).apply {
            setCheckedLineC(-1)
            setCheckedStrokeC(-1)
            setCheckedFillC(0)
            setUncheckedLineC(AppConst.ColorBusinessGradient2)
            setUncheckedStrokeC(AppConst.ColorBusinessGradient2)
            setUncheckedFillC(0)
            setStrokeWidth(Dimens.f3 / 2f)
        }

        init {
            addView(back2, LPR.create().get())
            addView(back, LPR.create().margin(pad).get())
            textViewDemo.text = ""
            addView(checkBox, LPR.create(Dimens.d22, Dimens.d22).right().centerV().marginRight(Dimens.d12).get())

            // Rounding and clipping the row itself keeps the gradient layer inside the pill
            // outline.
            setBackgroundSafe(DrawableUtils.Round(0, (h / 2).toFloat()))
            setClipToOutlineSafe(true)
        }

        /**
         * The height is always forced to h, whatever the parent asks; the width follows the
         * parent's spec.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, h.measureSpec)
        }

        /**
         * Used for taps. The white layer is faded over 300 ms, and any running animation is
         * cleared first so quick repeated taps end in the right state.
         */
        override fun changeData(data: CheckItem) {
            textViewDemo.text = CharsStyler.simple(data.name, 16,
                if(data.checked) -1 else Color.BLACK)
            checkBox.setChecked(data.checked, true)
            back.clearAnimation()
            if (!data.checked) {
                AnimationUtils.fadein(back, 300) {
                    back.visible()
                }
            } else {
                AnimationUtils.fadeout(back, 300) {
                    back.invisible()
                }
            }
        }

        /**
         * Used when a row is bound or rebound. It sets the same look as changeData but instantly,
         * so reused rows do not animate.
         */
        override fun setData(data: CheckItem) {
            textViewDemo.text = CharsStyler.simple(data.name, 16,
                if(data.checked) -1 else Color.BLACK)
            checkBox.setChecked(data.checked, false)
            back.clearAnimation()
            if (!data.checked) {
                back.visible()
            } else {
                back.invisible()
            }
        }
    }

    companion object {
        @JvmStatic
        val hasDeleteUserWorkaround = false
    }
}
